/*
 * A form for posting a new buy or sell requirement, or editing an existing one, with price, fixed
 * or negotiable pricing, amount, minimum limit, remark and how long it stays valid. onCreate reads
 * the trade type, currency, request id, hint and an optional existing requirement from the intent,
 * then calls initWheels and bindListeners in that order. Text watchers and the click handler keep
 * price, amount, limit and bargainType in fields. Each wheel selection stores its part of the
 * validity in milliseconds and calls updateNoticeTime, which sums the parts into validMillis and
 * shows when the requirement would expire. submitRequirementDetail checks the fields, then
 * modifies the requirement when a request id is present or adds a new one otherwise.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ExchangeAddRequirementTask;
import com.privirex.app.protocol.privirex.ExchangeGetRequirementDetailTask;
import com.privirex.app.protocol.privirex.ExchangeModifyRequirementTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.ToggleButtonGroup;
import com.privirex.app.util.ToggleButtonGroupButton;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReleaseRequirementActivity extends BaseActivity
{
    public static String EXTRA_TRADE_TYPE = "TRADE_TYPE";
    public static String EXTRA_CURRENCY = "CURRENCY";
    public static String EXTRA_REQUEST_ID = "REQUEST_ID";
    public static String EXTRA_REQUIREMENT_DAO = "REQUIREMENT_DAO";
    public static String EXTRA_HINT = "HINT";
    @Bind(R.id.currency)
    TextView mCurrency;
    @Bind(R.id.price_edit)
    EditText mPriceEdit;
    @Bind(R.id.negotiate_price)
    ToggleButtonGroupButton mNegotiatePrice;
    @Bind(R.id.fixed_price)
    ToggleButtonGroupButton mFixedPrice;
    @Bind(R.id.is_bargain_rg)
    ToggleButtonGroup mIsBargainRg;
    @Bind(R.id.amount_edit)
    EditText mAmountEdit;
    @Bind(R.id.limit_edit)
    EditText mLimitEdit;
    @Bind(R.id.notice_minute)
    TextView mNoticeMinute;
    @Bind(R.id.notice_hour)
    TextView mNoticeHour;
    @Bind(R.id.notice_day)
    TextView mNoticeDay;
    @Bind(R.id.notice_month)
    TextView mNoticeMonth;
    @Bind(R.id.remark_edit)
    EditText mRemarkEdit;
    @Bind(R.id.submit)
    Button submit;
    @Bind(R.id.hour_edit)
    WheelView mHourWheel;
    @Bind(R.id.minute_edit)
    WheelView mMinuteWheel;
    @Bind(R.id.day_wheel)
    WheelView mDayWheel;
    /**
     * These hold the wheel values as decimal strings, and the listeners parse the selected string
     * back to a number.
     */
    private List dayOptions;
    private List hourOptions;
    private List minuteOptions;
    private Toolbar toolbar;


    /**
     * These are filled by the text watchers or by prefilling, and stay null for a field that was
     * never touched, which counts as blank on submit.
     */
    private String price;
    private String limit;
    private String amount;
    private String remark;
    private String validSeconds;
    /**
     * 0 means fixed price and 1 means negotiable, following the button click mapping. The same
     * number selects the group tag and is sent to both tasks.
     */
    private int bargainType = 0;
    private String tradeType;
    private String currency;
    private String requestId;
    private String hint;
    /**
     * Set to 0 for BUY and 1 for SELL, and kept at -1 if the trade type matches neither. Only the
     * add path sends it.
     */
    public int tradeTypeIndex = -1;
    /**
     * Each part is set by its own wheel. validMillis is their sum, and 0 means no validity was
     * chosen, which blocks submission.
     */
    public long minuteMillis = 0;
    public long hourMillis = 0;
    public long dayMillis = 0;
    public long validMillis = 0;
    private ExchangeGetRequirementDetailTask.RequirementTransmitDao requirementDetail;
    public static String BUY_TRADE_TYPE = "BUY";
    public static String SELL_TRADE_TYPE = "SELL";
    /**
     * Hides the keyboard when a field loses focus. The cast means it may only be attached to
     * EditText views.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!hasFocus)
                AppUtils.hideKeyboard(ReleaseRequirementActivity.this, (EditText) v);
        }
    };

    public static void launch(Context context, String tradeType, String currency, String requestId, String hint)
    {
        Intent intent = new Intent(context, ReleaseRequirementActivity.class);
        intent.putExtra(EXTRA_TRADE_TYPE, tradeType);
        intent.putExtra(EXTRA_CURRENCY, currency);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        intent.putExtra(EXTRA_HINT, hint);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_requirement);
        ButterKnife.bind(this);
        tradeType = getIntent().getStringExtra(EXTRA_TRADE_TYPE);
        currency = getIntent().getStringExtra(EXTRA_CURRENCY);
        requestId = getIntent().getStringExtra(EXTRA_REQUEST_ID);
        hint = getIntent().getStringExtra(EXTRA_HINT);
        requirementDetail = (ExchangeGetRequirementDetailTask.RequirementTransmitDao) getIntent().getSerializableExtra(EXTRA_REQUIREMENT_DAO);

        // The trade type extra must be present, because equals is called on it. For any other
        // value no toolbar is set up and toolbar stays null.
        if (tradeType.equals(BUY_TRADE_TYPE))
        {
            tradeTypeIndex = 0;
            toolbar = AppUtils.setupToolbar(this, R.string.transaction_buy_btc, true);
        }
        else if (tradeType.equals(SELL_TRADE_TYPE))
        {
            tradeTypeIndex = 1;
            toolbar = AppUtils.setupToolbar(this, R.string.transaction_sell_btc, true);
        }

        initWheels();
        bindListeners();

    }

    private void initWheels()
    {
        minuteOptions = new ArrayList<>();
        hourOptions = new ArrayList<>();
        dayOptions = new ArrayList<>();
        // The ranges are minutes 0 to 59, hours 0 to 23 and days 0 to 3, so the longest validity
        // the wheels offer is 3 days 23 hours 59 minutes. Each option's position equals its value.
        for (int i = 0; i < 60; i++)
        {
            minuteOptions.add(String.valueOf(i));
        }
        for (int i = 0; i < 24; i++)
        {
            hourOptions.add(String.valueOf(i));
        }

        for (int i = 0; i < 4; i++)
        {
            dayOptions.add(String.valueOf(i));
        }

        mMinuteWheel.setWheelAdapter(new ArrayWheelAdapter(this));
        mDayWheel.setWheelAdapter(new ArrayWheelAdapter(this));
        mHourWheel.setWheelAdapter(new ArrayWheelAdapter(this));
        mMinuteWheel.setWheelData(minuteOptions);
        mHourWheel.setWheelData(hourOptions);
        mDayWheel.setWheelData(dayOptions);
        mMinuteWheel.setSkin(WheelView.Skin.Common);
        mDayWheel.setSkin(WheelView.Skin.Common);
        mHourWheel.setSkin(WheelView.Skin.Common);
        mMinuteWheel.setWheelSize(1);
        mHourWheel.setWheelSize(1);
        mDayWheel.setWheelSize(1);

        mCurrency.setText(currency);
        // Selects fixed price (tag "0") first; prefilled data below can override it.
        mIsBargainRg.selectTag(String.valueOf(bargainType));

        // The hint is shown after a >= sign, so a hint of 0.01 reads ">=0.01".
        mLimitEdit.setHint(">=" + hint);

        if (requirementDetail != null)
        {
            mPriceEdit.setText(requirementDetail.getValue());
            mPriceEdit.setSelection(requirementDetail.getValue().length());
            mIsBargainRg.selectTag(String.valueOf(requirementDetail.getType()));
            bargainType = requirementDetail.getType();
            mAmountEdit.setText(requirementDetail.getAvailable());
            mLimitEdit.setText(requirementDetail.getMin());
            mRemarkEdit.setText(requirementDetail.getRemarks());
            // The remaining time is in seconds. For example, 93784 s gives day 93784/86400 = 1,
            // hour 93784/3600 = 26 % 24 = 2 and minute 1563 % 60 = 3, and these values serve
            // directly as wheel positions.
            long minute = requirementDetail.getRemainingTime() / 60 % 60;
            long hour = requirementDetail.getRemainingTime() / 60 / 60 % 24;
            long day = requirementDetail.getRemainingTime() / 60 / 60 / 24;
            mDayWheel.setSelection((int) day);
            mHourWheel.setSelection((int) hour);
            mMinuteWheel.setSelection((int) minute);

            // These fields are set by hand because the text watchers are only added later in
            // bindListeners, so the setText calls above do not reach them.
            price = requirementDetail.getValue();
            amount = requirementDetail.getAvailable();
            limit = requirementDetail.getMin();
            validSeconds = String.valueOf(requirementDetail.getRemainingTime());
        }
    }

    private void bindListeners()
    {
        mIsBargainRg.setOnClickListenerForAllButtons(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the two known buttons change bargainType; a click on any other view leaves
                // it as it was.
                if (v.getId() == R.id.negotiate_price)
                    bargainType = 1;
                else if (v.getId() == R.id.fixed_price)
                    bargainType = 0;
            }
        });

        mMinuteWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener()
        {
            @Override
            public void onItemSelected(int position, Object o)
            {
                // The wheel item is the string shown, so 5 gives 5 * 60 * 1000 = 300000 ms. Each
                // listener passes all three current parts, so changing one wheel keeps the others.
                minuteMillis = Long.parseLong(o.toString()) * 60 * 1000;
                updateNoticeTime(minuteMillis, hourMillis, dayMillis);

            }
        });

        mHourWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener()
        {
            @Override
            public void onItemSelected(int position, Object o)
            {
                hourMillis = Long.parseLong(o.toString()) * 60 * 60 * 1000;
                updateNoticeTime(minuteMillis, hourMillis, dayMillis);
            }
        });

        mDayWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener()
        {
            @Override
            public void onItemSelected(int position, Object o)
            {
                // parseLong makes the product a long, so 3 days gives 259200000 ms without int
                // overflow.
                dayMillis = Long.parseLong(o.toString()) * 60 * 60 * 1000 * 24;
                updateNoticeTime(minuteMillis, hourMillis, dayMillis);
            }
        });

        mPriceEdit.setOnFocusChangeListener(focusChangeListener);
        mAmountEdit.setOnFocusChangeListener(focusChangeListener);
        mLimitEdit.setOnFocusChangeListener(focusChangeListener);
        mRemarkEdit.setOnFocusChangeListener(focusChangeListener);

        mPriceEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The text is trimmed and its decimal separator adjusted before being stored, and
                // that stored form is what gets sent. The remark has no watcher and is read at
                // submit time.
                price = FormatHelper.localizeDecimalSeparator(s.toString().trim());
            }
        });

        mAmountEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                amount = FormatHelper.localizeDecimalSeparator(s.toString().trim());
            }
        });

        mLimitEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                limit = FormatHelper.localizeDecimalSeparator(s.toString().trim());
            }
        });


    }

    /**
     * The parts are summed into validMillis, and the expiry moment, now plus that sum, is shown as
     * two-digit month, day, hour and minute in the default time zone.
     */
    public void updateNoticeTime(long minute, long hour, long day)
    {
        // An all-zero duration shows "0" in every field and clears validMillis.
        if (minute == 0 && day == 0 & hour == 0)
        {
            validMillis = 0;
            mNoticeMinute.setText("0");
            mNoticeHour.setText("0");
            mNoticeMonth.setText("0");
            mNoticeDay.setText("0");
        }
        else
        {
            long now = System.currentTimeMillis();
            long targetDate = 0;
            Calendar calendar = Calendar.getInstance();
            // The zero checks only skip adding nothing, so the result is the plain sum. For
            // example, 300000 + 7200000 + 0 = 7500000 ms, which is 2 h 5 min, so a current time of
            // 22:30 shows hour 00 and minute 35 of the next day.
            if (minute != 0)
            {
                targetDate = minute;
            }
            if (hour != 0)
            {
                targetDate += hour;
            }
            if (day != 0)
            {
                targetDate += day;
            }
            validMillis = targetDate;
            targetDate += now;

            calendar.setTimeInMillis(targetDate);
            // Calendar.MONTH counts from 0, so 1 is added to get 1 to 12. The "00" pattern pads
            // single digits, so 7 becomes "07".
            int month = calendar.get(Calendar.MONTH) + 1;
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);
            DecimalFormat format = new DecimalFormat("00");

            mNoticeMinute.setText(format.format(m));
            mNoticeHour.setText(format.format(h));
            mNoticeDay.setText(format.format(d));
            mNoticeMonth.setText(format.format(month));

        }

    }

    @OnClick(R.id.submit)
    public void submitRequirementDetail()
    {
        // The remark is read here and not kept by a watcher, so the value sent is whatever the
        // field holds now.
        AppUtils.hideKeyboard(this, mRemarkEdit);
        remark = mRemarkEdit.getText().toString().trim();

        // The checks run in order: price, amount, limit, then validity. The first one that fails
        // shows its message and nothing is sent.
        if (AppUtils.isBlank(price))
        {
            AppUtils.showToast(this, R.string.msg_price_can_not_none);
        }
        else if (AppUtils.isBlank(amount))
        {
            AppUtils.showToast(this, R.string.exchange_amount_can_not_none);
        }
        else if (AppUtils.isBlank(limit))
        {
            AppUtils.showToast(this, R.string.exchange_limit_can_not_none);
        }
        else if (validMillis == 0)
        {
            AppUtils.showToast(this, R.string.exchange_valid_can_not_none);
        }
        else if(!AppUtils.isBlank(requestId))
        {
            // Integer division drops any leftover milliseconds, so 7500000 becomes "7500".
            validSeconds = String.valueOf(validMillis / 1000);
            ExchangeModifyRequirementTask.execute(ReleaseRequirementActivity.this, requestId, bargainType, price, limit, amount, remark, validSeconds, new OnTaskFinishedListener()
            {
                @Override
                public void onTaskFinished(int resultCode, String message, Object resultData)
                {
                    handleResult(resultCode, message, (ExchangeModifyRequirementTask.RequestDao) resultData);
                }

                public void handleResult(int resultCode, String message, ExchangeModifyRequirementTask.RequestDao data)
                {
                    if (!Result.isFail(resultCode))
                    {
                        setResult(RESULT_OK);
                        finish();
                    }
                    else
                    {
                            // On failure the server message is shown and the form stays open with
                            // its values, so the user can resubmit.
                            AppUtils.showToast(ReleaseRequirementActivity.this, message);
                    }
                }
            });
        }
        else
        {
            // The add path groups bargainType with price and limit with amount. Trade type and
            // currency are sent only on this path.
            ExchangeAddRequirementTask.RequestDao.PriceDao priceDao = new ExchangeAddRequirementTask.RequestDao.PriceDao(bargainType, price);
            ExchangeAddRequirementTask.RequestDao.AmountDao amountDao = new ExchangeAddRequirementTask.RequestDao.AmountDao(limit, amount);
            validSeconds = String.valueOf(validMillis / 1000);

            ExchangeAddRequirementTask.execute(ReleaseRequirementActivity.this, tradeTypeIndex, currency, priceDao, amountDao, remark, validSeconds, new OnTaskFinishedListener()
            {
                @Override
                public void onTaskFinished(int resultCode, String message, Object resultData)
                {
                    handleResult(resultCode, message, (ExchangeAddRequirementTask.RequestDao) resultData);
                }

                public void handleResult(int resultCode, String message, ExchangeAddRequirementTask.RequestDao data)
                {
                    if (!Result.isFail(resultCode))
                    {
                        // After a successful add, the new requirement's detail screen opens only
                        // when the result carries data, but this screen closes either way.
                        if (data != null)
                        {
                            ExchangeRequirementDetailActivity.start(ReleaseRequirementActivity.this, data.getId());
                        }

                        finish();
                    }
                    else
                    {
                            AppUtils.showToast(ReleaseRequirementActivity.this, message);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unbinding runs the binder's unbind, which nulls every bound view field.
        ButterKnife.unbind(this);
    }
}
