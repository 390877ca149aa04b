/*
 * Lets a trader create a new currency strategy or edit an existing one: currency, price reference
 * market, sign and size of a float ratio, minimum and maximum trade amounts, and ad title and
 * description. launch passes an existing strategy as JSON, and its presence in the strategy field
 * decides edit mode for the whole screen. onCreate fills the form and requests the price
 * references, whose callback fills the reference spinner and, when editing, restores stored values
 * and locks the currency. Submitting validates the amounts and opens a password dialog, whose
 * result sends an add or modify request, then a currency config request with the ad text, then
 * closes the screen.
 */
package com.privirex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.privirex.app.dialog.SecurityPasswordDialog;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ExchangeAddTraderCurrencyStrategyTask;
import com.privirex.app.protocol.privirex.ExchangeModifyCurrencyConfigTask;
import com.privirex.app.protocol.privirex.ExchangeModifyTraderCurrencyStrategyTask;
import com.privirex.app.protocol.privirex.ExchangePriceReferenceTask;
import com.privirex.app.protocol.privirex.common.model.ExchangeTraderCurrencyStrategy;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.FormatHelper;
import com.google.gson.Gson;

import java.util.Currency;
import java.util.Locale;

public class ExchangeTraderCurrencyStrategyEditorActivity extends BaseActivity {
    /**
     * Read from the intent in onCreate; only BUY and SELL change behaviour, and every value other
     * than BUY is sent to the server as 1.
     */
    private TradeType tradeType = TradeType.UNKNOWN;
    /**
     * Counts sign spinner selection events; onSignSelect uses it to skip the first one.
     */
    private int signSelectCount = 0;
    /**
     * Null when creating; when editing it is parsed from the intent and selects the modify
     * request, the stored currency and a locked currency spinner.
     */
    private ExchangeTraderCurrencyStrategy strategy;

    @Bind(R.id.currency_select)
    Spinner mCurrencySelect;

    @Bind(R.id.reference_select)
    Spinner mReferenceSelect;

    @Bind(R.id.sign)
    Spinner mSign;

    @Bind(R.id.float_ratio)
    EditText mFloatRatio;

    @Bind(R.id.min)
    EditText mMin;

    @Bind(R.id.max)
    EditText mMax;

    @Bind(R.id.label_min)
    TextView mLabelMin;

    @Bind(R.id.label_max)
    TextView mLabelMax;

    @Bind(R.id.ad_title)
    EditText mAdTitle;

    @Bind(R.id.ad_desc)
    EditText mAdDesc;

    /**
     * A null strategy leaves out the extra, which opens the screen in create mode; the trade type
     * is stored as its code and must not be null. The result goes back to the given fragment under
     * requestCode.
     */
    public static void launch(Fragment fragment, ExchangeTraderCurrencyStrategy strategy, int requestCode, TradeType tradeType) {
        Intent intent = new Intent(fragment.getActivity(), ExchangeTraderCurrencyStrategyEditorActivity.class);
        if(strategy != null) {
            intent.putExtra("strategy", new Gson().toJson(strategy, ExchangeTraderCurrencyStrategy.class));
        }
        intent.putExtra("trade_type", tradeType.getCode());
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Request code for the password dialog, matched again in onActivityResult to recognise its
     * result.
     */
    public int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_trader_currency_strategy_editor);
        ButterKnife.bind(this);
        AppUtils.setupToolbar(this, R.string.title_activity_exchange_trader_currency_strategy_editor, true);

        int type = getIntent().getIntExtra("trade_type", TradeType.UNKNOWN.getCode());
        tradeType = TradeType.fromCode(type);

        // Defaults for create mode; editing overwrites them from the stored strategy, whose
        // currency must be present.
        String currencyCode = "CNY";
        String adTitle = "";
        String adDesc = "";

        String strategyJson = getIntent().getStringExtra("strategy");

        if (!AppUtils.isBlank(strategyJson)) {
            strategy = new Gson().fromJson(strategyJson, ExchangeTraderCurrencyStrategy.class);
            currencyCode = strategy.getCurrency().getCurrencyCode();
            adTitle = strategy.getAdTitle();
            adDesc = strategy.getAdDesc();
        }

        mAdTitle.setText(adTitle);
        mAdDesc.setText(adDesc);

        mLabelMin.setText(R.string.exchange_sell_min);
        mLabelMax.setText(R.string.exchange_sell_max);

        // Position 0 means a positive ratio and position 1 a negative one, as onActivityResult
        // reads them, so a buyer starts with a negative ratio; in edit mode the reference callback
        // resets this from the stored ratio.
        if (tradeType == TradeType.BUY) {
            mSign.setSelection(1);
        } else {
            mSign.setSelection(0);
        }

        // The request starts before the currency spinner has items, so its callback may find no
        // selected currency, and that case is accepted as matching.
        loadPriceReferences(currencyCode);

        // Filling the currency spinner can fire its selection listener, which loads references
        // again for whichever currency ends up selected.
        AppUtils.setSpinnerItems(this, mCurrencySelect, UserManager.getInstance().getExchangeCurrencies());

        mFloatRatio.addTextChangedListener(AppUtils.createAmountTextWatcher());
        mMin.addTextChangedListener(AppUtils.createAmountTextWatcher());
        mMax.addTextChangedListener(AppUtils.createAmountTextWatcher());
    }

    /**
     * The reply is applied only while the requested currency is still selected, so a late reply
     * cannot overwrite the list of a newer choice. For example, after switching from CNY to USD,
     * the CNY reply is dropped and the USD reply fills the spinner.
     */
    private void loadPriceReferences(final String currencyCode) {
        ExchangePriceReferenceTask.execute(currencyCode, new OnTaskFinishedListener<ExchangePriceReferenceTask.ExchangePriceReferences>() {
            @Override
            public void onTaskFinished(int resultCode, String message, ExchangePriceReferenceTask.ExchangePriceReferences data) {
                Currency selected = (Currency) mCurrencySelect.getSelectedItem();
                if (selected != null && !selected.getCurrencyCode().equalsIgnoreCase(currencyCode)) {
                    return;
                }
                // On failure the reference spinner keeps its previous items and only the server
                // message is shown.
                if (Result.isFail(resultCode)) {
                    AppUtils.showToast(ExchangeTraderCurrencyStrategyEditorActivity.this, message);
                } else {
                    AppUtils.setSpinnerItems(ExchangeTraderCurrencyStrategyEditorActivity.this, mReferenceSelect, data.getReferenceMarkets());

                    if(strategy == null){
                        mCurrencySelect.setEnabled(true);
                    }
                    else{
                        // The stored reference is selected only after the new list is set, because
                        // selectPriceReference searches the spinner's current adapter; the
                        // currency is then locked.
                        selectCurrency(strategy.getCurrency().getCurrencyCode());
                        selectPriceReference(strategy.getPriceReferenceId());
                        mCurrencySelect.setEnabled(false);

                        double ratio = strategy.getFloatRatio();

                        // Zero and negative ratios both select the minus sign; for example -0.02
                        // picks position 1 and the field shows the absolute value 0.02 formatted
                        // as a percent number.
                        if(ratio > 0){
                            mSign.setSelection(0);
                        }
                        else{
                            mSign.setSelection(1);
                        }

                        double absRatio = Math.abs(ratio);
                        mFloatRatio.setText(AmountFormatter.formatPercentNumber(absRatio));
                        mMin.setText(strategy.getMinTradeAmount());
                        mMax.setText(strategy.getMaxTradeAmount());
                    }
                }
            }
        }, this);
    }

    @OnItemSelected(R.id.currency_select)
    public void onPriceReferenceSelect() {
        Currency currency = (Currency) mCurrencySelect.getSelectedItem();
        String currencyCode = currency.getCurrencyCode();
        loadPriceReferences(currencyCode);
    }

    @OnItemSelected(R.id.sign)
    public void onSignSelect(int position) {
        // The first selection event is ignored; hints are shown only on later changes.
        if (signSelectCount++ > 0) {
            // The hint appears when the chosen sign runs against the trade: a seller picking the
            // minus sign or a buyer picking the plus sign.
            if (tradeType == TradeType.SELL && position == 1) {
                AppUtils.showToast(this, R.string.msg_exchange_trader_downward_ratio_hint);
            } else if (tradeType == TradeType.BUY && position == 0) {
                AppUtils.showToast(this, R.string.msg_exchange_trader_upward_ratio_hint);
            }
        }
    }

    /**
     * Checks run in order and stop at the first problem, which gets a toast and the focus; the
     * float ratio is only checked for being blank here and is parsed later.
     */
    @OnClick(R.id.submit)
    public void onSubmitClick() {
        String floatRatioStr = mFloatRatio.getText().toString();
        String minTradeAmountStr = mMin.getText().toString();
        String maxTradeAmountStr = mMax.getText().toString();

        if (AppUtils.isBlank(floatRatioStr)) {
            AppUtils.showToast(this, R.string.msg_float_ratio_cannot_null);
            mFloatRatio.requestFocus();
        } else if (AppUtils.isBlank(minTradeAmountStr)) {
            AppUtils.showToast(this, R.string.msg_min_cannot_null);
            mMin.requestFocus();
        } else if (AppUtils.isBlank(maxTradeAmountStr)) {
            AppUtils.showToast(this, R.string.msg_max_cannot_null);
            mMax.requestFocus();
        } else {
            // Text that does not parse counts as 0.0, so min "abc" with max "5" passes as 0 < 5,
            // while equal values such as 10 and 10 are rejected.
            double min = FormatHelper.parseDoubleOrDefault(minTradeAmountStr, 0.0);
            double max = FormatHelper.parseDoubleOrDefault(maxTradeAmountStr, 0.0);
            if (min >= max) {
                AppUtils.showToast(this, R.string.msg_max_must_greater_than_min);
                mMax.requestFocus();
            } else {
                // Nothing is sent yet; the request goes out from onActivityResult once the dialog
                // returns a password.
                SecurityPasswordDialog.start(this, requestCode);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on an OK result that carries data; a cancelled dialog leaves the form
        // untouched and sends nothing.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            final String password = data.getStringExtra("password");
            String floatRatioStr = mFloatRatio.getText().toString();
            String minTradeAmountStr = mMin.getText().toString();
            String maxTradeAmountStr = mMax.getText().toString();
            ExchangePriceReferenceTask.ExchangePriceReferenceMarket market = (ExchangePriceReferenceTask.ExchangePriceReferenceMarket) mReferenceSelect.getSelectedItem();

            // Double.MAX_VALUE marks a ratio that fails to parse; with it, or with no reference
            // market selected, the method ends without a message or request.
            Double floatRatio = FormatHelper.parseDoubleOrDefault(floatRatioStr, Double.MAX_VALUE);
            if (floatRatio != Double.MAX_VALUE && market != null) {
                String sign = mSign.getSelectedItemPosition() == 0 ? "" : "-";
                // The field is in percent: 1.5 with the negative sign becomes "-0.015000", with a
                // decimal point in every locale.
                String ratio = String.format(Locale.US, "%f", Math.abs(floatRatio / 100));
                // The sign comes only from the spinner because the magnitude was made absolute:
                // typing -1.5 with position 0 sends "0.015000".
                ratio = sign + ratio;

                final int tradeType = this.tradeType == TradeType.BUY ? 0 : 1;

                // Create mode takes the currency from the spinner; edit mode sends the strategy id
                // and takes the currency from the stored strategy.
                if(this.strategy == null){
                    Currency currency = (Currency) mCurrencySelect.getSelectedItem();
                    final String currencyCode = currency.getCurrencyCode();
                    // Min and max go out as the typed strings, not as the values parsed in
                    // onSubmitClick.
                    ExchangeAddTraderCurrencyStrategyTask.execute(tradeType, currency.getCurrencyCode(), market.getId(), ratio,
                            minTradeAmountStr, maxTradeAmountStr, password, new OnTaskFinishedListener<Void>() {
                                @Override
                                public void onTaskFinished(int resultCode, String message, Void data) {
                                    if (Result.isFail(resultCode)) {
                                        AppUtils.showToast(ExchangeTraderCurrencyStrategyEditorActivity.this, message);
                                    } else {
                                        // The config request is chained after the strategy request
                                        // succeeds, so the ad text is saved only once the strategy
                                        // was accepted.
                                        saveCurrencyConfig(tradeType, password, currencyCode);
                                    }
                                }
                            }, this);
                }
                else{
                    final String currencyCode = this.strategy.getCurrency().getCurrencyCode();
                    ExchangeModifyTraderCurrencyStrategyTask.execute(strategy.getId(), market.getId(), ratio, minTradeAmountStr, maxTradeAmountStr, password, new OnTaskFinishedListener<Void>() {
                        @Override
                        public void onTaskFinished(int resultCode, String message, Void data) {
                            if (Result.isFail(resultCode)) {
                                AppUtils.showToast(ExchangeTraderCurrencyStrategyEditorActivity.this, message);
                            } else {
                                saveCurrencyConfig(tradeType, password, currencyCode);
                            }
                        }
                    }, this);
                }
            }
        }
    }


    /**
     * Saves the ad title and description for the currency and trade type with the same password;
     * the screen closes only on success and otherwise stays open showing the server message.
     */
    private void saveCurrencyConfig(int tradeType, String password, String currencyCode) {
        ExchangeModifyCurrencyConfigTask.execute(currencyCode, tradeType, mAdTitle.getText().toString(), mAdDesc.getText().toString(), password, new OnTaskFinishedListener<Void>() {
            @Override
            public void onTaskFinished(int resultCode, String message, Void data) {
                if (Result.isFail(resultCode)) {
                    AppUtils.showToast(ExchangeTraderCurrencyStrategyEditorActivity.this, message);
                } else {
                    AppUtils.showToast(ExchangeTraderCurrencyStrategyEditorActivity.this, R.string.msg_success);
                    finish();
                }
            }
        }, this);
    }

    /**
     * Selects the first entry whose code matches, ignoring case; with no match the selection stays
     * as it was. The adapter must be the ArrayAdapter set through setSpinnerItems.
     */
    private void selectCurrency(String currencyCode) {
        final ArrayAdapter<Currency> adapter = (ArrayAdapter<Currency>) mCurrencySelect.getAdapter();
        for(int i = 0; i < adapter.getCount(); i++){
            Currency currency = adapter.getItem(i);
            if(currency.getCurrencyCode().equalsIgnoreCase(currencyCode)){
                mCurrencySelect.setSelection(i);
                break;
            }
        }
    }
    /**
     * Same search over the reference markets, except that ids must match exactly, case included.
     */
    private void selectPriceReference(String priceReferenceId) {
        final ArrayAdapter<ExchangePriceReferenceTask.ExchangePriceReferenceMarket> adapter = (ArrayAdapter<ExchangePriceReferenceTask.ExchangePriceReferenceMarket>) mReferenceSelect.getAdapter();
        for(int i = 0; i < adapter.getCount(); i++){
            ExchangePriceReferenceTask.ExchangePriceReferenceMarket market = adapter.getItem(i);
            if(market.getId().equals(priceReferenceId)){
                mReferenceSelect.setSelection(i);
                break;
            }
        }
    }
}
