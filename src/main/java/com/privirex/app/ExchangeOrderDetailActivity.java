/*
 * Shows one exchange order, named by the "id" intent extra, and lets the buyer or seller act on
 * it. Each onResume fetches the order through ExchangeOrderDetailTask, stores it in orderDetail
 * and redraws prices, peer info, the payment-method spinner, the history rows and the action group
 * that fits the phase and the user's side. Cancel, paid and release go through a confirm dialog, a
 * security-password check and SecurityPasswordDialog. The password comes back in onActivityResult,
 * where the request code picks the server task, and a successful task reloads the order. Handlers
 * that read orderDetail check it for null because they can run before the first load returns.
 */
package com.privirex.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.privirex.app.customview.RedDotButton;
import com.privirex.app.customview.RedDotIconTextView;
import com.privirex.app.dialog.SecurityPasswordDialog;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ChatRequestTask;
import com.privirex.app.protocol.privirex.ExchangeApplyArbitrationTask;
import com.privirex.app.protocol.privirex.ExchangeCancelOrderTask;
import com.privirex.app.protocol.privirex.ExchangeOrderDetailTask;
import com.privirex.app.protocol.privirex.ExchangePaidOrderTask;
import com.privirex.app.protocol.privirex.ExchangeReleaseOrderTask;
import com.privirex.app.protocol.privirex.ExchangeUrgeToReleaseTask;
import com.privirex.app.protocol.privirex.common.model.ExchangeOrderPhase;
import com.privirex.app.protocol.privirex.common.model.PaymentMethod;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.PrivirexIcon;
import com.privirex.app.util.UiThread;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;

public class ExchangeOrderDetailActivity extends BaseActivity {
    @Bind(R.id.price)
    IconTextView mPrice;
    @Bind(R.id.amount)
    IconTextView mAmount;
    @Bind(R.id.total)
    IconTextView mTotal;
    @Bind(R.id.expired_time)
    TextView mExpiredTime;
    @Bind(R.id.peer_name)
    TextView mPeerName;
    @Bind(R.id.peer_id)
    TextView mPeerId;
    @Bind(R.id.comment)
    RedDotIconTextView mComment;
    @Bind(R.id.telephone)
    IconTextView mTelephone;
    @Bind(R.id.rate_number)
    TextView mRateNumber;
    @Bind(R.id.ad)
    TextView mAd;
    @Bind(R.id.payment_methods)
    Spinner mPaymentMethods;
    @Bind(R.id.payment_desc)
    TextView mPaymentDesc;
    @Bind(R.id.buyer_unpaid_group)
    LinearLayout mBuyerUnpaidGroup;
    @Bind(R.id.seller_unpaid_group)
    LinearLayout mSellerUnpaidGroup;
    @Bind(R.id.buyer_unreleased_group)
    LinearLayout mBuyerUnreleasedGroup;
    @Bind(R.id.seller_unreleased_group)
    LinearLayout mSellerUnreleasedGroup;
    @Bind(R.id.finished_group)
    LinearLayout mFinishedGroup;
    @Bind(R.id.arbitrating_group)
    LinearLayout mArbitratingGroup;
    @Bind(R.id.payment_remark_hint)
    TextView mRemarkHint;
    @Bind(R.id.fee)
    IconTextView mFee;
    @Bind(R.id.peer_title)
    TextView mPeerTitle;
    @Bind(R.id.vip_flag)
    IconTextView mVipFlag;
    @Bind(R.id.fee_layout)
    LinearLayout mFeeLayout;
    @Bind(R.id.view_arbitrate)
    RedDotButton mViewArbitrate;
    @Bind(R.id.order_count)
    TextView mOrderCount;
    @Bind(R.id.copy)
    Button mCopy;
    @Bind(R.id.total_balance)
    TextView mTotalBalance;
    @Bind(R.id.copy_total)
    Button mCopyTotal;
    @Bind(R.id.remark)
    TextView mRemark;
    @Bind(R.id.copy_remark)
    Button mCopyRemark;
    @Bind(R.id.history)
    LinearLayout mHistory;
    @Bind(R.id.status)
    TextView mStatus;
    @Bind(R.id.open_link)
    Button mOpenLink;

    /**
     * Request codes passed to SecurityPasswordDialog.start and matched in onActivityResult. Both
     * cancel buttons use REQUEST_CANCEL_ORDER, so they run the same cancel task.
     */
    private static int REQUEST_CANCEL_ORDER = 1;
    private static int REQUEST_PAID_ORDER = 2;
    private static int REQUEST_RELEASE_ORDER = 3;

    /**
     * Read from the intent in onCreate and sent with every server task and screen launch below.
     */
    private String orderId;
    /**
     * Null until the first successful load; replaced on each successful reload and left as it was
     * when a load fails.
     */
    private ExchangeOrderDetailTask.ExchangeOrderDetail orderDetail;
    /**
     * Set in onPaidClick just before the password dialog opens and read back in onActivityResult.
     * It is reset there, so a paid result arriving without a fresh onPaidClick is dropped.
     */
    String pendingPaymentId;
    /**
     * Last item chosen in the spinner, kept across reloads so populatePaymentMethods can reselect
     * the same method by id.
     */
    private PaymentMethod selectedPaymentMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_order_detail);
        // Binding has to follow setContentView because the binder looks up views in the inflated
        // layout.
        ButterKnife.bind(this);

        // The key "id" must match the one written by launch.
        orderId = getIntent().getStringExtra("id");

        AppUtils.setupToolbar(this, R.string.title_activity_exchange_order_detail, true);

        AppUtils.setIconDescription(mComment, PrivirexIcon.bk_comment_circle, getString(R.string.exchange_message));
        AppUtils.setIconDescription(mTelephone, PrivirexIcon.bk_telephone_circle, getString(R.string.telephone));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads each time the screen returns, for example after the payment editor or rate
        // screens, so the phase and actions shown match the server.
        loadOrderDetail();
    }

    /**
     * Fetches the order and, on success, rewrites every view from the result. On failure it only
     * shows the server message and keeps the previous orderDetail and view contents.
     */
    private void loadOrderDetail() {
        ExchangeOrderDetailTask.execute(orderId, new OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(int resultCode, String msg, Object data) {
                if (Result.isFail(resultCode)) {
                    AppUtils.showToast(ExchangeOrderDetailActivity.this, msg);
                } else {
                    orderDetail = ((ExchangeOrderDetailTask.ExchangeOrderDetail) data);

                    // Price and total are prefixed with the order currency's symbol, while amount
                    // and fee are suffixed with the BTC icon tag text, which the IconTextView
                    // renders as an icon.
                    mPrice.setText(orderDetail.getCurrency().getSymbol() + orderDetail.getUnitPrice());
                    mAmount.setText(orderDetail.getAmount() + " " + Currency2.BTC.getIcon().getTagText());
                    mTotal.setText(orderDetail.getCurrency().getSymbol() + orderDetail.getTotal());
                    mStatus.setText(orderDetail.getStatus());

                    // mVipFlag's visibility is set only when the peer is a trader; otherwise only
                    // the title text changes.
                    if (orderDetail.isPeerTrader()) {
                        mPeerTitle.setText(R.string.exchange_certificate_trader);
                        if (orderDetail.isPeerVipTrader()) {
                            mVipFlag.setVisibility(View.VISIBLE);
                        } else {
                            mVipFlag.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        mPeerTitle.setText(R.string.exchange_peer_info);
                    }

                    mPeerName.setText(orderDetail.getPeerName());
                    mPeerId.setText("(" + orderDetail.getPeerId() + ")");

                    // INVISIBLE rather than GONE keeps the space of the rating and order count, so
                    // the peer row does not shift when rating is unavailable.
                    if (!orderDetail.isPeerRatingAvailable()) {
                        mRateNumber.setVisibility(View.INVISIBLE);
                        mOrderCount.setVisibility(View.INVISIBLE);
                    } else {
                        mRateNumber.setVisibility(View.VISIBLE);
                        mOrderCount.setVisibility(View.VISIBLE);
                        mRateNumber.setText(AmountFormatter.formatOneDecimal(orderDetail.getPeerRate()));
                        mOrderCount.setText(String.format(getString(R.string.exchange_seller_order_count), orderDetail.getPeerOrderCount()));
                    }

                    // Tags carry the data the click handlers need; onTelephoneClick builds its
                    // dial URI from mTelephone's tag.
                    mComment.setTag(orderDetail.getId());
                    mTelephone.setTag(orderDetail.getPeerTelephone());

                    updateExpiredTime(orderDetail);

                    // The ad line is collapsed with GONE when its text is blank, so it takes no
                    // space.
                    if (AppUtils.isBlank(orderDetail.getAdText())) {
                        mAd.setVisibility(View.GONE);
                    } else {
                        mAd.setText(orderDetail.getAdText());
                        mAd.setVisibility(View.VISIBLE);
                    }

                    // Prefills the total line; onPaymentSelected later clears it for the "-1"
                    // entry or rewrites it for a real method.
                    mTotalBalance.setText(String.format(getString(R.string.fmt_exchange_total), orderDetail.getTotal()));

                    // Picks among three cases. An unpaid buyer gets an editable spinner plus the
                    // copy-total and remark controls. An unpaid seller gets an editable spinner
                    // without copy or remark controls. Every other phase, or a user who is neither
                    // side, sees the saved method in a disabled spinner. mCopy is not shown in the
                    // buyer case; onPaymentSelected shows it once a real method is chosen.
                    if (orderDetail.getPhase().equals(ExchangeOrderPhase.UNPAID) && orderDetail.userIsBuyer()) {
                        mPaymentMethods.setEnabled(true);
                        mTotalBalance.setVisibility(View.VISIBLE);
                        mCopyTotal.setVisibility(View.VISIBLE);
                        mRemarkHint.setVisibility(View.VISIBLE);
                        mRemark.setVisibility(View.VISIBLE);
                        mCopyRemark.setVisibility(View.VISIBLE);
                        populatePaymentMethods(orderDetail);
                    } else if (orderDetail.getPhase().equals(ExchangeOrderPhase.UNPAID) && orderDetail.userIsSeller()) {
                        populatePaymentMethods(orderDetail);
                        mPaymentMethods.setEnabled(true);
                        mTotalBalance.setVisibility(View.VISIBLE);
                        mRemarkHint.setVisibility(View.INVISIBLE);
                        mRemark.setVisibility(View.INVISIBLE);
                        mCopy.setVisibility(View.INVISIBLE);
                        mCopyTotal.setVisibility(View.INVISIBLE);
                        mCopyRemark.setVisibility(View.INVISIBLE);
                    } else {
                        // Read-only path: the server list is shown without placeholder entries,
                        // with the stored choice selected.
                        selectSavedPaymentMethod(orderDetail);
                        mPaymentMethods.setEnabled(false);
                        mRemarkHint.setVisibility(View.INVISIBLE);
                        mRemark.setVisibility(View.INVISIBLE);
                        mCopyRemark.setVisibility(View.INVISIBLE);
                    }

                    // The whole fee row is removed with GONE when the order has no fee.
                    if (AppUtils.isBlank(orderDetail.getFee())) {
                        mFeeLayout.setVisibility(View.GONE);
                    } else {
                        mFeeLayout.setVisibility(View.VISIBLE);
                        mFee.setText(orderDetail.getFee() + " " + Currency2.BTC.getIcon().getTagText());
                    }

                    // Turns the red dot on the view-arbitration button on when at least one
                    // arbitration message exists.
                    mViewArbitrate.setTipOn(orderDetail.getArbitrationMessageCount() > 0);

                    // Cleared first so a reload replaces the rows instead of appending a second
                    // copy of the history.
                    mHistory.removeAllViews();

                    TextView id = new TextView(ExchangeOrderDetailActivity.this);
                    id.setTextAppearance(ExchangeOrderDetailActivity.this, R.style.textSmall_note);
                    id.setText(String.format(getString(R.string.exchange_order_id), orderDetail.getId()));
                    // Height 0 with weight 1.0 makes every row share the container's height
                    // equally; history rows also get a 6 dp top margin.
                    LinearLayout.LayoutParams idLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
                    id.setLayoutParams(idLayoutParams);
                    mHistory.addView(id);

                    for (ExchangeOrderDetailTask.ExchangeOrderDetail.History h : orderDetail.getHistory()) {
                        TextView v = new TextView(ExchangeOrderDetailActivity.this);
                        v.setTextAppearance(ExchangeOrderDetailActivity.this, R.style.textSmall_note);
                        // Each history entry becomes one row of the form "desc: time", listed in
                        // the order getHistory returns them.
                        v.setText(h.getDesc() + ": " + h.getTime());

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
                        layoutParams.setMargins(0, AppUtils.dpToPx(6), 0, 0);
                        v.setLayoutParams(layoutParams);

                        mHistory.addView(v);
                    }

                    // Runs last so the action group reflects the phase of the detail just loaded.
                    updateGroupVisibility(orderDetail);
                }
            }
        }, this);
    }

    /**
     * A deadline is shown only to the party who must act: the buyer's payment deadline while
     * UNPAID, the seller's release deadline while UNRELEASED. formatRemainingTime returning null
     * switches to the matching expired message. The text is set only here, so it changes only when
     * the order is reloaded.
     */
    private void updateExpiredTime(ExchangeOrderDetailTask.ExchangeOrderDetail orderDetail) {
        if (orderDetail.getPhase() == ExchangeOrderPhase.UNPAID          && orderDetail.userIsBuyer()) {
            mExpiredTime.setVisibility(View.VISIBLE);
            String remainingTime = AppUtils.formatRemainingTime(orderDetail.getPayExpiredDate());

            if (remainingTime == null) {
                mExpiredTime.setText(R.string.exchange_order_paid_expired);
            } else {
                mExpiredTime.setText(String.format(getString(R.string.exchange_order_expired_data), remainingTime));
            }
        } else if (orderDetail.getPhase() == ExchangeOrderPhase.UNRELEASED && orderDetail.userIsSeller()) {
            mExpiredTime.setVisibility(View.VISIBLE);
            String remainingTime = AppUtils.formatRemainingTime(orderDetail.getReleaseExpiredDate());

            if (remainingTime == null) {
                mExpiredTime.setText(R.string.exchange_order_release_expired);
            } else {
                mExpiredTime.setText(String.format(getString(R.string.exchange_order_expired_data), remainingTime));
            }
        } else {
            mExpiredTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Selects the method stored on the order in a spinner filled with the server list as is. For
     * methods [A, B, C] with saved id of B, the loop stops at index 1. An unknown id falls back to
     * index 0. When the saved id is blank or the list is empty, the spinner is not touched and
     * keeps whatever adapter it had.
     */
    private void selectSavedPaymentMethod(ExchangeOrderDetailTask.ExchangeOrderDetail detail) {
        List<PaymentMethod> paymentMethods = detail.getPaymentMethods();
        String selectedId = detail.getSelectedPaymentId();
        if (!AppUtils.isBlank(selectedId) && paymentMethods.size() > 0) {

            AppUtils.setSpinnerItemsCenter(this, mPaymentMethods, paymentMethods);

            for (int i = 0; i < mPaymentMethods.getAdapter().getCount(); i++) {
                PaymentMethod p = (PaymentMethod) mPaymentMethods.getAdapter().getItem(i);
                if (selectedId.equals(p.getId())) {
                    mPaymentMethods.setSelection(i, false);
                    return;
                }
            }

            mPaymentMethods.setSelection(0, false);
        }
    }

    /**
     * Adds the placeholder entries to the list from getPaymentMethods before showing it. A buyer
     * with methods [m1, m2] sees [-1, m1, m2]. A seller sees [-1 "my payments", m1, m2, -2 "add
     * payments"], so only sellers can reach the add entry.
     */
    private void populatePaymentMethods(ExchangeOrderDetailTask.ExchangeOrderDetail detail) {
        List<PaymentMethod> paymentMethods = detail.getPaymentMethods();

        // "-1" and "-2" are placeholder entries, not real payment methods
        if (detail.userIsBuyer()) {
            PaymentMethod select = new PaymentMethod("-1", getString(R.string.payment_method_not_selected), "", "", "", "");
            paymentMethods.add(0, select);
        } else {
            PaymentMethod select = new PaymentMethod("-1", getString(R.string.payment_method_my_payments), "", "", "", "");
            paymentMethods.add(0, select);

            PaymentMethod add = new PaymentMethod("-2", getString(R.string.payment_method_add_payments), "", "", "", "");
            paymentMethods.add(paymentMethods.size(), add);
        }

        AppUtils.setSpinnerItemsCenter(this, mPaymentMethods, paymentMethods);

        // With no earlier choice, or when the earlier choice was a placeholder, index 0 (the "-1"
        // entry) is selected. This also resets the spinner after a return from the payment editor
        // opened through "-2".
        if (selectedPaymentMethod == null ||
            selectedPaymentMethod.getId().equals("-1") ||
            selectedPaymentMethod.getId().equals("-2")
        ) {
            mPaymentMethods.setSelection(0, false);
            return;
        }

        // Otherwise the earlier choice is found again by id in the new list; an id of "7" sitting
        // at position 2 gives setSelection(2, false). If it is gone, selection falls back to index
        // 0. Passing false skips the selection animation.
        for (int i = 0; i < mPaymentMethods.getAdapter().getCount(); i++) {
            PaymentMethod item = (PaymentMethod) mPaymentMethods.getAdapter().getItem(i);
            if (selectedPaymentMethod != null && selectedPaymentMethod.getId().equals(item.getId())) {
                mPaymentMethods.setSelection(i, false);
                return;
            }
        }

        mPaymentMethods.setSelection(0, false);
    }

    /**
     * Hides all six groups, then shows at most one, chosen by phase and by whether the user is the
     * buyer; phases not handled in the switch show none. Any user who is not the buyer gets the
     * seller group.
     */
    public void updateGroupVisibility(ExchangeOrderDetailTask.ExchangeOrderDetail detail) {
        mBuyerUnpaidGroup.setVisibility(View.INVISIBLE);
        mSellerUnpaidGroup.setVisibility(View.INVISIBLE);
        mBuyerUnreleasedGroup.setVisibility(View.INVISIBLE);
        mSellerUnreleasedGroup.setVisibility(View.INVISIBLE);
        mFinishedGroup.setVisibility(View.INVISIBLE);
        mArbitratingGroup.setVisibility(View.INVISIBLE);

        switch (detail.getPhase()) {
            case UNPAID:
                if (detail.userIsBuyer()) {
                    mBuyerUnpaidGroup.setVisibility(View.VISIBLE);
                    // When the user is a trader, the buyer's cancel button is set to GONE in both
                    // the unpaid and the unreleased group. findViewById is scoped to the group, so
                    // the lookup returns the button within it.
                    if (detail.isImTrader()) {
                        mBuyerUnpaidGroup.findViewById(R.id.cancel).setVisibility(View.GONE);
                    } else {
                        mBuyerUnpaidGroup.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                    }
                } else  {
                    mSellerUnpaidGroup.setVisibility(View.VISIBLE);
                }
                break;
            case UNRELEASED:
                if (detail.userIsBuyer()) {
                    mBuyerUnreleasedGroup.setVisibility(View.VISIBLE);
                    if (detail.isImTrader()) {
                        mBuyerUnreleasedGroup.findViewById(R.id.unreleased_cancel).setVisibility(View.GONE);
                    } else {
                        mBuyerUnreleasedGroup.findViewById(R.id.unreleased_cancel).setVisibility(View.VISIBLE);
                    }
                } else {
                    mSellerUnreleasedGroup.setVisibility(View.VISIBLE);
                }
                break;
            case FINISHED:
                mFinishedGroup.setVisibility(View.VISIBLE);
                break;
            case ARBITRATING:
                mArbitratingGroup.setVisibility(View.VISIBLE);
                break;
        }
    }

    @OnClick(R.id.comment)
    public void onCommentClick() {
        // Ignored until an order has loaded, because the chat needs the peer id from orderDetail;
        // the chat is opened for this order.
        if (orderDetail != null) {
            AppUtils.startChat(
                    this,
                    ChatRequestTask.PURPOSE_EXCHANGE_ORDER_MESSAGE,
                    orderDetail.getPeerId(),
                    orderId
            );
        }
    }

    @OnClick(R.id.telephone)
    public void onTelephoneClick(View v) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Uri number = Uri.parse("tel:" + v.getTag());
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        startActivity(callIntent);
    }

    /**
     * Handles three kinds of entry. "-1" clears the description and total and hides the copy and
     * remark controls. "-2" opens the payment editor for the order currency, and the reload on
     * return resets the spinner to index 0. A real method shows its description, total and remark
     * with their copy buttons.
     */
    @OnItemSelected(R.id.payment_methods)
    public void onPaymentSelected() {
        selectedPaymentMethod = (PaymentMethod) mPaymentMethods.getSelectedItem();

        if (selectedPaymentMethod.getId().equals("-1")) {
            mPaymentDesc.setText("");
            mTotalBalance.setText("");
            mCopyTotal.setVisibility(View.INVISIBLE);
            mRemarkHint.setVisibility(View.INVISIBLE);
            mRemark.setVisibility(View.INVISIBLE);
            mCopy.setVisibility(View.INVISIBLE);
            mCopyRemark.setVisibility(View.INVISIBLE);
        } else if (selectedPaymentMethod.getId().equals("-2")) {
            if (orderDetail != null) {
                ExchangePaymentEditorActivity.start(this, orderDetail.getCurrency().getCurrencyCode(), null);
            }
        } else {
            // An unloaded order gives an empty total, so the format string still receives a value.
            String total = orderDetail == null ? "" : orderDetail.getTotal();

            mPaymentDesc.setText(selectedPaymentMethod.getDescription());
            mTotalBalance.setText(String.format(getString(R.string.fmt_exchange_total), total));
            mCopyTotal.setVisibility(View.VISIBLE);
            mRemarkHint.setVisibility(View.VISIBLE);
            mRemark.setVisibility(View.VISIBLE);
            mRemark.setText(selectedPaymentMethod.getRemark());
            mCopy.setVisibility(View.VISIBLE);
            mCopyRemark.setVisibility(View.VISIBLE);

            // The open-link button appears only for a buyer of an unpaid order whose selected
            // method has a link title. Its URL is stored in the tag for onOpenLinkButtonClick.
            if (AppUtils.isBlank(selectedPaymentMethod.getOpenLinkTitle()) ||
                orderDetail == null ||
                !orderDetail.userIsBuyer() ||
                !orderDetail.getPhase().equals(ExchangeOrderPhase.UNPAID)
            ) {
                mOpenLink.setVisibility(View.GONE);
            } else {
                mOpenLink.setText(selectedPaymentMethod.getOpenLinkTitle());
                mOpenLink.setTag(selectedPaymentMethod.getOpenLinkLink());
                mOpenLink.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick(R.id.open_link)
    public void onOpenLinkButtonClick(View v) {
        // The tag is set in onPaymentSelected; a blank or missing link makes the click do nothing.
        String link = (String) v.getTag();

        if (!AppUtils.isBlank(link)) {
            AppUtils.openUrlInBrowser(this, link);
            // Along with opening the browser, the order total is copied so it can be pasted on the
            // opened page, and the long toast says so.
            AppUtils.copyToClipboard(orderDetail == null ? "" : orderDetail.getTotal());
            UiThread.showToast(this, R.string.msg_amount_copy_to_clipboard, Toast.LENGTH_LONG);
        }
    }

    @OnClick(R.id.copy)
    public void onCopyPaymentClick() {
        // Copies whatever description is currently shown, which is empty while the "-1" entry is
        // selected.
        AppUtils.copyToClipboard(AppUtils.nullToEmpty(mPaymentDesc.getText().toString()));
        AppUtils.showToast(this, R.string.msg_have_copy_to_clipboard);
    }

    @OnClick(R.id.copy_total)
    public void onCopyTotalClick() {
        AppUtils.copyToClipboard(orderDetail == null ? "" : orderDetail.getTotal());
        AppUtils.showToast(this, R.string.msg_have_copy_to_clipboard);
    }

    @OnClick(R.id.copy_remark)
    public void onCopyRemarkClick() {
        String remark = AppUtils.nullToEmpty(mRemark.getText().toString());
        // The remark is wrapped in the fmt_exchange_copy_remark format before copying, so the
        // clipboard holds more than the bare remark.
        AppUtils.copyToClipboard(String.format(getString(R.string.fmt_exchange_copy_remark), remark));
        AppUtils.showToast(this, R.string.msg_have_copy_to_clipboard);
    }

    /**
     * Three separate checks, one per request code, each requiring RESULT_OK and a non-null intent
     * carrying the "password" extra. The cancel task is sent the order id and password with two
     * nulls; paid needs the pending payment id and release needs the loaded order's pre-auth id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CANCEL_ORDER && resultCode == RESULT_OK && data != null) {
            String secPassword = data.getStringExtra("password");

            ExchangeCancelOrderTask.execute(orderId, null, null, secPassword, new OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(int resultCode, String msg, Object data) {
                    if (Result.isFail(resultCode)) {
                        AppUtils.showToast(ExchangeOrderDetailActivity.this, msg);
                    } else {
                        AppUtils.showToast(ExchangeOrderDetailActivity.this, R.string.msg_success);
                        loadOrderDetail();
                    }
                }
            }, this);
        }

        if (requestCode == REQUEST_PAID_ORDER && resultCode == RESULT_OK && data != null) {
            String secPassword = data.getStringExtra("password");

            // No pending payment id means no paid request is waiting, so the result is dropped
            // without contacting the server.
            if (pendingPaymentId == null) {
                return;
            }

            ExchangePaidOrderTask.execute(orderId, pendingPaymentId, secPassword, new OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(int resultCode, String msg, Object data) {
                    if (Result.isFail(resultCode)) {
                        AppUtils.showToast(ExchangeOrderDetailActivity.this, msg);
                    } else {
                        // On success the reload waits until the user acknowledges the prompt
                        // instead of running at once.
                        AppUtils.showPromptDialog(
                                ExchangeOrderDetailActivity.this,
                                getString(R.string.msg_exchange_paid_success_hint),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadOrderDetail();
                                    }
                                }
                        );
                    }
                }
            }, this);

            // Cleared as soon as the task starts, not when it finishes, so a second password
            // result cannot reuse the same payment id.
            pendingPaymentId = null;
        }

        if (requestCode == REQUEST_RELEASE_ORDER && resultCode == RESULT_OK && data != null) {
            String secPassword = data.getStringExtra("password");

            // Release needs the pre-auth id from the loaded order, so nothing is sent before the
            // first load.
            if (orderDetail == null) {
                return;
            }

            ExchangeReleaseOrderTask.execute(orderId, orderDetail.getPreAuthId(), secPassword, new OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(int resultCode, String msg, Object data) {
                    if (Result.isFail(resultCode)) {
                        AppUtils.showToast(ExchangeOrderDetailActivity.this, msg);
                    } else {
                        AppUtils.showToast(ExchangeOrderDetailActivity.this, R.string.msg_success);
                        loadOrderDetail();
                    }
                }
            }, this);

        }
    }

    @OnClick(R.id.cancel)
    public void onCancelClick() {
        // Chain for both cancel buttons: confirm, check that a security password is set, then ask
        // for it. The cancel task itself runs in onActivityResult.
        AppUtils.showConfirmDialog(this, R.string.msg_exchange_cancel_order_hint, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AppUtils.checkSecurityPassword(ExchangeOrderDetailActivity.this, false, R.string.msg_must_set_security_password)) {
                    SecurityPasswordDialog.start(ExchangeOrderDetailActivity.this, REQUEST_CANCEL_ORDER);
                }
            }
        });
    }

    @OnClick(R.id.paid)
    public void onPaidClick() {
        // The method is read at click time and captured, so it is stored in pendingPaymentId only
        // after the user confirms and passes the password check. No selection, or the "-1"
        // placeholder, stops with a prompt to pick a method.
        final PaymentMethod selectedMethod = (PaymentMethod) mPaymentMethods.getSelectedItem();
        if (selectedMethod == null || selectedMethod.getId().equals("-1")) {
            AppUtils.showToast(this, R.string.msg_must_select_payment_method);
        } else {
            AppUtils.showConfirmDialog(this, R.string.msg_exchange_paid_hint, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (AppUtils.checkSecurityPassword(ExchangeOrderDetailActivity.this, false, R.string.msg_must_set_security_password)) {
                        pendingPaymentId = selectedMethod.getId();
                        SecurityPasswordDialog.start(ExchangeOrderDetailActivity.this, REQUEST_PAID_ORDER);
                    }
                }
            });
        }
    }

    @OnClick({R.id.seller_arbitrate, R.id.buyer_arbitrate, R.id.seller_unpaid_arbitrate})
    public void onArbitrateClick() {
        // Arbitration asks only for confirmation, with no security password. On success the
        // server's result is handed to the arbitration request screen.
        AppUtils.showConfirmDialog(this, R.string.msg_exchange_request_arbitrate_hint, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExchangeApplyArbitrationTask.execute(
                        orderId,
                        new OnTaskFinishedListener() {
                            @Override
                            public void onTaskFinished(int resultCode, String msg, Object data) {
                                if (Result.isFail(resultCode)) {
                                    AppUtils.showToast(ExchangeOrderDetailActivity.this, msg);
                                } else {
                                    ExchangeApplyArbitrationTask.ExchangeApplyArbitrationResult result = (ExchangeApplyArbitrationTask.ExchangeApplyArbitrationResult) data;
                                    ExchangeRequestArbitrationActivity.start(
                                            ExchangeOrderDetailActivity.this,
                                            orderId,
                                            result
                                    );
                                }
                            }
                        },
                        ExchangeOrderDetailActivity.this
                );
            }
        });
    }

    @OnClick(R.id.unreleased_cancel)
    public void onUnreleaseCancelClick() {
        // Uses REQUEST_CANCEL_ORDER, so the password result runs the same cancel task as the
        // unpaid-phase cancel.
        AppUtils.showConfirmDialog(this, R.string.msg_exchange_unrelease_cancel_order_hint, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AppUtils.checkSecurityPassword(ExchangeOrderDetailActivity.this, false, R.string.msg_must_set_security_password)) {
                    SecurityPasswordDialog.start(ExchangeOrderDetailActivity.this, REQUEST_CANCEL_ORDER);
                }
            }
        });
    }

    @OnClick(R.id.urge)
    public void onUrgeClick() {
        // Sent immediately with no confirmation; success only shows a toast and does not reload
        // the order.
        ExchangeUrgeToReleaseTask.execute(orderId, new OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(int resultCode, String msg, Object data) {
                if (Result.isFail(resultCode)) {
                    AppUtils.showToast(ExchangeOrderDetailActivity.this, msg);
                } else {
                    AppUtils.showToast(ExchangeOrderDetailActivity.this, R.string.msg_success);
                }
            }
        }, this);
    }

    @OnClick(R.id.release)
    public void onReleaseClick() {
        // Release follows the confirm and password chain, and the release task is sent from
        // onActivityResult.
        AppUtils.showConfirmDialog(this, R.string.msg_exchange_release_hint, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AppUtils.checkSecurityPassword(ExchangeOrderDetailActivity.this, false, R.string.msg_must_set_security_password)) {
                    SecurityPasswordDialog.start(ExchangeOrderDetailActivity.this, REQUEST_RELEASE_ORDER);
                }
            }
        });
    }

    @OnClick(R.id.rate)
    public void onRateClick() {
        // The onResume reload refreshes the order after the rating screen closes.
        ExchangeRateActivity.start(this, orderId);
    }

    @OnClick(R.id.view_arbitrate)
    public void onViewArbitrateClick() {
        ExchangeArbitrationDetailActivity.start(this, orderId);
    }

    /**
     * Entry point for other screens; the "id" extra written here is the one onCreate reads into
     * orderId.
     */
    public static void launch(Context context, String orderId) {
        Intent intent = new Intent(context, ExchangeOrderDetailActivity.class);
        intent.putExtra("id", orderId);
        context.startActivity(intent);
    }
}
