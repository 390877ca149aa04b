/*
 * Shows a user's exchange trader settings for one trade direction: rating, order count, BTC
 * amount, fee, a tip banner and a list of currency strategies. The trade type travels from
 * newInstance through the arguments, is read in onCreate, and drives loadTraderInfo, which refills
 * the views and the strategy adapter after every change. Toggling a strategy stores the pending id
 * and state, then opens a security password dialog through the parent fragment. onActivityResult
 * takes the password and sends the enable or disable request, while editor results only trigger a
 * reload. Results are handled only when this fragment is the parent pager's current page.
 */
package com.privirex.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.privirex.app.ExchangePaymentSettingActivity;
import com.privirex.app.ExchangeTraderCurrencyStrategyEditorActivity;
import com.privirex.app.R;
import com.privirex.app.customview.ExchangeTraderCurrencyStrategiesAdaptor;
import com.privirex.app.dialog.SecurityPasswordDialog;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.CustomerServiceTask;
import com.privirex.app.protocol.privirex.ExchangeEnableTraderCurrencyStrategyTask;
import com.privirex.app.protocol.privirex.ExchangeTraderInfoTask;
import com.privirex.app.protocol.privirex.common.model.ExchangeTraderCurrencyStrategy;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.PrivirexIcon;
import com.privirex.app.util.ViewPagerFragment;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;

public class ExchangeTraderSettingListFragment extends Fragment {

    /**
     * Created in onCreateView, refilled by loadTraderInfo for traders, and read by item clicks to
     * find the tapped strategy.
     */
    private ExchangeTraderCurrencyStrategiesAdaptor strategyAdapter;
    /**
     * Argument key under which newInstance stores the trade type code and from which onCreate
     * reads it back.
     */
    public static String tradeTypeArgKey = "ARG_TRADE_TYPE";
    /**
     * Stays UNKNOWN when no arguments are set; that case shows the payment methods button and
     * queries trader info as a non-buy type.
     */
    private TradeType tradeType = TradeType.UNKNOWN;

    @Bind(R.id.tip)
    TextView mTip;

    @Bind(R.id.rate_star)
    RatingBar mRateStar;

    @Bind(R.id.rate_number)
    TextView mRateNumber;

    @Bind(R.id.order_count)
    TextView mOrderCount;

    @Bind(R.id.btc_count)
    IconTextView mBtcCount;

    @Bind(R.id.fee)
    TextView mFee;

    @Bind(R.id.list)
    ListView mListView;

    @Bind(R.id.trader_layout)
    LinearLayout mTraderLayout;

    @Bind(R.id.add_strategy)
    IconButton mAddStrategy;

    @Bind(R.id.payment_methods)
    Button mPaymentMethods;

    @Bind(R.id.tip_layout)
    RelativeLayout mTipLayout;

    /**
     * The two request codes tell the password dialog result (1) apart from the strategy editor
     * result (2) in onActivityResult, so they must stay different.
     */
    int passwordRequestCode = 1;
    int editRequestCode = 2;

    /**
     * Holds the toggle awaiting a password. strategyListener sets it, onActivityResult consumes
     * it, and it is cleared once the request is sent so a later password result does not repeat
     * it.
     */
    String pendingStrategyId;
    boolean pendingEnabled;
    private ExchangeTraderCurrencyStrategiesAdaptor.OnStrategyEnabledListener strategyListener = new ExchangeTraderCurrencyStrategiesAdaptor.OnStrategyEnabledListener() {
        @Override
        public void onEnabledChanged(int position, String strategyId, boolean enabled) {
            pendingStrategyId = strategyId;
            pendingEnabled = enabled;
            // The dialog is started from the parent fragment with passwordRequestCode, and
            // onActivityResult handles its result only when this page is current.
            SecurityPasswordDialog.start(getParentFragment(), passwordRequestCode, R.string.security_password_dialog_title);
        }
    };

    public static ExchangeTraderSettingListFragment newInstance(TradeType tradeType) {
        final ExchangeTraderSettingListFragment fragment = new ExchangeTraderSettingListFragment();
        Bundle args = new Bundle();
        // Stores the enum's integer code; onCreate turns it back with TradeType.fromCode.
        args.putInt(tradeTypeArgKey, tradeType.getCode());
        fragment.setArguments(args);
        return fragment;
    }

    public ExchangeTraderSettingListFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without arguments keeps tradeType at UNKNOWN.
        if (getArguments() != null) {
            tradeType = TradeType.fromCode(getArguments().getInt(tradeTypeArgKey));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exchange_trader_setting_list, container, false);
        // Must run before any bound field is used below, because it assigns mListView,
        // mAddStrategy, mPaymentMethods and the other annotated fields.
        ButterKnife.bind(this, view);


        strategyAdapter = new ExchangeTraderCurrencyStrategiesAdaptor(getActivity(), tradeType);
        mListView.setAdapter(strategyAdapter);
        // Registering the listener routes every enabled-switch change in the list into the
        // password flow instead of acting at once.
        strategyAdapter.setListener(strategyListener);

        AppUtils.setIconPrefix(mAddStrategy, PrivirexIcon.bk_add);

        // Payment methods are hidden for buy settings; INVISIBLE rather than GONE keeps the
        // button's space in the layout.
        if (tradeType.equals(TradeType.BUY)) {
            mPaymentMethods.setVisibility(View.INVISIBLE);
        } else {
            mPaymentMethods.setVisibility(View.VISIBLE);
        }

        // First load for this view; later reloads come from editor results, password results and
        // strategy toggle callbacks.
        loadTraderInfo();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Casts the parent to ViewPagerFragment and returns unless this fragment is its current
        // page, so only the visible page acts on a result.
        if (((ViewPagerFragment) getParentFragment()).getCurrentFragment() != ExchangeTraderSettingListFragment.this) {
            return;
        }
        // edit result
        if (requestCode == editRequestCode) {
            loadTraderInfo();
        } else {
            // set password result for enable/disable strategy
            if (requestCode == passwordRequestCode) {
                // A cancelled or failed password entry sends nothing and reloads, so the list
                // shows the server's state again in place of the switch the user flipped.
                if (resultCode != Activity.RESULT_OK) {
                    loadTraderInfo();
                    return;
                }
                final String password = data.getStringExtra("password");
                if (pendingStrategyId != null) {
                    // Copying into a final local lets the callback pick the enabled or disabled
                    // message for this request even if pendingEnabled changes before it runs.
                    final boolean enabled = pendingEnabled;
                    ExchangeEnableTraderCurrencyStrategyTask.execute(pendingStrategyId, enabled, password, new OnTaskFinishedListener<Void>() {
                        @Override
                        public void onTaskFinished(int code, String message, Void result) {
                            // The request may finish after the fragment is detached; returning
                            // then avoids touching views and an activity it no longer has.
                            if (!isAdded()) {
                                return;
                            }
                            ExchangeTraderSettingListFragment.this.loadTraderInfo();
                            // The list is reloaded on both outcomes. Failure shows the server's
                            // message, and success shows the enabled or disabled text matching the
                            // request.
                            if (Result.isFail(code)) {
                                AppUtils.showToast(ExchangeTraderSettingListFragment.this.getActivity(), message);
                            } else {
                                int resourceId = enabled ? R.string.exchange_strategy_enabled : R.string.exchange_strategy_disabled;
                                AppUtils.showToast(ExchangeTraderSettingListFragment.this.getActivity(), resourceId);
                            }
                        }
                    }, getActivity());
                    // Cleared as soon as the request is sent, not when it finishes.
                    pendingStrategyId = null;
                }
            }
        }
    }

    @OnClick(R.id.add_strategy)
    public void onAddStrategyClick() {
        // A null strategy opens the editor for a new one; launching through the parent with
        // editRequestCode makes its result trigger a reload.
        ExchangeTraderCurrencyStrategyEditorActivity.launch(getParentFragment(), null, editRequestCode, tradeType);
    }

    private boolean isTrader = false;
    private void loadTraderInfo() {
        // Sends 0 for BUY and 1 for every other type, including UNKNOWN.
        ExchangeTraderInfoTask.execute(tradeType == TradeType.BUY ? 0 : 1, new OnTaskFinishedListener<ExchangeTraderInfoTask.ExchangeTraderInfo>() {
            @Override
            public void onTaskFinished(int code, String message, ExchangeTraderInfoTask.ExchangeTraderInfo exchangeTraderInfo) {
                if (!isAdded()) {
                    return;
                }

                if (Result.isFail(code)) {
                    AppUtils.showToast(ExchangeTraderSettingListFragment.this.getActivity(), message);
                } else {
                    // show the tip first
                    String tip = exchangeTraderInfo.getTipText();
                    // A blank tip hides the whole banner; a link is stored as the tip view's tag
                    // only when the info carries a non-blank one.
                    if (AppUtils.isBlank(tip)) {
                        mTipLayout.setVisibility(View.GONE);
                    } else {
                        mTipLayout.setVisibility(View.VISIBLE);
                        mTip.setText(tip);
                        String tipLink = exchangeTraderInfo.getTipLink();
                        if (!AppUtils.isBlank(tipLink)) {
                            mTip.setTag(tipLink);
                        }
                    }

                    // hide or show trader data layout according to user is trader or not
                    mTraderLayout.setVisibility(View.INVISIBLE);
                    // The trader block is hidden first and shown only for traders, so non-traders
                    // see empty space and their strategy list is not refilled.
                    isTrader = exchangeTraderInfo.isTrader();

                    if(isTrader) {
                        mTraderLayout.setVisibility(View.VISIBLE);

                        // Without a rating, both the stars and the number are made INVISIBLE,
                        // keeping their space so the rest of the row does not shift.
                        if(exchangeTraderInfo.isRatingAvailable()) {
                            mRateStar.setVisibility(View.VISIBLE);
                            mRateNumber.setVisibility(View.VISIBLE);
                            mRateStar.setRating(exchangeTraderInfo.getRating());
                            AppUtils.setRatingColor(getActivity(), mRateStar, Color.YELLOW);
                            mRateNumber.setText(exchangeTraderInfo.getRatingString());
                        } else {
                            mRateStar.setVisibility(View.INVISIBLE);
                            mRateNumber.setVisibility(View.INVISIBLE);
                        }

                        mOrderCount.setText(exchangeTraderInfo.getOrderAmount());

                        // btc count
                        AppUtils.setIconPrefixText(mBtcCount, PrivirexIcon.bk_bitcoin, exchangeTraderInfo.getBtcAmount());

                        mFee.setText(exchangeTraderInfo.getFee());

                        // update currency strategies:
                        ExchangeTraderSettingListFragment.this.strategyAdapter.setStrategies(exchangeTraderInfo.getCurrencies());
                    }
                }
            }
        });
    }

    @OnItemClick(R.id.list)
    public void onCurrencyStrategyItemClick(int position) {
        // The adapter returns a plain Object, so the row is cast to a strategy before being handed
        // to the editor with editRequestCode.
        ExchangeTraderCurrencyStrategy strategy = (ExchangeTraderCurrencyStrategy) strategyAdapter.getItem(position);
        ExchangeTraderCurrencyStrategyEditorActivity.launch(getParentFragment(), strategy, editRequestCode, tradeType);
    }


    @OnClick(R.id.payment_methods)
    public void onPaymentMethodsClick(View view) {
        // Started from the activity with no request code, so returning from payment settings does
        // not reload this page.
        ExchangePaymentSettingActivity.start(getActivity());
    }

    @OnClick(R.id.customer_service)
    public void onCustomerServiceClick(View view) {
        // Opens customer service with the apply-for-trader purpose and no extra data.
        AppUtils.startCustomerService(getActivity(), CustomerServiceTask.PURPOSE_EXCHANGE_APPLY_FOR_TRADER, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; pending task callbacks check isAdded before touching them.
        ButterKnife.unbind(this);
    }
}
