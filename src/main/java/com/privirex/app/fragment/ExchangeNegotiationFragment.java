/*
 * Lists the exchange requirements for one currency on one side and lets a logged-in user apply to
 * publish a new one. Arguments from newInstance fix the trade type, which becomes the side code
 * sent with each list request. The parent ExchangeFragment can change the currency later through
 * onCurrencySelected, which reloads. loadData clears the adapter, fetches requirements
 * asynchronously and asks the parent to reload its main data for the same currency, while item
 * taps open the detail of the tapped requirement. The create button checks login and the security
 * password before preparing the buy/sell apply dialog, whose choice goes to applyRequirement and,
 * on success, to ReleaseRequirementActivity.
 */
package com.privirex.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.ExchangeRequirementDetailActivity;
import com.privirex.app.R;
import com.privirex.app.ReleaseRequirementActivity;
import com.privirex.app.SetupSecurityQuestionsActivity;
import com.privirex.app.UserManager;
import com.privirex.app.customview.ExchangeRequirementsAdapter;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.CustomerServiceTask;
import com.privirex.app.protocol.privirex.ExchangeApplyRequirementTask;
import com.privirex.app.protocol.privirex.ExchangeGetRequirementsTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.PrivirexIcon;
import com.joanzapata.iconify.widget.IconButton;

import java.util.Currency;

public class ExchangeNegotiationFragment extends BaseRefreshFragment implements ExchangeFragment.OnCurrencySelectedListener {

    public static String currencyArgKey = "CURRENCY";
    public static String tradeTypeArgKey = "ARG_TRADE_TYPE";

    @Bind(R.id.list) ListView mList;
    @Bind(R.id.create) IconButton mCreate;

    private ExchangeRequirementsAdapter adapter;
    private ExchangeGetRequirementsTask.RequirementsList requirements;
    /**
     * Code sent with the apply request: 0 for buy and 1 for sell. It stays -1 until
     * applyRequirement first runs with one of those types.
     */
    private int applyType  = -1;
    private TradeType tradeType = TradeType.UNKNOWN;
    /**
     * Side filter for the list request: 1 for buy, 0 for sell, and -1 when the trade type is
     * neither. This is the opposite mapping from applyType.
     */
    private int sideCode = -1;
    /**
     * Name of the last chosen trade type, read when the apply request succeeds.
     */
    private String  tradeTypeName;
    private Currency currency;

    @Override
    protected int[] getSwipeableChildIds() {
        return new int[] { R.id.list };
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks before the first response are ignored. The position indexes the same list the
            // adapter was given, and a blank id skips navigation.
            if(requirements!=null){
                String requirementId = ((ExchangeGetRequirementsTask.RequirementItem) requirements.getmRequirements().get(position)).getRequirementId();
                if(!AppUtils.isBlank(requirementId)){
                    // The id must be a decimal integer string, or parseInt throws
                    // NumberFormatException.
                    ExchangeRequirementDetailActivity.start(getActivity(),Integer.parseInt(requirementId));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            // A missing trade type argument reads as 0 from the Bundle, which is passed to
            // TradeType.fromCode as is.
            tradeType =  TradeType.fromCode(getArguments().getInt(tradeTypeArgKey));
            currency = (Currency) getArguments().getSerializable(currencyArgKey);
            if(tradeType.equals(TradeType.BUY)){
                sideCode = 1;
            }else if(tradeType.equals(TradeType.SELL)){
                sideCode = 0;
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView =inflater.inflate(R.layout.fragment_exchange_negotiation_list, container, false);
        ButterKnife.bind(this, contentView);
        adapter = new ExchangeRequirementsAdapter(getActivity());
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(itemClickListener);
        AppUtils.setIconPrefix(mCreate, PrivirexIcon.bk_circle_add);
        return contentView;
    }

    @Override
    protected void loadData() {
        // Without a currency there is nothing to request, so only the refresh indicator is
        // stopped.
        if(currency == null) {
            stopRefreshing();
        } else {
            // Empties the old list in place and pushes it to the adapter, so stale rows disappear
            // while the request runs.
            if(requirements!=null&&requirements.getmRequirements().size()>0){
                requirements.getmRequirements().clear();
                adapter.setRequirements(requirements, currency.toString());
            }
            ExchangeGetRequirementsTask.execute(currency.toString(), 0, sideCode, new OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(int code, String msg, Object data) {
                    handleRequirements(code, msg, (ExchangeGetRequirementsTask.RequirementsList) data);
                }
                public void handleRequirements(int code, String msg, ExchangeGetRequirementsTask.RequirementsList requirementsList) {
                    // The response can arrive after the fragment was detached; it is then dropped,
                    // since getActivity would be null.
                    if (isAdded()) {
                        // On failure the message is shown, but the list passed back is still
                        // stored and handed to the adapter.
                        if (Result.isFail(code)) {
                            AppUtils.showToast(getActivity(), msg);
                        }
                        requirements = requirementsList;
                        adapter.setRequirements(requirementsList,currency.toString());
                        stopRefreshing();

                    }
                }
            }, getActivity());
            ((ExchangeFragment) getParentFragment()).loadExchangeMain(currency);
        }
    }

    /**
     * Builds the apply dialog from R.layout.dialog_exchange_apply_requirement, 282 dp wide and
     * cancelable by an outside tap. Each of its two buttons applies for the current currency on
     * its side, if one is set, and then dismisses the dialog.
     */
    private void refresh(){
        final Dialog dialog = AppUtils.createDialogView(getActivity(), R.layout.dialog_exchange_apply_requirement);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(AppUtils.dpToPx(282), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.findViewById(R.id.buy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currency != null) {
                    applyRequirement(currency.toString(), TradeType.BUY);
                }
                AppUtils.dismissDialog(dialog);
            }
        });
        dialog.findViewById(R.id.sell_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currency !=null) {
                    applyRequirement(currency.toString(), TradeType.SELL);
                }
                AppUtils.dismissDialog(dialog);
            }
        });

    }

    @OnClick(R.id.create)
    public void onCreateClicked(){
        // The checks run in order, login first and then the security password. A user without the
        // password is sent to set up security questions instead of applying.
        if (!UserManager.getInstance().isLoggedIn()) {
            AppUtils.showLoginRequiredDialog(getActivity());
        } else if (!UserManager.getInstance().isSecurityPasswordSetted()) {
            AppUtils.showToast(getActivity(), R.string.msg_must_set_security_password);
            SetupSecurityQuestionsActivity.start(getActivity());
        } else {
            ExchangeNegotiationFragment.this.refresh();
        }
    }

    /**
     * Stores the currency as a serializable and the trade type as its int code; onCreate reads
     * them back under the same keys.
     */
    public static ExchangeNegotiationFragment newInstance(TradeType tradeType, Currency currency) {
        ExchangeNegotiationFragment fragment = new ExchangeNegotiationFragment();
        Bundle args = new Bundle();
        args.putSerializable(currencyArgKey, currency);
        args.putInt(tradeTypeArgKey, tradeType.getCode());
        fragment.setArguments(args);
        return fragment;
    }

    public ExchangeNegotiationFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onCurrencySelected(Currency currency) {
        // Reloads only when the selected currency differs from the current one, or when none is
        // set yet.
        if(this.currency == null || !this.currency.equals(currency)) {
            this.currency = currency;
            loadData();
        }
    }

    /**
     * 申请某个交易对发布需求资格
     *
     * @param currencyCode 币种
     * @param type 交易类型
     */
    public void applyRequirement(final String currencyCode, final TradeType type) {
        // For a type other than BUY or SELL, applyType and tradeTypeName keep their previous
        // values.
        if(type.equals(TradeType.BUY)){
            applyType = 0;
            tradeTypeName = TradeType.BUY.toString();
        }else if(type.equals(TradeType.SELL)){
            applyType = 1;
            tradeTypeName = TradeType.SELL.toString();
        }
        ExchangeApplyRequirementTask.execute(currencyCode, applyType, new OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(int code, String msg, Object data) {
                handleApplyResult(code, msg, (ExchangeApplyRequirementTask.ExchangeApplyRequirementDao) data);
            }

            public void handleApplyResult(int code, String msg, ExchangeApplyRequirementTask.ExchangeApplyRequirementDao result) {
                if (isAdded()) {
                    // No-permission is tested before the general failure check, so that case opens
                    // customer service for verification as well as showing the message.
                    if(Result.isNoPermission(code)){
                        AppUtils.showToast(getActivity(), msg);
                        AppUtils.startCustomerService(getActivity(), CustomerServiceTask.PURPOSE_EXCHANGE_NEDD_KYC_VERIFY, null);
                    } else if (Result.isFail(code)) {
                        AppUtils.showToast(getActivity(), msg);
                    } else {
                        // The minimum from the result is passed as a string and, with
                        // tradeTypeName and the currency code, seeds the release form.
                        ReleaseRequirementActivity.launch(getActivity(),tradeTypeName,currencyCode,null,String.valueOf(result.getMin()));

                    }
                }
            }
        }, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view each time the fragment resumes.
        AnalyticsTracker.sendScreenView(AnalyticsTracker.negotiation);
    }
}
