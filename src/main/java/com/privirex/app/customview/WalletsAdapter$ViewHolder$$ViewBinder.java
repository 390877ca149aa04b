/*
 * Wires a WalletsAdapter.ViewHolder to a wallet row: bind finds the wallet_ic, wallet_type and
 * balance views and casts them into mWalletIc, mWalletType and mBalance, and unbind nulls them.
 * WalletsAdapter.getView then writes each row's icon, type and balance through these fields.
 */
package com.privirex.app.customview;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.privirex.app.R;
import com.joanzapata.iconify.widget.IconTextView;

public class WalletsAdapter$ViewHolder$$ViewBinder<T extends WalletsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wallet_ic, "field 'mWalletIc'");
    // castView casts to the field's declared type, so wallet_ic must be an IconTextView in the
    // layout.
    target.mWalletIc = finder.castView(view, R.id.wallet_ic, "field 'mWalletIc'");
    view = finder.findRequiredView(source, R.id.wallet_type, "field 'mWalletType'");
    target.mWalletType = finder.castView(view, R.id.wallet_type, "field 'mWalletType'");
    view = finder.findRequiredView(source, R.id.balance, "field 'mBalance'");
    target.mBalance = finder.castView(view, R.id.balance, "field 'mBalance'");
  }

  @Override public void unbind(T target) {
    target.mWalletIc = null;
    target.mWalletType = null;
    target.mBalance = null;
  }
}
