/*
 * Shows the price detail screen for one market and picks which fragment fills it. launchWithTicker
 * checks that a config exists for the market id before starting the screen, and passes the id and
 * an optional ticker as intent extras. If the lookup fails, it calls
 * GetAllMarketConfigTask.syncExecuteAndSaveToConfig and looks again. onCreate reads the id and
 * shows a TabContainerFragment for a bound market or a PriceDetailFragment otherwise, setting the
 * toolbar's bind button to match. Back presses go to the tab container first, and setTitle writes
 * into the toolbar's own title view.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privirex.app.fragment.PriceDetailFragment;
import com.privirex.app.fragment.TabContainerFragment;
import com.privirex.app.protocol.marketconfig.GetAllMarketConfigTask;
import com.privirex.app.protocol.thirdparty.Market;
import com.privirex.app.protocol.thirdparty.MarketRegistry;
import com.privirex.app.protocol.ticker.Ticker;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.AppUtils;

public class PriceDetailActivity extends BaseActivity
{
	private Fragment currentFragment;
	private Toolbar toolbar;

	public static void launch (Context context, String marketId)
	{
		launchWithTicker(context, marketId, null);
	}

	public static void launchWithTicker (Context context, String marketId, Ticker ticker)
	{
		// The launch goes ahead only if the config is found, either at once or after the refresh.
		// If the second lookup also fails, the method returns without starting anything and
		// without telling the caller.
		if (UserManager.getInstance().findMarketConfig(marketId) == null) {
			GetAllMarketConfigTask.syncExecuteAndSaveToConfig();
			if (UserManager.getInstance().findMarketConfig(marketId) == null)
				return;
		}

		Intent intent = new Intent(context, PriceDetailActivity.class);
		intent.putExtra("market_id", marketId);
		if (ticker != null)
			intent.putExtra("ticker", ticker);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_detail);

		toolbar = AppUtils.setupToolbar(this, R.string.app_name, true);

		// A restored activity gets its fragments back from the fragment manager, so adding another
		// one here would stack a second fragment in R.id.container.
		if (savedInstanceState == null) {
			String marketId = getIntent().getStringExtra("market_id");
			Market market = MarketRegistry.getMarket(marketId);
			if (market != null && market.isBound()) {
				currentFragment = TabContainerFragment.newInstance(marketId);
				setBindButtonVisibility(toolbar, View.GONE);
			} else {
				currentFragment = PriceDetailFragment.newInstance(marketId);
				// With no market found, the detail fragment is still shown, but the bind button is
				// left as the layout declares it.
				if (market != null)
					setBindButtonVisibility(toolbar, View.VISIBLE);
			}
			getSupportFragmentManager().beginTransaction()
			                           .add(R.id.container, currentFragment)
			                           .commit();
		}
	}

	/**
	 * Either the toolbar or the button may be absent; in that case the call does nothing.
	 */
	private void setBindButtonVisibility (Toolbar toolbar, int visibility)
	{
		if (toolbar != null) {
			Button bindButton = (Button) toolbar.findViewById(R.id.bind);
			if (bindButton != null)
				bindButton.setVisibility(visibility);
		}
	}

	@Override
	public void onBackPressed ()
	{
		if (currentFragment != null && currentFragment instanceof TabContainerFragment) {
			// The container returns true when it used up the back press itself, for example by
			// going back within its tabs; only otherwise does the activity close.
			if (!((TabContainerFragment) currentFragment).handleBackPressed())
				super.onBackPressed();
		} else
			super.onBackPressed();
	}

	@Override
	public void setTitle (CharSequence title)
	{
		super.setTitle(title);

		// toolbar stays null until setupToolbar returns in onCreate, so a title set before then
		// goes only to the activity's own title.
		if (toolbar != null) {
			TextView title1 = (TextView) toolbar.findViewById(R.id.title);
			LinearLayout ads = (LinearLayout) toolbar.findViewById(R.id.ads);
			title1.setVisibility(View.VISIBLE);
			title1.setText(title);
			// Setting a title always swaps the ads area for the title text in the toolbar.
			ads.setVisibility(View.GONE);
		}
	}
}
