/*
 * Wires a PaymentInfoListViewHolder to a row view: bind finds the label, desc and copy views by id
 * and casts each into the field of the same name, and unbind sets those three fields back to null.
 */
package com.privirex.app.customview;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.privirex.app.R;

public class PaymentInfoListViewHolder$$ViewBinder<T extends PaymentInfoListViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails and names the quoted field if the id is missing, so the row layout
    // must contain all three ids.
    view = finder.findRequiredView(source, R.id.label, "field 'label'");
    target.label = finder.castView(view, R.id.label, "field 'label'");
    view = finder.findRequiredView(source, R.id.desc, "field 'desc'");
    target.desc = finder.castView(view, R.id.desc, "field 'desc'");
    view = finder.findRequiredView(source, R.id.copy, "field 'copy'");
    target.copy = finder.castView(view, R.id.copy, "field 'copy'");
  }

  @Override public void unbind(T target) {
    target.label = null;
    target.desc = null;
    target.copy = null;
  }
}
