/*
 * Shows one trader's exchange offer, named by a strategy id in the launching intent, and lets the
 * logged-in user start a trade against it. The fragment first loads the trader's currency and
 * profile, then the strategy detail: price, limits, payment methods and the trader's side. The
 * amount and total fields recompute each other through one shared text watcher and refresh, driven
 * by whichever field last had focus. Submitting sends the opposite trade type with the focused
 * field's value. The server's answer leads to phone binding, a license dialog, a limit or
 * payment-method prompt, or a confirm dialog that either confirms or discards the new order.
 */
package com.privirex.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.privirex.app.fragment.BaseRefreshFragment;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ChatRequestTask;
import com.privirex.app.protocol.privirex.ExchangeConfirmBuyTask;
import com.privirex.app.protocol.privirex.ExchangeDiscardBuyTask;
import com.privirex.app.protocol.privirex.ExchangeInitiateBuySellTask;
import com.privirex.app.protocol.privirex.ExchangeStrategyDetailTask;
import com.privirex.app.protocol.privirex.ExchangeTraderCurrencyTask;
import com.privirex.app.protocol.privirex.PostSignLicenseTask;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AnalyticsTracker;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.Currency;

/**
 * Hosts PlaceholderFragment in R.id.container and sets up the toolbar; all loading and trading
 * logic lives in the fragment.
 */
public class ExchangeTraderDetailActivity extends BaseActivity {

    /**
     * Intent key for the strategy id; the fragment reads it back from the activity's intent rather
     * than from its own arguments.
     */
    public static final String EXTRA_STRATEGY_ID = "ARG_STRATEGY_ID";

    /**
     * Entry point for callers; a null id travels unchanged to the loading tasks.
     */
    public static void start(Context context, String strategyId) {
        Intent i = new Intent(context, ExchangeTraderDetailActivity.class);
        i.putExtra(ExchangeTraderDetailActivity.EXTRA_STRATEGY_ID, strategyId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_trader_detail);

        // Adds the fragment only on a fresh start; after a configuration change the fragment
        // manager restores the existing fragment, and adding another would stack two in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        AppUtils.setupToolbar(this, R.string.title_activity_exchange_trader_detail, true);
    }

    /**
     * Screen body: a refresh fragment whose loadData fetches the strategy detail, preceded by a
     * single load of the trader's currency and profile.
     */
    public static class PlaceholderFragment extends BaseRefreshFragment {

        @Bind(R.id.user_info)
        TextView mUserInfo;
        @Bind(R.id.rate_star)
        RatingBar mRateStar;
        @Bind(R.id.rate_number)
        TextView mRateNumber;
        @Bind(R.id.order_amount)
        TextView mOrderAmount;
        @Bind(R.id.limit)
        TextView mLimit;
        @Bind(R.id.amount)
        EditText mAmount;
        @Bind(R.id.total)
        EditText mTotal;
        @Bind(R.id.price_unit)
        Spinner mPriceUnit;
        @Bind(R.id.payment_methods_label)
        TextView mPaymentMethodsLabel;
        @Bind(R.id.payment_methods)
        TextView mPaymentMethods;
        @Bind(R.id.submit)
        IconButton mSubmit;
        @Bind(R.id.price)
        TextView mPrice;
        @Bind(R.id.price_unit_text)
        TextView mPriceUnitText;
        @Bind(R.id.ad_title)
        TextView mAdTitle;
        @Bind(R.id.ad_desc)
        TextView mAdDesc;
        @Bind(R.id.ad_layout)
        LinearLayout mAdLayout;

        /**
         * Request code handed to BindPhoneActivity when the server says a phone number must be
         * bound first.
         */
        private int bindPhoneRequestCode = 1;

        /**
         * Read from the intent in createContentView and reused by every reload of the strategy
         * detail.
         */
        private String strategyId;
        /**
         * Filled by the currency load; until then the chat button and the trade request would
         * receive null.
         */
        private String traderId;
        private String traderName;
        private String traderOrderAmount;
        private float traderRate;
        private EditText focusedEditText;
        /**
         * Passed unchanged as the first argument of every initiate request.
         */
        private int buySellRequestType = 1;
        /**
         * Set by the currency load, while tradeType is set by the strategy detail load;
         * onSubmitClick sends nothing while either is null.
         */
        private Currency currency;
        private TradeType tradeType;

        /**
         * Ids of the children the base refresh fragment treats as swipeable; here only the scroll
         * view.
         */
        @Override
        protected int[] getSwipeableChildIds() {
            return new int[]{R.id.scroll_view};
        }

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_exchange_trader_detail, container, false);
            ButterKnife.bind(this, v);

            // The strategy id must be read before the currency load, which needs it.
            strategyId = getActivity().getIntent().getStringExtra(EXTRA_STRATEGY_ID);

            loadTraderCurrency(strategyId);
            // The currency spinner is for display only: it is later filled and set to the trader's
            // currency, but the user cannot change it.
            mPriceUnit.setEnabled(false);

            // The chat button lives in the activity layout, not the fragment's, so it may be
            // absent; traderId is read at click time, so it is null before the currency load
            // finishes.
            IconTextView chat = (IconTextView) getActivity().findViewById(R.id.chat);
            if (chat != null) {
                chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.startChat(getContext(), ChatRequestTask.PURPOSE_EXCHANGE_TRADER_CHAT, traderId, null);
                    }
                });
            }

            return v;
        }

        /**
         * First step of the load chain: on success it fills the trader header, attaches the amount
         * watcher, selects the currency, makes amount the driving field and then calls
         * startRefreshing(true).
         */
        private void loadTraderCurrency(String strategyId) {
            ExchangeTraderCurrencyTask.execute(strategyId, new OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(int result, String msg, Object object) {
                    handleTraderCurrency(result, msg, (ExchangeTraderCurrencyTask.ExchangeTraderCurrency) object);
                }

                public void handleTraderCurrency(int result, String msg, ExchangeTraderCurrencyTask.ExchangeTraderCurrency traderCurrency) {
                    // The reply can arrive after the fragment was removed; touching its views then
                    // would fail, so the result is dropped.
                    if (!isAdded()) {
                        return;
                    }

                    if (Result.isFail(result)) {
                        AppUtils.showToast(getContext(), msg);
                        return;
                    }

                    // These fields are only set on success; after a failure currency stays null,
                    // which keeps onSubmitClick from sending.
                    currency = traderCurrency.getCurrency();
                    traderId = traderCurrency.getTraderId();
                    traderName = traderCurrency.getTraderName();
                    traderOrderAmount = traderCurrency.getTraderOrderAmount();
                    traderRate = traderCurrency.getTraderRate();

                    mUserInfo.setText(AppUtils.appendBracketed(traderId, traderName));
                    mRateStar.setRating(traderRate);
                    AppUtils.setRatingColor(getActivity(), mRateStar, Color.YELLOW);
                    // Only a rate of exactly 0 shows "--": a rate of 0.0 gives "--", while 4.25
                    // goes through formatOneDecimal.
                    if (traderRate == 0.0f) {
                        mRateNumber.setText("--");
                    } else {
                        mRateNumber.setText(AmountFormatter.formatOneDecimal(traderRate));
                    }
                    mOrderAmount.setText(traderOrderAmount);

                    String adTitle = traderCurrency.getTraderAdTitle();
                    String adDesc = traderCurrency.getTraderAdDesc();
                    // The ad block is hidden only when both title and description are blank; if
                    // either has text, both views are shown.
                    if (AppUtils.isBlank(adTitle) && AppUtils.isBlank(adDesc)) {
                        mAdLayout.setVisibility(View.GONE);
                    } else {
                        mAdLayout.setVisibility(View.VISIBLE);
                        mAdTitle.setText(adTitle);
                        mAdDesc.setText(adDesc);
                    }

                    mPriceUnitText.setText(currency.getCurrencyCode());

                    // One watcher serves both fields and is added only now, so text typed before
                    // the currency arrives triggers no recomputation.
                    mAmount.addTextChangedListener(amountTextWatcher);
                    mTotal.addTextChangedListener(amountTextWatcher);

                    AppUtils.setSpinnerItemsRight(getActivity(), mPriceUnit, UserManager.getInstance().getExchangeCurrencies());
                    AppUtils.selectCurrency(mPriceUnit, currency.getCurrencyCode());

                    // Amount is the default driving field, so refresh computes total from amount
                    // until the user focuses total.
                    focusedEditText = mAmount;
                    startRefreshing(true);
                }
            }, getContext());
        }

        @Override
        protected void loadData() {
            // Each refresh reloads the strategy detail: price, limits, payment methods and which
            // side the trader is on.
            ExchangeStrategyDetailTask.execute(strategyId, new OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(int result, String msg, Object object) {
                    handleStrategyDetail(result, msg, (ExchangeStrategyDetailTask.StrategyDetail) object);
                }

                public void handleStrategyDetail(int result, String msg, final ExchangeStrategyDetailTask.StrategyDetail detail) {
                    // Stopped before the isAdded check so the refresh indicator ends even when the
                    // result is discarded.
                    stopRefreshing();

                    if (!isAdded()) {
                        return;
                    }

                    if (Result.isFail(result)) {
                        AppUtils.showToast(getActivity(), msg);
                        return;
                    }
                    mPrice.setText(detail.getPrice());
                    // fmt_trade_limit takes the minimum limit first, then the maximum.
                    mLimit.setText(String.format(getString(R.string.fmt_trade_limit), detail.getTraderLimitMin(), detail.getTraderLimitMax()));

                    mPaymentMethods.setText(detail.getPaymentMethods("/"));
                    // The label shows the methods joined by "/", while the dialog opened by
                    // tapping it lists them one per line.
                    final String paymentMethodsText = detail.getPaymentMethods("\n");
                    mPaymentMethods.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.showMessageDialog(getActivity(), paymentMethodsText);
                        }
                    });

                    tradeType = detail.getTraderTradeType();
                    // The button names the user's side, the opposite of the trader's: a trader who
                    // sells gets a buy button, and only then are the payment methods shown.
                    if (tradeType.equals(TradeType.SELL)) {
                        mSubmit.setText(R.string.trade_buy);
                        mSubmit.setBackgroundResource(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.button_bg_buy));
                        mPaymentMethods.setVisibility(View.VISIBLE);
                        mPaymentMethodsLabel.setVisibility(View.VISIBLE);
                    } else {
                        mSubmit.setText(R.string.trade_sell);
                        mSubmit.setBackgroundResource(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.button_bg_sell));
                        mPaymentMethods.setVisibility(View.GONE);
                        mPaymentMethodsLabel.setVisibility(View.GONE);
                    }

                    // With the new price in place, refresh recomputes the dependent field;
                    // textUpdating is raised so the setText inside refresh does not re-enter the
                    // watcher.
                    textUpdating = true;
                    refresh();
                    textUpdating = false;
                }
            });
        }

        /**
         * Checks run in order: login, security password, a non-blank value in the driving field,
         * then loaded state; the first failed check ends the click without a request.
         */
        @OnClick(R.id.submit)
        public void onSubmitClick() {
            AnalyticsTracker.sendEvent(AnalyticsTracker.ui, AnalyticsTracker.press, AnalyticsTracker.tradeByDetail);

            if (!UserManager.getInstance().isLoggedIn()) {
                AppUtils.showLoginRequiredDialog(getActivity());
                return;
            }

            if (!AppUtils.checkSecurityPassword(getActivity(), false, R.string.msg_must_set_security_password)) {
                return;
            }

            final String strAmount = mAmount.getText().toString().trim();
            final String strTotal = mTotal.getText().toString().trim();

            // Only the focused field must be filled: with amount focused and blank, the toast
            // appears even if total has text. With no focused field, neither check applies.
            if ((focusedEditText == mAmount) && AppUtils.isBlank(strAmount)) {
                AppUtils.showToast(getActivity(), R.string.msg_amount_can_not_none);
                return;
            }

            if ((focusedEditText == mTotal) && AppUtils.isBlank(strTotal)) {
                AppUtils.showToast(getActivity(), R.string.msg_amount_can_not_none);
                return;
            }

            // inputMode tells the server which value was typed: 1 for total, and 0 for amount,
            // which is also used when no field has focus yet.
            int inputMode;
            String value;
            if (focusedEditText == mTotal) {
                inputMode = 1;
                value = strTotal;
            } else {
                inputMode = 0;
                value = strAmount;
            }

            // Nothing can be sent until both the trader currency and the strategy detail have
            // loaded.
            if (currency == null || tradeType == null) {
                return;
            }

            // The request uses the opposite of the trader's type, so against a trader who sells,
            // the user buys.
            initiateBuySell(TradeType.opposite(tradeType), inputMode, value, currency, traderId);
        }

        /**
         * Moves focus to amount with the cursor at its end and opens the keyboard; the focus
         * change also makes amount the driving field.
         */
        @OnClick(R.id.label_btc)
        public void onLabelBtcClick() {
            mAmount.requestFocus();
            mAmount.setSelection(mAmount.getText().length());
            AppUtils.showKeyboard(getActivity(), mAmount);
        }

        /**
         * Sends the trade request and turns the result into one outcome. The checks are ordered,
         * so a result that needs a bound phone never reaches the license or limit branches, and
         * only a result that passes every check opens the confirm dialog.
         */
        private void initiateBuySell(final TradeType tradeType, int inputMode, String value, Currency currency, String merchant) {
            ExchangeInitiateBuySellTask.execute(buySellRequestType, tradeType, inputMode, value, currency.getCurrencyCode(), merchant, true,
                    new OnTaskFinishedListener() {
                        @Override
                        public void onTaskFinished(int result, String msg, Object object) {
                            handleBuySellResult(result, msg, (ExchangeInitiateBuySellTask.ExchangeInitiateBuySellResult) object);
                        }

                        public void handleBuySellResult(int result, final String msg, final ExchangeInitiateBuySellTask.ExchangeInitiateBuySellResult data) {
                            if (!isAdded()) {
                                return;
                            }

                            if (Result.isNeedBindPhone(result)) {
                                BindPhoneActivity.startForResult(getActivity(), bindPhoneRequestCode);
                            } else if (Result.isNeedSignLicense(result)) {
                                // Agreeing signs with 1 and disagreeing with 0; either way the
                                // trade itself is not sent again, so the user must submit once
                                // more.
                                AppUtils.showTwoButtonDialog(getActivity(), getString(R.string.license), data.getLicenseDaoContent(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                postSignLicense(data.getLicenseDaoId(), 1);
                                            }
                                        }, R.string.license_agree,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                postSignLicense(data.getLicenseDaoId(), 0);
                                            }
                                        }, R.string.license_disagree);
                            } else if (Result.isExceedLimit(result)) {
                                // PlaceholderFragment.this is needed because the parameter
                                // currency shadows the field; the field holds the same currency
                                // that was sent.
                                AppUtils.showConfirmDialog(getActivity(), msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ImproveLimitationActivity.start(getActivity(), PlaceholderFragment.this.currency.toString());
                                    }
                                }, R.string.raise_the_limit);
                            } else if (Result.isNoPaymentMethod(result) && tradeType.equals(TradeType.SELL)) {
                                AppUtils.showConfirmDialog(getActivity(), R.string.msg_exchange_no_payment_method, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ExchangePaymentSettingActivity.start(getActivity());
                                    }
                                });
                            } else if (Result.isFail(result)) {
                                AppUtils.showToast(getActivity(), msg);
                            } else {
                                showConfirmDialog(data);
                            }
                        }
                    }, getActivity());
        }

        /**
         * signed is 1 to agree and 0 to disagree; only a failure is reported, and success leaves
         * the screen as it is.
         */
        private void postSignLicense(int licenseId, int signed) {
            PostSignLicenseTask.execute(licenseId, signed, new OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(int result, String msg, Object object) {
                    handleLicenseResult(result, msg, (ResultDao) object);
                }

                public void handleLicenseResult(int result, String msg, ResultDao data) {
                    if (Result.isFail(result)) {
                        AppUtils.showToast(getActivity(), msg);
                    }
                }
            }, getActivity());
        }

        /**
         * Shows the server's order summary with buy or sell wording; each button and a back-key
         * cancel lead to either a confirm or a discard request for the order.
         */
        private void showConfirmDialog(ExchangeInitiateBuySellTask.ExchangeInitiateBuySellResult result) {
            final String orderId = result.getOrderId();
            final Currency currency = result.getCurrency();
            String amount = result.getAmount();
            final String price = result.getPrice();
            String total = result.getTotal();
            final String peer = result.getPeer();
            String peerRating = result.getPeerRating();
            String peerOrderAmount = result.getPeerOrderAmount();
            // Taken from the server's result, not the fragment's field; BUY selects the pay and
            // buy texts below, and any other type selects the receipt and sell texts.
            final TradeType tradeType = result.getTradeType();

            final Dialog dialog = AppUtils.createDialogView(getActivity(), R.layout.dialog_exchange_initiate_buy_sell);
            // Touching outside is disabled, so the only ways out are the two buttons and the back
            // key, which cancels and discards.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ((TextView) dialog.findViewById(R.id.title)).setText(result.getTradeType().equals(TradeType.BUY) ? R.string.trade_buy : R.string.trade_sell);
            ((IconTextView) dialog.findViewById(R.id.price)).setText(price + "  (" + currency.getCurrencyCode() + ")");
            ((IconTextView) dialog.findViewById(R.id.amount)).setText(amount);
            ((TextView) dialog.findViewById(R.id.label_total)).setText(result.getTradeType().equals(TradeType.BUY) ? R.string.exchange_need_pay : R.string.exchange_need_receipt);
            ((IconTextView) dialog.findViewById(R.id.total)).setText(total + "  (" + currency.getCurrencyCode() + ")");
            ((TextView) dialog.findViewById(R.id.peer)).setText(peer);
            ((TextView) dialog.findViewById(R.id.rate_number)).setText(peerRating);
            ((TextView) dialog.findViewById(R.id.order_count)).setText(peerOrderAmount);
            ((TextView) dialog.findViewById(R.id.hint)).setText(result.getTradeType().equals(TradeType.BUY) ? R.string.exchange_initiate_buy_hint : R.string.exchange_initiate_sell_hint);
            ((Button) dialog.findViewById(R.id.ok)).setText(result.getTradeType().equals(TradeType.BUY) ? R.string.exchange_confirm_buy : R.string.exchange_confirm_sell);
            ((Button) dialog.findViewById(R.id.cancel)).setText(result.getTradeType().equals(TradeType.BUY) ? R.string.exchange_discard_buy : R.string.exchange_discard_sell);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    discardBuy(orderId);
                }
            });
            // The cancel button dismisses and discards itself; the cancel listener above covers
            // the back key.
            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.dismissDialog(dialog);
                    discardBuy(orderId);
                }
            });
            // Confirming leads to the order detail screen; for a sell, a message comes first and
            // the screen opens only when the user accepts it.
            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.dismissDialog(dialog);
                    ExchangeConfirmBuyTask.execute(orderId, new OnTaskFinishedListener() {
                        @Override
                        public void onTaskFinished(int result, String msg, Object object) {
                            handleConfirmBuy(result, msg, (Void) object);
                        }

                        public void handleConfirmBuy(int result, String msg, Void data) {
                            if (!isAdded()) {
                                return;
                            }

                            if (Result.isFail(result)) {
                                AppUtils.showToast(getActivity(), msg);
                            } else {
                                if (tradeType.equals(TradeType.SELL)) {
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

        /**
         * Withdraws the pending order; only a failure is reported.
         */
        private void discardBuy(String orderId) {
            ExchangeDiscardBuyTask.execute(orderId, new OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(int result, String msg, Object object) {
                    handleDiscardBuy(result, msg, (Void) object);
                }

                public void handleDiscardBuy(int result, String msg, Void data) {
                    if (!isAdded()) {
                        return;
                    }

                    if (Result.isFail(result)) {
                        AppUtils.showToast(getActivity(), msg);
                    }
                }

            }, getActivity());
        }

        /**
         * Tracks the last field to gain focus; losing focus changes nothing, so the driving field
         * stays the same until the other field is focused.
         */
        @OnFocusChange({R.id.amount, R.id.total})
        public void onFocusChanged(View view, boolean hasFocus) {
            if (hasFocus) {
                focusedEditText = (EditText) view;
            }
        }

        /**
         * Re-entry guard shared by the watcher and loadData: while it is true, text changes made
         * by code are not treated as user input.
         */
        boolean textUpdating = false;
        private TextWatcher amountTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both s.replace and the setText inside refresh change text again and would call
                // back here; the guard stops that loop.
                if (textUpdating) {
                    return;
                }

                textUpdating = true;

                // The whole text is rewritten with the localized decimal separator before refresh
                // parses the numbers.
                s.replace(0, s.length(), FormatHelper.localizeDecimalSeparator(s.toString()));
                refresh();

                textUpdating = false;
            }
        };

        // Recomputes the field that was not edited from the one that has focus
        private void refresh() {
            // No focused field means the currency has not loaded yet, so there is nothing to
            // derive from.
            if (focusedEditText == null) {
                return;
            }

            final String strPrice = mPrice.getText().toString();
            final String strAmount = mAmount.getText().toString();
            final String strTotal = mTotal.getText().toString();

            // Blank or unparseable text counts as 0.
            final double amount = FormatHelper.parseDoubleOrDefault(strAmount, 0d);
            final double price = FormatHelper.parseDoubleOrDefault(strPrice, 0d);
            final double total = FormatHelper.parseDoubleOrDefault(strTotal, 0d);

            // Fields are compared by id; the driving field is never overwritten, only the other
            // one.
            if (focusedEditText.getId() == mAmount.getId()) {
                if (!AppUtils.isBlank(strAmount)) {
                    // For example, amount 0.5 at price 20000 gives 10000, written to total with 2
                    // digits; a blank amount leaves total untouched.
                    String totalVal = AmountFormatter.formatTruncatedDigits(amount * price, 2);
                    mTotal.setText(totalVal);
                }
            } else if (focusedEditText.getId() == mTotal.getId()) {
                // A price of 0 or below is never divided by. For example, total 100 at price 40000
                // gives 0.0025, written with 5 digits, while price 0 sets amount to 0. Unlike
                // amount, a blank total still rewrites amount, as 0.
                double doubleValue = !(price <= 0) ? total / price : 0d;
                String amountVal = AmountFormatter.formatTruncatedDigits(doubleValue, 5);
                mAmount.setText(amountVal);
            }
        }

        /**
         * Unbinding after the base teardown drops the view fields so the fragment holds no views
         * between view lifecycles.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ButterKnife.unbind(this);
        }

        /**
         * Binds the fields against the full view returned by the base class.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            ButterKnife.bind(this, v);
            return v;
        }

    }
}
