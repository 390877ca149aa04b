/*
 * Shows and submits the user's rating and comment for one exchange order. onCreate loads any
 * existing rating for the order id in the intent and fills the bar and the comment. Submit
 * requires at least one star, sends the rating as text along with the comment, and closes the
 * screen on success.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RatingBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ExchangeOrderRateDetailTask;
import com.privirex.app.protocol.privirex.ExchangeRateOrderTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.AppUtils;

import java.util.Locale;

public class ExchangeRateActivity extends BaseActivity {
    @Bind(R.id.rate)
    RatingBar mRating;
    @Bind(R.id.comment)
    EditText mComment;
    /**
     * Taken from the intent extra set by start; both the load request and the submit request use
     * it.
     */
    private String orderId;

    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, ExchangeRateActivity.class);
        intent.putExtra("order_id", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_rate);
        ButterKnife.bind(this);

        orderId = getIntent().getStringExtra("order_id");
        AppUtils.setupToolbar(this, R.string.title_activity_exchange_rate, true);

        ExchangeOrderRateDetailTask.execute(orderId, new OnTaskFinishedListener<ExchangeOrderRateDetailTask.ExchangeOrderRateDetail>() {
            @Override
            public void onTaskFinished(int code, String error, ExchangeOrderRateDetailTask.ExchangeOrderRateDetail model) {
                handleRateDetail(code, error, model);
            }

            public void handleRateDetail(int code, String error, ExchangeOrderRateDetailTask.ExchangeOrderRateDetail model) {
                if (Result.isFail(code)) {
                    AppUtils.showToast(ExchangeRateActivity.this, error);
                } else {
                    mRating.setRating(model.getRating(0.0f));
                    mComment.setText(model.getComment());
                }
            }
        });

        AppUtils.setRatingColor(this, mRating, Color.YELLOW);
    }

    @OnClick(R.id.submit)
    public void onSubmitClick() {
        // Ratings under 1.0, such as 0 or 0.5, are rejected with a toast and nothing is sent.
        if (mRating.getRating() < 1.0f) {
            AppUtils.showToast(this, R.string.msg_must_rating);
        } else {
            // A blank comment is allowed and sent as an empty string.
            String comment = AppUtils.nullToEmpty(mComment.getText().toString());
            // The rating is sent as a %f string with six decimals in the default locale. For
            // example, 4.0 becomes "4.000000", or "4,000000" where the locale uses a decimal
            // comma.
            ExchangeRateOrderTask.execute(orderId, String.format(Locale.getDefault(), "%f", mRating.getRating()),
                    comment, new OnTaskFinishedListener<Void>() {
                        @Override
                        public void onTaskFinished(int code, String error, Void model) {
                            handleSubmitResult(code, error, model);
                        }

                        // On success it shows a toast and closes the screen; on failure it shows
                        // the returned error and keeps the screen open, so the user can submit
                        // again.
                        public void handleSubmitResult(int code, String error, Void model) {
                            if (Result.isFail(code)) {
                                AppUtils.showToast(ExchangeRateActivity.this, error);
                            } else {
                                AppUtils.showToast(ExchangeRateActivity.this, R.string.msg_success);
                                finish();
                            }
                        }
                    }, this);

        }
    }
}
