/*
 * Shows a candlestick chart for one market and interval inside a refreshable fragment. newInstance
 * looks up the market config and stores it, with the interval, in the arguments. createContentView
 * reads them back, sets up the chart and adapter through refresh, wires the interval buttons and
 * the full-screen button, then starts the first load. loadCandles fetches rows on a background
 * thread, parses them into CandleData, computes indicators and hands the list to the adapter on
 * the UI thread. The candles field always refers to the list of the latest fetch, and a fetch's
 * rows are shown only while its list is still that field.
 */
package com.privirex.app.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.privirex.app.AppPreferences;
import com.privirex.app.R;
import com.privirex.app.customview.KChartView;
import com.privirex.app.customview.TransactionListAdapter;
import com.privirex.app.protocol.chart.CandleData;
import com.privirex.app.protocol.chart.CandlestickResult;
import com.privirex.app.protocol.chart.CandlestickTask;
import com.privirex.app.protocol.chart.ChartInterval;
import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.IndicatorCalculator;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.ToggleButtonGroup;
import com.chart.formatter.DayFormatter;
import com.chart.view.ChartView;
import com.chart.util.ChartUnits;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KChartFragment extends BaseRefreshFragment {
    @Bind(R.id.kchart_view)
    KChartView mKChartView;

    /**
     * Created by refresh and attached to the chart view; each accepted fetch replaces its items.
     */
    private TransactionListAdapter chartAdapter;
    private MarketConfig marketConfig;
    /**
     * Replaced by every fetch, so its identity marks which fetch is the latest; stale results
     * compare against it and drop themselves.
     */
    private List<CandleData> candles;
    private ToggleButtonGroup durationGroup;
    private TextView fullScreenButton;
    private String marketId;
    private ChartInterval duration;

    public static KChartFragment newInstance(String marketIdParam, ChartInterval durationParam) {
        // The config is resolved here and stored in the arguments as a Serializable, so
        // createContentView reads it without a preferences lookup.
        final MarketConfig marketConfig = AppPreferences.getInstance().findMarketConfig(marketIdParam);

        KChartFragment fragment = new KChartFragment();
        Bundle args = new Bundle();
        args.putSerializable("market_config", marketConfig);
        args.putSerializable("market_duration", durationParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int[] getSwipeableChildIds() {
        // No child views take part in swipe handling.
        return new int[0];
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kchart, container, false);
        ButterKnife.bind(this, view);

        // From API 19 the status bar is made translucent; passing the flag as both value and mask
        // changes only that bit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        durationGroup = (ToggleButtonGroup) view.findViewById(R.id.candle_stick_duration_group);
        fullScreenButton = (TextView) view.findViewById(R.id.full);

        // Requires arguments set by newInstance; marketId is taken from the stored config.
        marketConfig = (MarketConfig) getArguments().getSerializable("market_config");
        duration = (ChartInterval) getArguments().getSerializable("market_duration");
        marketId = marketConfig.market_id;

        // Must run before loadCandles, which replaces the candles list and fills the adapter that
        // refresh creates.
        refresh();
        bindListeners();
        loadCandles(marketId, duration);

        return view;
    }

    @Override
    protected void loadData() {
        // Pull-to-refresh only stops the indicator; chart data is reloaded only through the
        // interval buttons.
        stopRefreshing();
    }

    /**
     * Builds a fresh adapter and empty list and configures the chart, so calling it after a load
     * discards what was shown.
     */
    protected void refresh() {
        chartAdapter = new TransactionListAdapter();
        candles = new ArrayList<>();

        String background1 = AppUtils.getColorHex(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.background1));
        String background2 = AppUtils.getColorHex(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.background2));
        mKChartView.setBackgroundColors(background1, background2);
        mKChartView.setAdapter(chartAdapter);
        mKChartView.setDateTimeFormatter(new DayFormatter());
        // Draws a 5-row by 7-column grid behind the candles.
        mKChartView.setGridRows(5);
        mKChartView.setGridColumns(7);

        mKChartView.setOnSelectedChangedListener(new ChartView.OnSelectedChangedListener() {
            @Override
            public void onSelected(ChartView view, Object old, int oldIndex) {
                CandleData candle = (CandleData) old;
            }
        });
        // Allows scrolling 100 dp past the data edge, converted to pixels for this screen.
        mKChartView.setOverScrollRange(ChartUnits.dpToPx(getActivity(), 100.0F));
    }

    private void bindListeners() {
        // Highlights the button whose tag equals the starting interval's label, so the selection
        // matches the first load.
        durationGroup.selectTag(String.valueOf(duration.getLabel()));
        durationGroup.setOnClickListenerForAllButtons(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button tags hold interval labels; a tag that maps to no interval gives null and
                // the click is ignored.
                final ChartInterval duration = ChartInterval.fromLabel(v.getTag().toString());

                if (duration != null) {
                    loadCandles(marketId, duration);

                    // The field is updated after the fetch starts, so it always names the interval
                    // last requested.
                    KChartFragment.this.duration = duration;
                }
            }
        });

        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void loadCandles(final String marketId, final ChartInterval interval) {
        if (!isAdded()) {
            return;
        }

        // Markets without candlestick support return here, leaving the interval group's visibility
        // and the current candles as they were.
        boolean hasCandles = marketConfig != null && marketConfig.isSupportCandleStick();
        if (hasCandles) { // Load market specific candle sticks.
            durationGroup.setVisibility(View.VISIBLE);
            // Replaced before the fetch, and the new rows are appended to this fetch's own list,
            // which the adapter is given only if no later fetch has started.
            candles = new ArrayList<>();
        } else {
            return;
        }

        // Each fetch appends to its own captured list, so a later fetch replacing candles cannot
        // mix its rows into this one.
        final List<CandleData> fetched = candles;

        // The request is started from a new thread, and the chart is updated only through
        // runOnUiThread below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CandlestickTask task = new CandlestickTask();
                task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(Object result) {
                        if (!isAdded()) {
                            return;
                        }

                        CandlestickResult candlestickResult = (CandlestickResult) result;
                        if (candlestickResult != null && candlestickResult.isSuccess()) {
                            try {
                                JSONObject json = new JSONObject(candlestickResult.getJson());
                                JSONArray candlestickJsonData = json.getJSONArray("data");

                                for (int i = 0; i < candlestickJsonData.length(); i++) {
                                    JSONArray rowJsonData = candlestickJsonData.getJSONArray(i);

                                    // Each row holds epoch millis at index 0, then open, high,
                                    // low, close and volume as strings; for example
                                    // ["60000","10","12","9","11","3"] gives open 10, high 12, low
                                    // 9, close 11 and volume 3.
                                    long timeInMillis = Long.parseLong(rowJsonData.getString(0));

                                    Date date = new Date(timeInMillis);

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

                                    CandleData instrument = new CandleData();
                                    // Each candle is labelled with the interval's string form.
                                    instrument.setLabel("" + interval);
                                    instrument.setDate(sdf.format(date));
                                    instrument.setOpen(Float.parseFloat(rowJsonData.getString(1)));
                                    instrument.setHigh(Float.parseFloat(rowJsonData.getString(2)));
                                    instrument.setLow(Float.parseFloat(rowJsonData.getString(3)));
                                    instrument.setClose(Float.parseFloat(rowJsonData.getString(4)));
                                    instrument.setVolume(Float.parseFloat(rowJsonData.getString(5)));

                                    fetched.add(instrument);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // An empty result leaves the chart showing whatever it had before.
                            if (!fetched.isEmpty()) {
                                IndicatorCalculator.computeAllIndicators(fetched);

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Drops stale results: if the user picks one interval and
                                        // then another, and the first fetch finishes last, candles
                                        // already points at the second list, so the first is
                                        // ignored.
                                        if (candles != fetched) {
                                            return;
                                        }
                                        chartAdapter.refreshItems(fetched, true);
                                        mKChartView.notifyDataChanged();
                                    }
                                });
                            }
                        }
                    }
                });
                // Passes the market id, the interval's label and its span as a string.
                task.execute(marketId, interval.getLabel(), String.valueOf(interval.getSpan()));
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound chart view once the view is destroyed.
        ButterKnife.unbind(this);
    }
}
