/*
 * Lists four fixed trade markets, each showing its logo, name, description, bound/unbound mark and
 * bound user, and runs the binding flow for them. Tapping a bound market opens its price detail;
 * tapping an unbound one starts the market's bind flow with this fragment. A long press offers to
 * unbind the market and then refreshes the list. When a RESULT_KEYS result arrives, the keys are
 * saved and checked by fetching account info behind a progress dialog. Success refreshes the list,
 * and failure unbinds the market and restarts binding.
 */
package com.privirex.app.fragment;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.privirex.app.Config;
import com.privirex.app.PriceDetailActivity;
import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.IAccountInfo;
import com.privirex.app.protocol.thirdparty.ITradeMarket;
import com.privirex.app.protocol.thirdparty.InputKeyBindActivity;
import com.privirex.app.protocol.thirdparty.OnTradeTaskFinished;
import com.privirex.app.protocol.thirdparty.TradeMarketFactory;
import com.privirex.app.util.GoogleAnalystics;
import com.privirex.app.util.Misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeMarketListFragment extends RefreshableFragment {
	public static String FRAGMENT_TAG = TradeMarketListFragment.class.getSimpleName();

	private ListView mListView;
	private TextView mMessage;
	/**
	 * Shared by the adapter and both item listeners, which index it directly by list position.
	 * onRefresh rebuilds it in place, so the adapter keeps seeing the same list object.
	 */
	private List<Map<String, Object>> mListItems;
	private SimpleAdapter mAdaptor;
	private AccountManager accountManager;

	@Override
	protected int[] getRefreshChildren() {
		return new int[] { R.id.list };
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListItems = new ArrayList<Map<String, Object>>();

		// Each key is bound to the view id at the same position in the second array. The extra
		// "bound" and "id" entries are not displayed; the listeners read "id".
		mAdaptor = new SimpleAdapter(getActivity(), mListItems, R.layout.list_item_trade_market, new String[] { "logo",
				"name", "desc", "mark", "bind_user" }, new int[] { R.id.logo, R.id.name, R.id.desc, R.id.mark,
				R.id.bind_user }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) getItem(position);
				// The cast requires every row's "logo" to be a non-null Integer, which is used as
				// a drawable resource id.
				int logo = (Integer) data.get("logo");
				ImageView imgLogo = (ImageView) view.findViewById(R.id.logo);
				imgLogo.setImageResource(logo);
				return view;
			}

		};

		accountManager = AccountManager.get(getActivity());
		// 10 × 60 × 1000 = 600000 ms, so refreshes are at least ten minutes apart.
		setMinRefreshInterval(10 * 60 * 1000);
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_trade_market_list, container, false);
		mListView = (ListView) rootView.findViewById(R.id.list);

		mListView.setAdapter(mAdaptor);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) mListItems.get(position);

				if (data != null) {
					final String marketId = (String) data.get("id");

					ITradeMarket market = TradeMarketFactory.getInstance(marketId);

					// This fragment is passed so the bind flow can report back to it;
					// onActivityResult below handles a RESULT_KEYS result.
					if (market.isBoundAccount()) {
						PriceDetailActivity.launch(getActivity(), marketId);
					} else {
						market.bindAccount(getActivity(), TradeMarketListFragment.this);
					}
				}

			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) mListItems.get(position);

				if (data != null) {
					final String marketId = (String) data.get("id");

					unbindAccount(getActivity(), marketId);
				}

				// Always consumes the long press, so no click is delivered after it.
				return true;
			}
		});

		mMessage = (TextView) rootView.findViewById(R.id.message);

		setHasOptionsMenu(true);
		return rootView;
	}

	/**
	 * The dialog is shown before it is returned. OK unbinds the market and refreshes so its mark
	 * updates; a null market is skipped, and Cancel only closes the dialog.
	 */
	public AlertDialog unbindAccount(Context context, final String marketId) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.prompt)
				.setMessage(R.string.msg_unbind_prompt)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ITradeMarket market = TradeMarketFactory.getInstance(marketId);
						if (market != null) {
							market.unbindAccount();
							refresh();
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// do nothing
					}
				}).create();

		dialog.show();
		return dialog;
	}

	@Override
	public void onRefresh() {
		// Cleared and refilled in the same list object, then picked up by the adapter through
		// notifyDataSetChanged.
		mListItems.clear();

		// The hint message is shown only when no market is bound.
		if (Config.getInstance().getTradeMarketBoundAtLeastOne()) {
			mMessage.setVisibility(View.GONE);
		} else {
			mMessage.setVisibility(View.VISIBLE);
		}

		// These four ids fix both which markets appear and their display order.
		addTradeMarketItem(TradeMarketFactory.getInstance("0"));
		addTradeMarketItem(TradeMarketFactory.getInstance("122"));
		addTradeMarketItem(TradeMarketFactory.getInstance("46"));
		addTradeMarketItem(TradeMarketFactory.getInstance("7"));

		mAdaptor.notifyDataSetChanged();
		// The list is rebuilt synchronously, so refreshing can stop as soon as the rows are in
		// place.
		stopRefreshing();
	}

	private void addTradeMarketItem(final ITradeMarket market) {
		// The "mark" text is derived from isBoundAccount, and the "bound" flag and "id" are stored
		// alongside the displayed fields.
		Map<String, Object> item = new HashMap<String, Object>() {
			{
				put("logo", market.getLogo());
				put("name", market.getName());
				put("desc", market.getDesc());
				put("mark", market.isBoundAccount() ? getString(R.string.bound) : getString(R.string.unbound));
				put("bind_user", market.getBoundAccountName());
				put("bound", market.isBoundAccount());
				put("id", market.getId());
			}
		};

		mListItems.add(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalystics.sendScreen(GoogleAnalystics.TRADE_MARKET_LIST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are ignored when the fragment is detached, the result code is not RESULT_KEYS,
		// or there is no data; requestCode is not checked.
		if (isAdded() && resultCode == InputKeyBindActivity.RESULT_KEYS && data != null) {
			final String marketId = data.getStringExtra("market_id");
			final String accessKey = data.getStringExtra("access_key");
			final String secretKey = data.getStringExtra("secret_key");

			// The keys are saved for the market id before they are checked, so a failed check has
			// to unbind them again.
			Config.getInstance().saveTradeMarketBoundAccount(marketId, "", new HashMap<String, String>() {
				{
					put("access_key", accessKey);
					put("secret_key", secretKey);
				}
			});

			final ITradeMarket market = TradeMarketFactory.getInstance(marketId);

			final ProgressDialog dialog = Misc.showProgressDialog(getActivity(), false);

			market.executeAccountInfoTask(new OnTradeTaskFinished() {
				@Override
				public void onTradeTaskFinished(ITradeMarket market) {
					// The progress dialog is closed first, whatever the outcome.
					Misc.forceCloseDialog(dialog);

					IAccountInfo accountInfo = market.getAccountInfo();
					// Only account info with at least one item counts as success; an empty item
					// list is treated like null.
					if (accountInfo != null && accountInfo.getItems().size() > 0) {
						refresh();

						Misc.showToast(getActivity(), R.string.msg_first_refresh_slow, Toast.LENGTH_LONG);

						GoogleAnalystics.sendEvent(GoogleAnalystics.CATEGORY_UI, GoogleAnalystics.ACTION_SELECT,
								GoogleAnalystics.TRADE_BIND_SUCCESS_PREFIX + market.getId());

						Misc.checkLockScreenSetup(getActivity());
					} else {
						// This dialog cannot be cancelled, so the user must press OK, which clears
						// the saved binding and starts binding again.
						AlertDialog failDialog = new AlertDialog.Builder(getActivity())
								.setTitle(R.string.prompt)
								.setMessage(R.string.msg_get_account_info_fail_maybe_key_error)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										market.unbindAccount();
										market.bindAccount(getActivity(), TradeMarketListFragment.this);
									}
								}).create();

						failDialog.setCancelable(false);
						failDialog.show();
					}
				}
			});
		}
	}
}
