/*
 * Loads one bill by the id passed to start and fills the screen from the result. onCreate looks up
 * every view, then loadDetail runs TransactionDetailRequest. Its callback shows a toast when the
 * result is missing or unsuccessful, and otherwise calls showDetail. showDetail fills the text
 * fields, shows the confirmations row only for a bitcoin transfer, and shows the transaction link
 * only when a link URL is present.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privirex.app.protocol.asset.TransactionDetail;
import com.privirex.app.protocol.asset.TransactionDetailRequest;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.SimpleAsyncTask;

/**
 * Detail of one wallet bill (TransactionDetailRequest, v1/asset/m_bill/{id}): amount, state, time,
 * counterparty and description; a bitcoin transfer also shows its confirmations and a link to the
 * transaction.
 */
public class TransferDetailActivity extends BaseActivity {
    private static final String EXTRA_ID = "id";

    private TextView mAmount;
    private TextView mState;
    private TextView mTime;
    private TextView mCounterparty;
    private TextView mDescription;
    private TextView mConfirmations;
    private View mConfirmationsLayout;
    private TextView mTxLink;

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, TransferDetailActivity.class);
        intent.putExtra(EXTRA_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_detail);
        AppUtils.setupToolbar(this, R.string.title_activity_transfer_detail, true);

        mAmount = (TextView) findViewById(R.id.amount);
        mState = (TextView) findViewById(R.id.state);
        mTime = (TextView) findViewById(R.id.time);
        mCounterparty = (TextView) findViewById(R.id.counterparty);
        mDescription = (TextView) findViewById(R.id.description);
        mConfirmations = (TextView) findViewById(R.id.confirmations);
        mConfirmationsLayout = findViewById(R.id.confirmations_layout);
        mTxLink = (TextView) findViewById(R.id.tx_link);

        loadDetail(getIntent().getStringExtra(EXTRA_ID));
    }

    /**
     * The id string is parsed with Integer.valueOf before the request runs, so it must be a
     * decimal integer; null or "abc" throws NumberFormatException instead of reaching the request.
     */
    private void loadDetail(String id) {
        TransactionDetailRequest request = new TransactionDetailRequest();
        request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object output) {
                TransactionDetail detail = (TransactionDetail) output;
                // The request can finish after the screen has started finishing; the result is
                // then dropped without touching the views.
                if (isFinishing()) {
                    return;
                }
                // A null result gets a generic retry message; an unsuccessful one shows the
                // message the result carries.
                if (detail == null) {
                    AppUtils.showToast(TransferDetailActivity.this, R.string.msg_fail_and_retry_later);
                } else if (!detail.isSuccess()) {
                    AppUtils.showToast(TransferDetailActivity.this, detail.getMsg());
                } else {
                    showDetail(detail);
                }
            }
        });
        // The request casts its parameters to Integer[], so the array is passed as one.
        request.execute(new Integer[]{Integer.valueOf(id)});
    }

    private void showDetail(final TransactionDetail detail) {
        // The amount is formatted with up to eight decimals before the sign rule below is applied.
        String amount = AmountFormatter.formatUpToEightDecimals(detail.amount);
        // Zero and positive amounts get a leading "+", as in the bill list.
        if (detail.amount >= 0) {
            amount = "+" + amount;
        }
        mAmount.setText(amount);
        mState.setText(detail.getStateText());
        // Shows the relative day and the clock time, joined by a space.
        mTime.setText(FormatHelper.formatRelativeDay(detail.time) + " " + FormatHelper.formatTime(detail.time));
        mCounterparty.setText(detail.getCounterparty());
        mDescription.setText(detail.getDescription());

        // The confirmations row is set both ways: shown for a bitcoin transfer and hidden
        // otherwise.
        if (detail.isBtcTx()) {
            mConfirmationsLayout.setVisibility(View.VISIBLE);
            mConfirmations.setText(detail.getConfirmationsText());
        } else {
            mConfirmationsLayout.setVisibility(View.GONE);
        }

        // The link depends only on btcTx and its URL, not on isBtcTx; a null btcTx or a blank URL
        // hides it.
        if (detail.btcTx != null && !AppUtils.isBlank(detail.btcTx.txUrl)) {
            mTxLink.setVisibility(View.VISIBLE);
            mTxLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the URL in WebViewActivity.
                    WebViewActivity.start(TransferDetailActivity.this, detail.btcTx.txUrl);
                }
            });
        } else {
            mTxLink.setVisibility(View.GONE);
        }
    }
}
