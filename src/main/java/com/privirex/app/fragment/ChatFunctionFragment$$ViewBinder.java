/*
 * Wires the two chat function buttons of a ChatFunctionFragment to its onClick method. Each view
 * is looked up by id, and the call is wrapped in a debouncing listener so rapid repeated taps are
 * not all delivered.
 */
package com.privirex.app.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privirex.app.R;

public class ChatFunctionFragment$$ViewBinder<T extends com.privirex.app.fragment.ChatFunctionFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the photo button is missing from the layout, and the string names
    // this binding in that error.
    view = finder.findRequiredView(source, R.id.chat_function_photo, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.chat_function_photograph, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
