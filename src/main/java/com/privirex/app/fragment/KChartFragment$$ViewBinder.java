/*
 * Binds the chart fragment's single chart view field by id and clears it in unbind, which the
 * fragment calls from onDestroyView.
 */
package com.privirex.app.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.privirex.app.R;

public class KChartFragment$$ViewBinder<T extends KChartFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.kchart_view, "field 'mKChartView'");
    target.mKChartView = finder.castView(view, R.id.kchart_view, "field 'mKChartView'");
  }

  @Override public void unbind(T target) {
    target.mKChartView = null;
  }
}
