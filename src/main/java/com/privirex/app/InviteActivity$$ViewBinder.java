/*
 * Binds the invite screen's views into an InviteActivity. bind looks up each required view by id
 * and casts it into its field. Six of the views also get a debouncing click listener that forwards
 * to the matching handler in the activity; the introduction and link views are bound as fields
 * only. unbind nulls all eight fields again, leaving the listeners on the views.
 */
package com.privirex.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class InviteActivity$$ViewBinder<T extends InviteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each description string names the field, and any bound method, in the error raised when that
    // id is absent from the layout.
    view = finder.findRequiredView(source, R.id.introduction, "field 'mIntroduction'");
    target.mIntroduction = finder.castView(view, R.id.introduction, "field 'mIntroduction'");
    view = finder.findRequiredView(source, R.id.sms, "field 'mSms' and method 'onSmsClick'");
    target.mSms = finder.castView(view, R.id.sms, "field 'mSms'");
    // The debouncing listener filters rapid repeat taps, so a double tap does not launch two
    // content requests and two contact pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onSmsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.email, "field 'mEmail' and method 'onEmailClick'");
    target.mEmail = finder.castView(view, R.id.email, "field 'mEmail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onEmailClick();
      }
    });
    view = finder.findRequiredView(source, R.id.face_to_face, "field 'mFaceToFace' and method 'onFaceToFaceClick'");
    target.mFaceToFace = finder.castView(view, R.id.face_to_face, "field 'mFaceToFace'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onFaceToFaceClick();
      }
    });
    view = finder.findRequiredView(source, R.id.link, "field 'mLink'");
    target.mLink = finder.castView(view, R.id.link, "field 'mLink'");
    view = finder.findRequiredView(source, R.id.copy, "field 'mCopy' and method 'onCopyClick'");
    target.mCopy = finder.castView(view, R.id.copy, "field 'mCopy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onCopyClick();
      }
    });
    view = finder.findRequiredView(source, R.id.more, "field 'mMore' and method 'onMoreClick'");
    target.mMore = finder.castView(view, R.id.more, "field 'mMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onMoreClick();
      }
    });
    view = finder.findRequiredView(source, R.id.history, "field 'mHistory' and method 'onHistoryClick'");
    target.mHistory = finder.castView(view, R.id.history, "field 'mHistory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onHistoryClick();
      }
    });
  }

  /**
   * Mirrors bind field for field; after this the activity's view fields are null and its handlers
   * must not be called.
   */
  @Override public void unbind(T target) {
    target.mIntroduction = null;
    target.mSms = null;
    target.mEmail = null;
    target.mFaceToFace = null;
    target.mLink = null;
    target.mCopy = null;
    target.mMore = null;
    target.mHistory = null;
  }
}
