/*
 * Shows the user's amount limit for a chosen exchange currency and lets them apply to raise it.
 * onCreate fills the currency spinner and preselects either the currency code passed in the intent
 * or a default. loadLimitationDetail then fetches the limit detail for whatever the spinner holds,
 * on every onResume and every selection change. It paints the totals, remaining amount, rules and
 * improve button from that detail. improveClick submits an apply request for the same currency
 * and, on success, reloads the detail so the button label and clickability follow the new status.
 */
package com.privirex.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.GetAmountLimitationDetailTask;
import com.privirex.app.protocol.privirex.GetImproveApplyTask;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.wordbook.Wordbook;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.AppUtils;

import java.util.Currency;

public class ImproveLimitationActivity extends BaseActivity {

    @Bind(R.id.spinner)
    Spinner mCurrencySpinner;
    @Bind(R.id.number)
    TextView mNumber;
    @Bind(R.id.unit)
    TextView mUnit;
    @Bind(R.id.tip)
    TextView mTip;
    @Bind(R.id.improve)
    TextView mImprove;
    @Bind(R.id.info)
    TextView mInfo;
    @Bind(R.id.remaining_num)
    TextView mRemainingNum;
    @Bind(R.id.remaining_unit)
    TextView mRemainingUnit;
    @Bind(R.id.rules)
    TextView mRules;

    /**
     * Read only in onCreate, to choose the initial spinner selection.
     */
    private String currencyCode;
    private int status; // 0 or 2: the improve button is clickable (link colour); any other value: greyed out

    /**
     * Intent extra key: start writes it and onCreate reads it.
     */
    private static String EXTRA_ID = "PARAM_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve_limitation);
        ButterKnife.bind(this);

        AppUtils.setupToolbar(ImproveLimitationActivity.this, R.string.title_activity_real_name_authentication,true);
        AppUtils.setSpinnerItemsRight(this, mCurrencySpinner, UserManager.getInstance().getExchangeCurrencies());
        // A missing or blank extra selects the default currency; otherwise the spinner is moved to
        // the matching code.
        currencyCode = getIntent().getStringExtra(EXTRA_ID);
        if (AppUtils.isBlank(currencyCode)) {
            AppUtils.selectDefaultCurrency(mCurrencySpinner);
        } else {
            // The spinner must already hold its adapter, which the line above installs, or there
            // is nothing to search.
            selectCurrency(mCurrencySpinner, currencyCode);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the figures current when the user comes back from
        // another screen.
        loadLimitationDetail();
    }

    @OnItemSelected(R.id.spinner)
    public void onPriceReferenceSelect() {
        // Each selection change re-queries the detail for the newly chosen currency.
        loadLimitationDetail();
    }

    private void loadLimitationDetail() {
        // Spinner items are Currency objects from UserManager's exchange currencies, and
        // Currency.toString() yields the ISO code sent to the task. With nothing selected, no
        // request is made.
        Currency currency = (Currency) mCurrencySpinner.getSelectedItem();
        if (currency != null) {
            GetAmountLimitationDetailTask.execute(currency.toString(), new OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(int code, String message, Object o) {
                    showLimitationDetail(code, message, (GetAmountLimitationDetailTask.DetailDao)o);
                }

                public void showLimitationDetail(int code, String message,
                                                 GetAmountLimitationDetailTask.DetailDao result) {
                    // A failed code only toasts the server message and leaves the previous figures
                    // on screen. A success with a null result changes nothing.
                    if(Result.isFail(code)){
                        AppUtils.showToast(ImproveLimitationActivity.this,message);
                    }else if(result != null){
                        mTip.setText(result.getNextAmountDesc());
                        if(!AppUtils.isBlank(result.getNextInfo())){
                            mInfo.setVisibility(View.VISIBLE);
                            mInfo.setText(result.getNextInfo());
                        }else{
                            mInfo.setVisibility(View.GONE);
                        }

                        // The unit line always joins the BTC string resource, a slash and the
                        // result's period description, whatever currency the spinner shows.
                        mNumber.setText(result.getCurrentTotal());
                        mUnit.setText(getResources().getString(R.string.BTC) + "/" + result.getPeriodDesc());
                        mRemainingNum.setText(result.getCurrentRemaining());
                        mRemainingUnit.setText(R.string.BTC);
                        mRules.setText(result.getRules());
                        // The status number, turned into a string, is the item key for the button
                        // label in the amount-limits Wordbook category.
                        status = result.getNextValue();
                        mImprove.setText(UserManager.getInstance().getWord(Wordbook.CATEGORY_AMOUNTLIMITS, Wordbook.ITEM_AMOUNTLIMITS_STATUS, String.valueOf(status), ""));
                        if(status==0 || status==2){
                            mImprove.setClickable(true);
                            // Colours are theme attributes resolved to resource ids, so the button
                            // follows the active theme.
                            mImprove.setTextColor(getResources().getColor(AppUtils.resolveAttributeResourceId(ImproveLimitationActivity.this,R.attr.text_link)));
                        }else{
                            mImprove.setClickable(false);
                            mImprove.setTextColor(getResources().getColor(AppUtils.resolveAttributeResourceId(ImproveLimitationActivity.this,R.attr.text_secondary)));
                        }
                    }
                }
            },this);
        }
    }

    @OnClick(R.id.improve)
    public void improveClick() {
        // Applies for the currency currently in the spinner, which may differ from the one passed
        // in the intent.
        Currency currency = (Currency) mCurrencySpinner.getSelectedItem();
        if (currency != null) {
            GetImproveApplyTask.execute(currency.toString(), new OnTaskFinishedListener() {

                @Override
                public void onTaskFinished(int code, String message, Object o) {
                    handleImproveResult(code, message, (ResultDao)o);
                }

                public void handleImproveResult(int code, String message, ResultDao result) {
                    // The no-permission and need-video checks each offer a dialog leading to
                    // IdentityAuthenticationActivity. Neither returns, so the isFail check below
                    // is still evaluated for the same code.
                    if (Result.isNoPermission(code)) {
                        AppUtils.showConfirmDialog(ImproveLimitationActivity.this, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IdentityAuthenticationActivity.start(ImproveLimitationActivity.this);
                            }
                        });
                    }

                    if (Result.isNeedVideo(code)) {
                        AppUtils.showConfirmDialog(ImproveLimitationActivity.this, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IdentityAuthenticationActivity.start(ImproveLimitationActivity.this);
                            }
                        });
                    }

                    if(Result.isFail(code)){
                        AppUtils.showToast(ImproveLimitationActivity.this,message);
                    }else{
                        // Success re-fetches the detail so the new status, label and clickability
                        // appear.
                        loadLimitationDetail();
                    }
                }

            },this);
        }
    }

    /**
     * Walks the adapter from the last item to the first and selects the first Currency whose code
     * equals currencyCode; no match leaves the selection unchanged. For example, with items [USD,
     * EUR] and code EUR, index 1 is checked first and selected. Every item must be a Currency or
     * the cast throws.
     */
    public void selectCurrency(Spinner spinner,String currencyCode){
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            Currency c = (Currency)adapter.getItem(i);
            if(c.getCurrencyCode().equals(currencyCode)){
                spinner.setSelection(i,false);
                break;
            }
        }
    }

    /**
     * A null or blank code makes the opened screen fall back to the default currency.
     */
    public static void start(Context context, String currencyCode) {
        Intent intent = new Intent(context, ImproveLimitationActivity.class);
        intent.putExtra(EXTRA_ID, currencyCode);
        context.startActivity(intent);
    }
}
