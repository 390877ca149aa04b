/*
 * Screen for one side of a currency exchange. The user types a coin amount or a fiat total; the
 * fragment searches traders of the opposite side for the chosen currency, shows the best match
 * with the rest in a list, and starts, confirms or discards a trade against that match. Each edit
 * passes through a text watcher and a one-second Handler debounce into loadTraders, whose result
 * fills the best-trader views and recomputes the other input in refresh. focusedInput decides
 * which field drives both the search filter and the submitted amount. updating stops the watchers
 * from reacting to the fragment's own edits, and tradeReady pauses trader loading while a trade
 * confirmation is open.
 */
package com.privirex.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnItemClick;

import com.privirex.app.BindPhoneActivity;
import com.privirex.app.ExchangeOrderDetailActivity;
import com.privirex.app.ExchangePaymentSettingActivity;
import com.privirex.app.ExchangeTraderDetailActivity;
import com.privirex.app.ImproveLimitationActivity;
import com.privirex.app.R;
import com.privirex.app.UserManager;
import com.privirex.app.WebViewActivity;
import com.privirex.app.customview.ExchangeTraderAdapter;
import com.privirex.app.customview.NestedListView;
import com.privirex.app.customview.NonFocusingScrollView;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ChatRequestTask;
import com.privirex.app.protocol.privirex.ExchangeConfirmBuyTask;
import com.privirex.app.protocol.privirex.ExchangeDiscardBuyTask;
import com.privirex.app.protocol.privirex.ExchangeInitiateBuySellTask;
import com.privirex.app.protocol.privirex.ExchangeTraderListTask;
import com.privirex.app.protocol.privirex.PostSignLicenseTask;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.PrivirexIcon;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.UpDown;
import com.privirex.app.util.ViewPagerFragment;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.Currency;
import java.util.List;

import retrofit2.Call;

/**
 * Receives currency picks from the parent and page-selection calls from the view pager. Several
 * methods cast getParentFragment() to ExchangeFragment, so this fragment must be hosted inside
 * one.
 */
public class ExchangeMainFragment extends BaseRefreshFragment
        implements ExchangeFragment.OnCurrencySelectedListener, ViewPagerFragment.OnPrimaryFragmentListener {

    /**
     * Set by the generated ViewBinder in createContentView and nulled again in onDestroyView, so
     * these fields are usable only between those two calls.
     */
    @Bind(R.id.trader_name) IconTextView mTraderName;
    @Bind(R.id.total) EditText mTotal;
    @Bind(R.id.traders) ListView mTraders;
    @Bind(R.id.scroll_view) NonFocusingScrollView mScrollView;
    @Bind(R.id.total_label) TextView mTotalLabel;
    @Bind(R.id.amount) EditText mAmount;
    @Bind(R.id.traded_with_me) IconTextView mTradeWithMe;
    @Bind(R.id.price_reference_desc) TextView mPriceReferenceDesc;
    @Bind(R.id.amount_label) TextView mAmountLabel;
    @Bind(R.id.payments) TextView mPayments;
    @Bind(R.id.ad) TextView mAd;
    @Bind(R.id.trader_rate) IconTextView mTraderRate;
    @Bind(R.id.trader_order_amount) IconTextView mTraderOrderAmount;
    @Bind(R.id.exceed_limit_text) TextView mExceedLimitText;
    @Bind(R.id.trader_id) IconTextView mTraderId;
    @Bind(R.id.trader_limit) TextView mTraderLimit;
    @Bind(R.id.trader_price) IconTextView mTraderPrice;
    @Bind(R.id.exceed_limit_layout) RelativeLayout mExceedLimitLayout;
    @Bind(R.id.best_trader_layout) LinearLayout mBestTraderLayout;
    @Bind(R.id.trader_price_unit) TextView mTraderPriceUnit;
    @Bind(R.id.submit) IconButton mSubmit;

    /**
     * First entry of the last successful search. An empty or no-match result does not clear it, so
     * submit, chat and the best-trader tap keep using the previous match.
     */
    private ExchangeTraderListTask.ExchangeTrader selectedTrader;

    @Override
    protected int[] getSwipeableChildIds() {
        // The scroll view is the single child id handed back to the base refresh class.
        return new int[] { R.id.scroll_view };
    }

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    public static String ARG_TRADE_TYPE = "ARG_TRADE_TYPE";
    public static String CURRENCY = "CURRENCY";
    /**
     * Stays UNKNOWN when no arguments were given; createContentView then shows the sell label and
     * colours, since only BUY gets the buy styling.
     */
    private TradeType tradeType = TradeType.UNKNOWN;
    private Currency currency;
    /**
     * Counts loadData calls so the parent's main data is reloaded only on every sixth one.
     */
    private long tickCounter;
    /**
     * Set to false while a trade confirmation dialog is open and back to true once the confirm or
     * discard request answers; while false, loadTraders does nothing but stop refreshing.
     */
    private boolean tradeReady = true;
    /**
     * Set when this page becomes the pager's primary page, so the next loadData reloads the parent
     * at once instead of waiting for the counter.
     */
    private boolean reloadPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt falls back to 0 when the key is missing, and fromCode decides what trade type 0
        // maps to.
        if (getArguments() != null) {
            tradeType = TradeType.fromCode(getArguments().getInt(ARG_TRADE_TYPE));
            currency = (Currency) getArguments().getSerializable(CURRENCY);
        }

        setHasOptionsMenu(true);
        setForceRefresh(true);
    }

    /**
     * The input that last gained focus. It starts as mAmount and is changed only on gaining focus,
     * so clearing focus on a scroll touch leaves it pointing at the last field edited.
     */
    private EditText focusedInput;
    private final int MSG_AMOUNT = 1;
    private final int MSG_TOTAL = 2;
    /**
     * Debounce delay: a search starts one second after the last edit in a field.
     */
    private final long DELAY_MS = 1000;
    /**
     * True while the fragment itself writes to mAmount or mTotal, so that onInputTextChanged
     * ignores the watcher callbacks those writes trigger.
     */
    boolean updating = false;

    /**
     * Built with the no-argument Handler constructor, so it runs on the creating thread's looper.
     * Message what is the input mode. A delayed message can fire after the fragment is detached,
     * which is why isAdded and a non-null currency are checked before searching.
     */
    private Handler handler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_AMOUNT:
            case MSG_TOTAL:
                if (isAdded() && currency != null) {
                    loadTraders(currency, msg.what);
                }
            }
        }
    };

    /**
     * Only afterTextChanged acts; each watcher passes its own mode constant, which later selects
     * the search filter and the debounce message.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The search filters by coin amount.
            onInputTextChanged(s, MSG_AMOUNT);
        }
    };

    private TextWatcher totalWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The search filters by fiat total.
            onInputTextChanged(s, MSG_TOTAL);
        }
    };

    /**
     * Refers to the same view as mTraders; it is looked up again to obtain the NestedListView type
     * that receives the adapter.
     */
    private NestedListView tradersListView;
    private ExchangeTraderAdapter traderAdapter;
    /**
     * The search result with its first entry removed. The same list object is given to the
     * adapter, so list click positions index straight into it.
     */
    private List<ExchangeTraderListTask.ExchangeTrader> traders;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_exchange_main, container, false);

        ButterKnife.bind(this, fragmentView);

        // Only BUY gets the buy text and background; every other trade type, UNKNOWN included, is
        // styled as sell.
        if (tradeType.equals(TradeType.BUY)) {
            mSubmit.setText(R.string.trade_buy);
            mSubmit.setBackgroundResource(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.button_bg_buy));
        } else {
            mSubmit.setText(R.string.trade_sell);
            mSubmit.setBackgroundResource(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.button_bg_sell));
        }

        // Pull-to-refresh is enabled only while the scroll view sits at the very top (scrollY 0),
        // so scrolling up inside the content does not trigger a reload.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (isAdded()) {
                    if (mScrollView.getScrollY() == 0) {
                        ExchangeMainFragment.this.setRefreshEnabled(true);
                    } else {
                        ExchangeMainFragment.this.setRefreshEnabled(false);
                    }
                }
            }
        });

        mAmount.addTextChangedListener(amountWatcher);
        mTotal.addTextChangedListener(totalWatcher);
        traderAdapter = new ExchangeTraderAdapter(getActivity());
        tradersListView = (NestedListView) fragmentView.findViewById(R.id.traders);
        tradersListView.setAdapter(traderAdapter);

        // Any touch on the scroll view clears focus from both inputs, which hides the cursor while
        // scrolling; focusedInput is left unchanged.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mAmount != null && mAmount.hasFocus()) {
                    mAmount.clearFocus();
                }
                if (mTotal != null && mTotal.hasFocus()) {
                    mTotal.clearFocus();
                }
                // Returning false leaves the event unconsumed, so the scroll view still scrolls.
                return false;
            }
        });
        focusedInput = mAmount;
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.sendScreenView(AnalyticsTracker.exchange);
    }

    @Override
    protected void loadData() {
        if (currency != null) {
            // Maps focusedInput to the handler's mode values: 2 is MSG_TOTAL and 1 is MSG_AMOUNT.
            int inputMode = focusedInput == mTotal ? 2 : 1;
            loadTraders(currency, inputMode);

            // A pending page selection forces a parent reload without advancing the counter.
            // Otherwise the post-increment makes calls with tickCounter 0, 6, 12 and so on reload
            // the parent, including the very first call.
            if (reloadPending) {
                reloadPending = false;
                ((ExchangeFragment) getParentFragment()).loadExchangeMain(currency);
            } else if (tickCounter++ % 6 == 0) {
                ((ExchangeFragment) getParentFragment()).loadExchangeMain(currency);
            }
        }
    }

    /**
     * Only marks the reload; the actual request waits for the next loadData.
     */
    @Override
    public void onFragmentSelected(Fragment fragment) {
        if (fragment == this) {
            this.reloadPending = true;
        }
    }

    /**
     * Most recent trader search, kept so that a newer search can cancel it.
     */
    private Call traderListCall;

    /**
     * changeMode MSG_AMOUNT searches by the amount text; any other value searches by the total
     * text.
     */
    private void loadTraders(Currency currency, int changeMode) {
        // While a trade dialog is open no search runs, but the refresh indicator is still stopped
        // so it does not stay spinning.
        if (!tradeReady) {
            stopRefreshing();
            return;
        }
        // The price unit shows the currency's symbol, which Currency returns for the default
        // locale.
        mTraderPriceUnit.setText(currency.getSymbol());
        String input = mAmount.getText().toString();
        String total = mTotal.getText().toString();
        // Cancels any search still in flight, so only the newest request is pending.
        if (traderListCall != null) {
            traderListCall.cancel();
        }

        // A buyer searches sellers and a seller searches buyers, so the opposite of this page's
        // trade type is sent as an index.
        int traderType = TradeType.toIndex(TradeType.opposite(tradeType));
        int filterType = ExchangeTraderListTask.FILTER_NONE;

        if (changeMode == MSG_AMOUNT) {
            filterType = ExchangeTraderListTask.FILTER_AMOUNT;
        } else {
            filterType = ExchangeTraderListTask.FILTER_TOTAL;
            input = total;
        }

        // An empty or whitespace-only value, or exactly "0", searches without a filter. For
        // example "0" gives FILTER_NONE, while "0.0" is still sent with the amount or total
        // filter.
        if (AppUtils.isBlank(input) || input.trim().equals("0")) {
            filterType = ExchangeTraderListTask.FILTER_NONE;
        }

        traderListCall = ExchangeTraderListTask.executeWithFilter(traderType, currency.getCurrencyCode(),
                0, filterType, input, new OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(int status, String message, Object data) {
                        handleTraderList(status, message, (ExchangeTraderListTask.ExchangeTraderList) data);
                    }

                    public void handleTraderList(int status, String message, ExchangeTraderListTask.ExchangeTraderList traderList) {
                        // The refresh indicator is stopped before the isAdded check, so it ends
                        // even when the result arrives after detach.
                        stopRefreshing();

                        if (!isAdded()) {
                            return;
                        }

                        // A no-match status and a successful but empty list are handled alike: the
                        // price becomes "---", the name shows the no-match text and the secondary
                        // list is emptied.
                        if (Result.isNoMatchTradePeer(status) || (Result.isSuccess(status)
                                && traderList.getTraderList().size() <= 0)) {
                            showBestTraderLayout();

                            mTraderPrice.setText("---");
                            mTraderId.setText("");
                            mTraderName.setText(R.string.exchange_no_match_trader);

                            if (traders != null) {
                                traders.clear();
                                traderAdapter.setTraders(traders);
                            }
                        } else if (Result.isExceedLimit(status)) {
                            showExceedLimit(message);
                        } else if(Result.isFail(status)) {
                            AppUtils.showToast(getActivity(), message);
                        } else {
                            showBestTraderLayout();

                            // The server's first entry becomes the best trader shown in the
                            // header; the rest form the list below.
                            selectedTrader = traderList.getTraderList().get(0);
                            mPriceReferenceDesc.setText(traderList.getReferenceDesc());

                            // The direction is computed against the price still on screen, so this
                            // has to run before the new price is written.
                            UpDown upDown = selectedTrader.getPriceUpDown(mTraderPrice.getText().toString());
                            AppUtils.setUpDownColor(getContext(), mTraderPrice, upDown);
                            AppUtils.setUpDownColor(getContext(), mTraderPriceUnit, upDown);
                            mTraderPrice.setText(selectedTrader.getPrice());
                            mTraderName.setText(selectedTrader.getUserName());
                            mTradeWithMe.setVisibility(selectedTrader.getOrderAmountWithMe() > 0 ? View.VISIBLE : View.INVISIBLE);
                            mTraderLimit.setText(String.format(getString(R.string.exchange_trade_limit),
                                    selectedTrader.getMinLimit(), selectedTrader.getMaxLimit()));
                            mTraderId.setText("ID:" + selectedTrader.getUserId());
                            mPayments.setText(selectedTrader.getPaymentMethods());
                            AppUtils.setIconPrefixText(mTraderRate, PrivirexIcon.bk_rate, selectedTrader.getRate());
                            AppUtils.setIconPrefixText(mTraderOrderAmount, PrivirexIcon.bk_deal, selectedTrader.getOrderAmount());
                            mAd.setText(selectedTrader.getAd());
                            // refresh writes the other input from the new price; updating keeps
                            // that write from starting another debounced search.
                            updating = true;
                            refresh();
                            updating = false;

                            // The list is mutated in place: removing index 0 keeps the best trader
                            // out of the list, so list position 0 is the second-best trader.
                            traders = traderList.getTraderList();
                            traders.remove(0);
                            traderAdapter.setTraders(traders);
                        }
                    }
                }, null);
    }


    /**
     * Runs after every edit of either input unless the fragment itself is writing.
     */
    private void onInputTextChanged(Editable s, int changeMode) {
        if (updating) {
            return;
        }

        updating = true;
        // Replacing the text fires this same watcher again; the updating flag set just above makes
        // that nested call return at once.
        s.replace(0, s.length(), FormatHelper.localizeDecimalSeparator(s.toString()));
        refresh();
        // The price and name show a spinner until the debounced search returns.
        AppUtils.setLoadingSpinner(mTraderPrice);
        AppUtils.setLoadingSpinner(mTraderName);
        mTradeWithMe.setVisibility(View.INVISIBLE);

        // Removing earlier messages of the same mode restarts the one-second wait. Typing "1",
        // "12", "123" half a second apart therefore sends one search, one second after the "3".
        handler2.removeMessages(changeMode);
        handler2.sendEmptyMessageDelayed(changeMode, DELAY_MS);
        updating = false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields through the generated binder, so code running after this
        // must not touch them.
        ButterKnife.unbind(this);
    }

    @OnClick({ R.id.label_btc, R.id.submit, R.id.trader_name, R.id.chat, R.id.customer_service, R.id.best_trader_layout })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad: {
                String url = (String) v.getTag();
                if (!AppUtils.isBlank(url)) {
                    WebViewActivity.start(getActivity(), url);
                }
            }
            // falls through to focus the amount input
            case R.id.label_btc:
                mAmount.requestFocus();
                mAmount.setSelection(mAmount.getText().length());
                AppUtils.showKeyboard(getActivity(), mAmount);
                break;
            case R.id.submit:
                AnalyticsTracker.sendEvent(AnalyticsTracker.ui, AnalyticsTracker.press, AnalyticsTracker.tradeByBest);
                // A logged-out user gets the login dialog; checkSecurityPassword must also pass
                // before anything is sent.
                if (!UserManager.getInstance().isLoggedIn()) {
                    AppUtils.showLoginRequiredDialog(getActivity());
                } else {
                    if (AppUtils.checkSecurityPassword(getActivity(), false, R.string.msg_must_set_security_password)) {
                        String volumeStr = mAmount.getText().toString().trim();
                        String totalStr = mTotal.getText().toString().trim();
                        // Only the field that last had focus must be non-blank; the other field
                        // may be empty.
                        if (focusedInput == mAmount && AppUtils.isBlank(volumeStr)) {
                            AppUtils.showToast(getActivity(), R.string.msg_amount_can_not_none);
                            return;
                        }

                        if (focusedInput == mTotal && AppUtils.isBlank(totalStr)) {
                            AppUtils.showToast(getActivity(), R.string.msg_amount_can_not_none);
                            return;
                        }
                        if (currency != null) {
                            // The submit encoding differs from the search encoding: here 1 means
                            // total and 0 means amount, whereas loadData uses 2 and 1.
                            int inputSource = (focusedInput == mTotal) ? 1 : 0;
                            String traderId = null;
                            // With no best trader yet, traderId stays null and the request names
                            // no trader.
                            if (selectedTrader != null) {
                                traderId = selectedTrader.getUserId();
                            }
                            startTrade(tradeType, inputSource, (inputSource == 1) ? totalStr : volumeStr, currency,
                                    traderId);
                        }
                    }
                }
                break;
            case R.id.customer_service:
                // Currency.toString returns the ISO currency code.
                ImproveLimitationActivity.start(getActivity(), this.currency.toString());
                break;
            case R.id.trader_name:
            // The trader name and the chat button both open a chat with the best trader, and do
            // nothing before one is found.
            case R.id.chat:
                if (selectedTrader != null) {
                    AppUtils.startChat(getContext(), ChatRequestTask.PURPOSE_EXCHANGE_TRADER_CHAT,
                            selectedTrader.getUserId(), null);
                }
                break;
            case R.id.best_trader_layout:
                if (selectedTrader != null) {
                    // Opens the best trader's strategy detail, keyed by strategy id rather than
                    // user id.
                    ExchangeTraderDetailActivity.start(getActivity(), selectedTrader.getStrategyId());
                }
        }
    }

    /**
     * Source value sent with every initiate request.
     */
    private int initiateSource = 1;
    @OnItemClick(R.id.traders)
    public void onTraderListClick(int position) {
        // The position indexes the list from which the best trader was removed, matching what the
        // adapter shows.
        if (traders != null && traders.size() > 0) {
            ExchangeTraderListTask.ExchangeTrader trader = traders.get(position);
            if (trader != null) {
                ExchangeTraderDetailActivity.start(getActivity(), trader.getStrategyId());
            }
        }
    }

    @OnFocusChange( { R.id.amount, R.id.total })
    public void onFocusChanged(View v, boolean hasFocus) {
       // Losing focus is ignored, so focusedInput always names the last field that gained focus.
       if (hasFocus) {
            focusedInput = (EditText)v;
        }
    }

    /**
     * Request code passed when bind-phone is started for a result.
     */
    private int bindPhoneRequestCode = 1;
    /**
     * amountType is the submit encoding: 0 for amount, 1 for total. Statuses are checked in order;
     * only a success opens the confirmation dialog.
     */
    private void startTrade(TradeType tradeType, int amountType, String input, Currency currency, String traderId) {
        // The activity is passed as the task's last argument, and it is handed to every trade
        // request below as well.
        ExchangeInitiateBuySellTask.execute(initiateSource, tradeType, amountType,
                input, currency.getCurrencyCode(), traderId, new OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(int status, String message, Object data) {
                        handleTradeResult(status, message, (ExchangeInitiateBuySellTask.ExchangeInitiateBuySellResult) data);
                    }

                    public void handleTradeResult(int status, String message, final ExchangeInitiateBuySellTask.ExchangeInitiateBuySellResult tradeResult) {
                        if (!isAdded()) {
                            return;
                        }

                        if (Result.isNeedBindPhone(status)) {
                            BindPhoneActivity.startForResult(getActivity(), bindPhoneRequestCode);
                        } else if (Result.isNeedSignLicense(status)) {
                            // Agreeing or disagreeing both call signLicense, with 1 or 0; the
                            // trade is not resent afterwards, so the user has to press submit
                            // again.
                            AppUtils.showTwoButtonDialog(getActivity(), getString(R.string.license),
                                    tradeResult.getLicenseDaoContent(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            signLicense(tradeResult.getLicenseDaoId(), 1);
                                        }
                                    }, R.string.license_agree, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            signLicense(tradeResult.getLicenseDaoId(), 0);
                                        }
                                    }, R.string.license_disagree);
                        } else if(Result.isExceedLimit(status)) {
                            showExceedLimit(message);
                        } else if (Result.isNoPaymentMethod(status) && tradeType.equals(TradeType.SELL)) {
                            AppUtils.showConfirmDialog(getActivity(), R.string.msg_exchange_no_payment_method,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ExchangePaymentSettingActivity.start(getActivity());
                                        }
                                    });
                        } else if (Result.isFail(status)) {
                            AppUtils.showToast(getActivity(), message);
                        } else {
                            // Any status that passed all checks above counts as success and opens
                            // the confirmation dialog.
                            showTradeDialog(tradeResult);
                        }
                    }
                }, getActivity());
    }

    private void signLicense(int signLicenseDaoId, int agree) {
        // Only failures are reported; a success shows nothing.
        PostSignLicenseTask.execute(signLicenseDaoId, agree, new OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(int status, String message, Object data) {
                handleSignLicenseResult(status, message, (ResultDao) data);
            }

            public void handleSignLicenseResult(int status, String message, ResultDao dao) {
                if (Result.isFail(status)) {
                    AppUtils.showToast(getActivity(), message);
                }
            }
        }, getActivity());
    }

    private void showTradeDialog(final ExchangeInitiateBuySellTask.ExchangeInitiateBuySellResult tradeResult) {
        // Searches pause from here until the confirm or discard request answers.
        tradeReady = false;
        final String orderId = tradeResult.getOrderId();
        // The dialog uses the currency returned with the result, which hides the fragment's own
        // currency field inside this method.
        final Currency currency = tradeResult.getCurrency();
        String amount = tradeResult.getAmount();
        String price = tradeResult.getPrice();
        String total = tradeResult.getTotal();
        String peer = tradeResult.getPeer();
        String peerRating = tradeResult.getPeerRating();
        String peerOrderCount = tradeResult.getPeerOrderAmount();
        final TradeType currResultType = tradeResult.getTradeType();
        final Dialog dialog = AppUtils.createDialogView(getActivity(), R.layout.dialog_exchange_initiate_buy_sell);
        // The dialog is closed only by the back key, the cancel button or the ok button, and each
        // of these ends with a confirm or discard request.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) dialog.findViewById(R.id.title)).setText((tradeResult.getTradeType().equals(TradeType.BUY))
                ? R.string.trade_buy : R.string.trade_sell);
        ((IconTextView)dialog.findViewById(R.id.price)).
                setText(price + "  (" + currency.getCurrencyCode() + ")");
        ((IconTextView)dialog.findViewById(R.id.amount)).setText(amount);
        ((TextView) dialog.findViewById(R.id.label_total)).setText(tradeResult.getTradeType().equals(TradeType.BUY)
                ? R.string.exchange_need_pay  : R.string.exchange_need_receipt);
        ((IconTextView)dialog.findViewById(R.id.total))
                .setText(total + "  (" + currency.getCurrencyCode() + ")");
        ((TextView) dialog.findViewById(R.id.peer)).setText(peer);
        ((TextView)dialog.findViewById(R.id.rate_number)).setText(peerRating);
        ((TextView)dialog.findViewById(R.id.order_count)).setText(peerOrderCount);
        ((TextView) dialog.findViewById(R.id.hint)).setText((tradeResult.getTradeType().equals(TradeType.BUY))
                ? R.string.exchange_initiate_buy_hint : R.string.exchange_initiate_sell_hint);
        ((Button) dialog.findViewById(R.id.ok)).setText((tradeResult.getTradeType().equals(TradeType.BUY))
                ? R.string.exchange_confirm_buy : R.string.exchange_confirm_sell);
        ((Button) dialog.findViewById(R.id.cancel)).setText((tradeResult.getTradeType().equals(TradeType.BUY))
                ?  R.string.exchange_discard_buy : R.string.exchange_discard_sell);
        // The back key cancels the dialog, and the order created by the initiate request is
        // discarded.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                discardTrade(orderId);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dismissDialog(dialog);
                // Discards the pending order after the dialog is closed.
                discardTrade(orderId);
            }
        });
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.dismissDialog(dialog);
                // Confirms the order created by the initiate request, identified by the orderId
                // captured above.
                ExchangeConfirmBuyTask.execute(orderId, new OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(int status, String message, Object data) {
                        handleConfirmResult(status, message, (Void) data);
                    }

                    public void handleConfirmResult(int status, String message, Void none) {
                        // tradeReady is reset before the isAdded check, so searching resumes even
                        // if the result arrives after detach.
                        tradeReady = true;
                        if (!isAdded()) {
                            return;
                        }

                        if (Result.isFail(status)) {
                            AppUtils.showToast(getActivity(), message);
                        } else {
                            // A sale first shows an acceptance message, and the order detail opens
                            // only from its button; a purchase opens the order detail directly.
                            if (currResultType.equals(TradeType.SELL)) {
                                AppUtils.showConfirmDialog(getActivity(), R.string.msg_exchange_sell_accept, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ExchangeOrderDetailActivity.launch(getActivity(), orderId);
                                    }
                                });
                            } else {
                                ExchangeOrderDetailActivity.launch(getActivity(), orderId);
                            }
                        }
                    }
                }, getActivity());
            }
        });
    }

    private void discardTrade(String orderId) {
        ExchangeDiscardBuyTask.execute(orderId, new OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(int status, String message, Object data) {
                handleDiscardResult(status, message, (Void) data);
            }

            public void handleDiscardResult(int status, String message, Void trade) {
                // Like confirm, the discard result re-enables searching whether or not the
                // fragment is still added.
                tradeReady = true;
                if (!isAdded()) {
                    return;
                }
                if (Result.isFail(status)) {
                    AppUtils.showToast(getActivity(), message);
                }
            }
        }, getActivity());
    }

    /**
     * Recomputes the input that is not focused from the displayed best price. With amount focused,
     * 0.5 at price 40000 writes a total of 20000 truncated to 2 decimals. With total focused, 100
     * at price 30000 gives 0.0033333…, written as 0.00333 truncated to 5 decimals. Callers set
     * updating so these writes do not start a search.
     */
    private void refresh() {
        double max;

        if (focusedInput == null) {
            return;
        }
        String unitPriceStr = mTraderPrice.getText().toString();
        String volumeStr = mAmount.getText().toString();
        String totalStr = mTotal.getText().toString();

        double volume = FormatHelper.parseDoubleOrDefault(volumeStr, 0.0);
        double unitPrice = FormatHelper.parseDoubleOrDefault(unitPriceStr, 0.0);
        double total = FormatHelper.parseDoubleOrDefault(totalStr, 0.0);
        if (focusedInput.getId() == mAmount.getId()) {
            if (!AppUtils.isBlank(volumeStr)) {
                // A blank amount leaves the total untouched, while an unparsable one counts as 0.
                mTotal.setText(AmountFormatter.formatTruncatedDigits(volume * unitPrice, 2));
            }

        } else if (focusedInput.getId() == mTotal.getId()){
            // A zero or unparsable price writes an amount of 0 instead of dividing by zero.
            max = (unitPrice > 0) ?  (total / unitPrice) : 0;
            mAmount.setText(AmountFormatter.formatTruncatedDigits(max, 5));
        }
    }

    /**
     * The best-trader panel and the limit notice share one place on screen, so showing one hides
     * the other.
     */
    private void showBestTraderLayout() {
        mBestTraderLayout.setVisibility(View.VISIBLE);
        mExceedLimitLayout.setVisibility(View.INVISIBLE);
    }

    private void showExceedLimit(String message) {
        mBestTraderLayout.setVisibility(View.INVISIBLE);
        mExceedLimitLayout.setVisibility(View.VISIBLE);
        mExceedLimitText.setText(message);
    }

    /**
     * Stores the trade type as its code plus the serializable currency; onCreate reads both back
     * under the same keys.
     */
    public static ExchangeMainFragment newInstance(TradeType tradeType, Currency currency) {
        ExchangeMainFragment fragment = new ExchangeMainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TRADE_TYPE, tradeType.getCode());
        args.putSerializable(CURRENCY, currency);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCurrencySelected(Currency currency) {
        // Nothing happens when the same currency is picked again. A new currency reloads traders
        // and the parent's main data, and loadData itself may also reload the parent when its
        // counter or pending flag says so.
        if (!this.currency.equals(currency)) {
            this.currency = currency;
            loadData();
            ((ExchangeFragment) getParentFragment()).loadExchangeMain(currency);
        }
    }
}
