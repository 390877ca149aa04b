/*
 * Loads one requirement by the int id from the intent and redraws it on every resume. showDetail
 * uses which parts of the response are present to decide whether the owner controls, the chat
 * button or the customer trade box appear. The loaded detail field is shared by all handlers, and
 * those that read it check it for null first. Customer rows are rebuilt as maps that carry the raw
 * customer object under "obj" for the click handler. Closing goes through SecurityPasswordDialog
 * and returns in onActivityResult; trading and adding customers run a task first and open another
 * screen on success, and removing a customer reloads.
 */
package com.privirex.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privirex.app.dialog.SecurityPasswordDialog;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ChatRequestTask;
import com.privirex.app.protocol.privirex.ExchangeCloseRequirementTask;
import com.privirex.app.protocol.privirex.ExchangeGetRequirementDetailTask;
import com.privirex.app.protocol.privirex.ExchangeRemovePermissionTask;
import com.privirex.app.protocol.privirex.ExchangeRequirementAddPermissionApplyTask;
import com.privirex.app.protocol.privirex.ExchangeRequirementBuySellTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail of one buy or sell requirement of the negotiation market (ExchangeGetRequirementDetailTask).
 * The owner of the requirement can modify it (ReleaseRequirementActivity with the current values),
 * close it (security password, ExchangeCloseRequirementTask), authorise customers
 * (ExchangeRequirementAddPermissionActivity) and revoke them; anyone else can chat with its creator,
 * and a customer the owner authorised can trade against it at the granted price
 * (ExchangeRequirementBuySellTask), which opens the new order.
 */
public class ExchangeRequirementDetailActivity extends BaseActivity {
    /**
     * Extra key written by start and read in onCreate.
     */
    private static final String EXTRA_ID = "id";
    /**
     * Request code of the password dialog opened by the close button; onActivityResult matches on
     * it before closing the requirement.
     */
    private static final int REQUEST_CLOSE_PASSWORD = 1;

    /**
     * Status of a requirement that is no longer valid, as in ExchangeRequirementsAdapter.
     */
    private static final int STATUS_INVALID = 2;

    /**
     * Amount type of a trade given in coin, as ExchangeTraderDetailActivity sends it.
     */
    private static final int AMOUNT_TYPE_COIN = 0;

    private TextView mTradeType;
    private TextView mPrice;
    private TextView mPriceType;
    private TextView mAmount;
    private TextView mRemainingTime;
    private TextView mCreator;
    private TextView mRemarks;
    private TextView mWarning;
    private View mOwnerLayout;
    private Button mChat;
    private View mCustomerLayout;
    private EditText mTradeAmount;
    private Button mTrade;

    /**
     * Id from the intent, or 0 if the extra is missing, because that is the getIntExtra default
     * used here.
     */
    private int requirementId;
    /**
     * Null until the first successful load, and replaced on each later one; the click handlers
     * check it before use.
     */
    private ExchangeGetRequirementDetailTask.RequirementDetailResultDao detail;

    /**
     * Backing list of customerAdapter. Each map has "name" and "price" for display and "obj" for
     * the click handler, and the list is refilled in place because the adapter holds this exact
     * reference.
     */
    private List<Map<String, Object>> customers = new ArrayList<>();
    private SimpleAdapter customerAdapter;

    public static void start(Context context, int id) {
        Intent intent = new Intent(context, ExchangeRequirementDetailActivity.class);
        intent.putExtra(EXTRA_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_requirement_detail);
        AppUtils.setupToolbar(this, R.string.title_activity_exchange_requirement_detail, true);

        requirementId = getIntent().getIntExtra(EXTRA_ID, 0);

        mTradeType = (TextView) findViewById(R.id.trade_type);
        mPrice = (TextView) findViewById(R.id.price);
        mPriceType = (TextView) findViewById(R.id.price_type);
        mAmount = (TextView) findViewById(R.id.amount);
        mRemainingTime = (TextView) findViewById(R.id.remaining_time);
        mCreator = (TextView) findViewById(R.id.creator);
        mRemarks = (TextView) findViewById(R.id.remarks);
        mWarning = (TextView) findViewById(R.id.warning);
        mOwnerLayout = findViewById(R.id.owner_layout);
        mChat = (Button) findViewById(R.id.chat);
        mCustomerLayout = findViewById(R.id.customer_layout);
        mTradeAmount = (EditText) findViewById(R.id.trade_amount);
        mTrade = (Button) findViewById(R.id.trade);
        mTrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTradeClick();
            }
        });

        // Only the "name" and "price" keys are bound to views; the "obj" entry is carried but not
        // displayed.
        customerAdapter = new SimpleAdapter(this, customers, R.layout.list_item_requirement_granted_customer,
                new String[]{"name", "price"},
                new int[]{R.id.name, R.id.price});
        ListView customerList = (ListView) findViewById(R.id.customers);
        customerList.setAdapter(customerAdapter);
        customerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes customers directly because the list has no header view; a
                // tap asks for confirmation before anything is revoked.
                removeCustomer((ExchangeGetRequirementDetailTask.RequirementDetailResultDao.CustomersDao) customers.get(position).get("obj"));
            }
        });

        mChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail != null) {
                    // Starts a chat with the requirement's creator about this requirement; the
                    // button is shown only to users who are not the owner.
                    AppUtils.startChat(ExchangeRequirementDetailActivity.this, ChatRequestTask.PURPOSE_EXCHANGE_DEMANDER_CHAT,
                            detail.getUserId(), detail.getRequirementId());
                }
            }
        });
        findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModifyClick();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered password comes back in onActivityResult under
                // REQUEST_CLOSE_PASSWORD.
                SecurityPasswordDialog.start(ExchangeRequirementDetailActivity.this, REQUEST_CLOSE_PASSWORD, R.string.security_password_dialog_title);
            }
        });
        findViewById(R.id.add_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddCustomerClick();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a modification or new customer shows on return.
        loadDetail();
    }

    private void loadDetail() {
        // Loaded on every resume, so the result also reflects changes made in the screens this
        // activity opens.
        ExchangeGetRequirementDetailTask.execute(requirementId, new OnTaskFinishedListener<ExchangeGetRequirementDetailTask.RequirementDetailResultDao>() {
            @Override
            public void onTaskFinished(int code, String message, ExchangeGetRequirementDetailTask.RequirementDetailResultDao result) {
                // A response arriving while the activity is finishing is ignored, so no views are
                // updated.
                if (isFinishing()) {
                    return;
                }
                if (Result.isFail(code)) {
                    AppUtils.showToast(ExchangeRequirementDetailActivity.this, message);
                } else {
                    // The field is set before showDetail runs, because showDetail and every click
                    // handler read it.
                    detail = result;
                    showDetail();
                }
            }
        }, this);
    }

    private void showDetail() {
        // buySell 0 is labelled buy and any other value sell, the same test that onModifyClick
        // uses.
        mTradeType.setText(detail.getBuySell() == 0 ? R.string.trade_type_label_buy : R.string.trade_type_label_sell);
        // An authorised customer sees the price granted to them instead of the listed one.
        String price = AppUtils.isBlank(detail.getCustomerPrice()) ? detail.getPriceValue() : detail.getCustomerPrice();
        // For example, a listed price of "7.0" with a granted customer price of "6.5" shows "6.5"
        // followed by the currency.
        mPrice.setText(price + " " + detail.getCurrency());
        // priceType 0 is shown as fixed price and any other value as negotiable.
        mPriceType.setText(detail.getPriceType() == 0 ? R.string.fixed_price : R.string.negotiate_price);
        // Shown as minimum~available, as in the requirement list.
        mAmount.setText(detail.geAmountMin() + "~" + detail.getAmountAvailable());
        // An invalid requirement shows a status text in place of the countdown.
        if (detail.getStatus() == STATUS_INVALID) {
            mRemainingTime.setText(R.string.requirement_status_invalid);
        } else {
            // The divisions treat the value as seconds: for 5430, 5430 / 3600 = 1 hour and 5430 /
            // 60 = 90, 90 % 60 = 30 minutes, giving "01:30". Leftover seconds are dropped, and
            // hours above 99 print with more digits because "00" only sets a minimum width.
            long remaining = detail.getRemainingTime();
            DecimalFormat df = new DecimalFormat("00");
            mRemainingTime.setText(df.format(remaining / 3600) + ":" + df.format(remaining / 60 % 60));
        }
        // Shown as the name followed by the user id in parentheses.
        mCreator.setText(detail.getUserName() + " (" + detail.getUserId() + ")");
        mRemarks.setText(AppUtils.nullToEmpty(detail.getRemarks()));
        // The warning row is hidden when the text is null or blank, and shown again if a later
        // reload brings one.
        if (AppUtils.isBlank(detail.getWarning())) {
            mWarning.setVisibility(View.GONE);
        } else {
            mWarning.setVisibility(View.VISIBLE);
            mWarning.setText(detail.getWarning());
        }

        // The owner part of the response is present only for the requirement's own creator.
        boolean isOwner = detail.owner != null;
        // The owner gets the management controls and no chat button, since the chat would be with
        // themselves.
        mOwnerLayout.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        mChat.setVisibility(isOwner ? View.GONE : View.VISIBLE);
        // The customer part is present only for a user the owner has authorised.
        mCustomerLayout.setVisibility(!isOwner && detail.customer != null ? View.VISIBLE : View.GONE);
        // The customer takes the other side of the requirement.
        mTrade.setText(TradeType.opposite(TradeType.fromIndex(detail.getBuySell())) == TradeType.BUY ? R.string.buy : R.string.sell);

        // Cleared on every redraw so a reload after removing or adding a customer does not
        // duplicate rows.
        customers.clear();
        List<ExchangeGetRequirementDetailTask.RequirementDetailResultDao.CustomersDao> list = detail.getCustomers();
        // A missing customer list leaves the list empty.
        if (list != null) {
            for (ExchangeGetRequirementDetailTask.RequirementDetailResultDao.CustomersDao customer : list) {
                Map<String, Object> map = new HashMap<>();
                // A customer without user data gets an empty name but stays in the list, so it can
                // still be tapped and removed.
                map.put("name", customer.user == null ? "" : customer.user.name + " (" + customer.user.id + ")");
                map.put("price", customer.getCustomersPrice());
                map.put("obj", customer);
                customers.add(map);
            }
        }
        // Needed because the adapter's list was changed in place.
        customerAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the release screen prefilled with the current values; it then modifies this
     * requirement instead of adding a new one.
     */
    private void onModifyClick() {
        // Before the first load there is nothing to prefill, so the click does nothing.
        if (detail == null) {
            return;
        }
        // Carries the editable values; the trade type, currency and requirement id go as separate
        // extras.
        ExchangeGetRequirementDetailTask.RequirementTransmitDao transmitDao = new ExchangeGetRequirementDetailTask.RequirementTransmitDao(
                detail.getPriceValue(), detail.getPriceType(), detail.geAmountMin(), detail.getAmountAvailable(),
                detail.getRemainingTime(), detail.getRemarks());
        Intent intent = new Intent(this, ReleaseRequirementActivity.class);
        // Mapped with the same buySell 0 test used for the label in showDetail.
        intent.putExtra(ReleaseRequirementActivity.EXTRA_TRADE_TYPE,
                detail.getBuySell() == 0 ? ReleaseRequirementActivity.BUY_TRADE_TYPE : ReleaseRequirementActivity.SELL_TRADE_TYPE);
        intent.putExtra(ReleaseRequirementActivity.EXTRA_CURRENCY, detail.getCurrency());
        intent.putExtra(ReleaseRequirementActivity.EXTRA_REQUEST_ID, detail.getRequirementId());
        intent.putExtra(ReleaseRequirementActivity.EXTRA_REQUIREMENT_DAO, transmitDao);
        startActivity(intent);
    }

    /**
     * Trades the entered coin amount against this requirement and opens the resulting order.
     */
    private void onTradeClick() {
        if (detail == null) {
            return;
        }
        // Surrounding spaces are trimmed before the blank check, and the amount is sent as text
        // without further parsing.
        String amount = mTradeAmount.getText().toString().trim();
        if (AppUtils.isBlank(amount)) {
            AppUtils.showToast(this, R.string.exchange_amount_can_not_none);
            return;
        }
        // The request takes the opposite side of the requirement's own side, the same side shown
        // on the button label.
        ExchangeRequirementBuySellTask.execute(TradeType.opposite(TradeType.fromIndex(detail.getBuySell())), AMOUNT_TYPE_COIN, amount,
                detail.getRequirementId(), new OnTaskFinishedListener<ExchangeRequirementBuySellTask.ExchangeRequirementBuySellResult>() {
                    @Override
                    public void onTaskFinished(int code, String message, ExchangeRequirementBuySellTask.ExchangeRequirementBuySellResult result) {
                        if (Result.isFail(code)) {
                            AppUtils.showToast(ExchangeRequirementDetailActivity.this, message);
                        } else {
                            // The new order opens on top of this screen, which stays open
                            // underneath.
                            ExchangeOrderDetailActivity.launch(ExchangeRequirementDetailActivity.this, result.getOrderId());
                        }
                    }
                }, this);
    }

    /**
     * Fetches the potential customers first and only opens the grant screen if that succeeds. New
     * grants appear when this screen resumes and reloads.
     */
    private void onAddCustomerClick() {
        if (detail == null) {
            return;
        }
        ExchangeRequirementAddPermissionApplyTask.execute(requirementId,
                new OnTaskFinishedListener<ExchangeRequirementAddPermissionApplyTask.RequirementAddPermissionResultList>() {
                    @Override
                    public void onTaskFinished(int code, String message, ExchangeRequirementAddPermissionApplyTask.RequirementAddPermissionResultList result) {
                        if (Result.isFail(code)) {
                            AppUtils.showToast(ExchangeRequirementDetailActivity.this, message);
                        } else {
                            ExchangeRequirementAddPermissionActivity.start(ExchangeRequirementDetailActivity.this,
                                    result.getPotentialCustomers(), detail.getRequirementId(), detail.getCurrency(), detail.getPriceValue());
                        }
                    }
                }, this);
    }

    /**
     * Removal happens only after the user confirms the dialog.
     */
    private void removeCustomer(final ExchangeGetRequirementDetailTask.RequirementDetailResultDao.CustomersDao customer) {
        AppUtils.showConfirmDialog(this, R.string.msg_requirement_remove_customer, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The customer id arrives as text and is parsed to an int for the removal task.
                ExchangeRemovePermissionTask.execute(Integer.parseInt(customer.getCustomersId()), new OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(int code, String message, Object result) {
                        if (Result.isFail(code)) {
                            AppUtils.showToast(ExchangeRequirementDetailActivity.this, message);
                        } else {
                            // Reloads so the revoked customer's row disappears.
                            loadDetail();
                        }
                    }
                }, ExchangeRequirementDetailActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog, missing data, or a detail that has not loaded yet leaves the
        // requirement unchanged.
        if (requestCode == REQUEST_CLOSE_PASSWORD && resultCode == RESULT_OK && data != null && detail != null) {
            // The password entered in the dialog is read from its "password" extra and sent with
            // the requirement id.
            ExchangeCloseRequirementTask.execute(detail.getRequirementId(), data.getStringExtra("password"), new OnTaskFinishedListener<Void>() {
                @Override
                public void onTaskFinished(int code, String message, Void result) {
                    if (Result.isFail(code)) {
                        AppUtils.showToast(ExchangeRequirementDetailActivity.this, message);
                    } else {
                        AppUtils.showToast(ExchangeRequirementDetailActivity.this, R.string.msg_success);
                        // A closed requirement has nothing left to show, so the screen returns to
                        // the previous one.
                        finish();
                    }
                }
            }, this);
        }
    }
}
