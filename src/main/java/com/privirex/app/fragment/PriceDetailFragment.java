/*
 * Shows one market's detail screen: ticker prices in two currencies, volume, fee, an optional ad,
 * a native candlestick chart and a web depth chart. newInstance stores the market's config in the
 * arguments, and createContentView reads it back, binds the views and fills them first from a
 * ticker passed in the activity intent. After the local chart page finishes loading, loadChartData
 * fetches candles into the native chart and depth data into the web view. Each loadData call
 * refreshes the ticker, but only some calls reload the charts, as counted by refreshCount. Async
 * results are applied only while the fragment is still added.
 */
package com.privirex.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirex.app.AppPreferences;
import com.privirex.app.KChartActivity;
import com.privirex.app.R;
import com.privirex.app.customview.KChartView;
import com.privirex.app.customview.TransactionListAdapter;
import com.privirex.app.protocol.chart.CandleData;
import com.privirex.app.protocol.chart.CandlestickResult;
import com.privirex.app.protocol.chart.CandlestickTask;
import com.privirex.app.protocol.chart.ChartInterval;
import com.privirex.app.protocol.chart.DepthResult;
import com.privirex.app.protocol.chart.DepthTask;
import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.thirdparty.Market;
import com.privirex.app.protocol.thirdparty.MarketRegistry;
import com.privirex.app.protocol.ticker.RichTickerTask;
import com.privirex.app.protocol.ticker.Ticker;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.ExtendedWebView;
import com.privirex.app.util.IndicatorCalculator;
import com.privirex.app.util.LocaleUtils;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.ToggleButtonGroup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceDetailFragment extends BaseRefreshFragment {
    private TextView coinLabel;
    private TextView marketView;
    private TextView lastPreferred;
    private TextView lastSecond;
    private TextView buyPreferred;
    private TextView sellPreferred;
    private TextView buySecond;
    private TextView sellSecond;
    private TextView highPreferred;
    private TextView lowPreferred;
    private TextView highSecond;
    private TextView lowSecond;
    private TextView diffView;
    private TextView feeView;
    private TextView additionView;

    private ToggleButtonGroup durationGroup;
    private ExtendedWebView chartWebView;
    private KChartView chartView;
    private TransactionListAdapter chartAdapter;

    private ImageView adImage;
    private Button bindButton;
    private View toolbar;

    private TextView fullChartButton;

    /**
     * Set from the config in createContentView. Stays null when no config was passed, and loadData
     * then skips its work only if AppUtils.isBlank treats null as blank.
     */
    private String marketId;
    private String marketName;
    private CoinType coinType;
    private MarketConfig marketConfig;
    /**
     * Holds the candles of the last accepted load. loadChartData clears it and later replaces it
     * with a freshly parsed list, and chartAdapter is given that same list.
     */
    private List<CandleData> candles = new ArrayList<>();
    /**
     * The interval the user has selected. The full-chart button passes it on, periodic reloads use
     * it, and candle results for any other interval are dropped.
     */
    private ChartInterval duration = ChartInterval.HOUR;

    /**
     * Counts loadData calls since the view was created or the fragment resumed. The chart reload
     * schedule in loadData is based on it.
     */
    private long refreshCount = 0;

    /**
     * Looks the config up by id and passes it through the arguments bundle, so it comes back when
     * the fragment is recreated. A null lookup result is stored as null, and createContentView
     * then binds no views.
     */
    public static PriceDetailFragment newInstance(String marketId) {
        MarketConfig marketConfig = AppPreferences.getInstance().findMarketConfig(marketId);
        PriceDetailFragment fragment = new PriceDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("market_config", marketConfig);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_price_detail, container, false);
        // translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This sets a flag on the host activity's whole window, not just on this fragment's
            // view, and only on KitKat or later.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        marketConfig = (MarketConfig) getArguments().getSerializable("market_config");

        if (marketConfig != null) {
            marketId = marketConfig.market_id;
            marketName = marketConfig.name;
            coinType = CoinType.fromString(marketConfig.coin);

            // This ticker comes from the host activity's intent, not from the arguments. When
            // present, the prices show at once without waiting for the first network refresh.
            Ticker ticker = (Ticker) getActivity().getIntent().getSerializableExtra("ticker");

            marketView = (TextView) rootView.findViewById(R.id.market);
            coinLabel = (TextView) rootView.findViewById(R.id.label_coin);
            coinLabel.setText(marketConfig.coinType.toUpperCase());
            lastPreferred = (TextView) rootView.findViewById(R.id.preferred_currency_last);
            lastSecond = (TextView) rootView.findViewById(R.id.second_currency_last);
            buyPreferred = (TextView) rootView.findViewById(R.id.buy_preferred);
            buySecond = (TextView) rootView.findViewById(R.id.buy_second);
            sellPreferred = (TextView) rootView.findViewById(R.id.sell_preferred);
            sellSecond = (TextView) rootView.findViewById(R.id.sell_second);
            highPreferred = (TextView) rootView.findViewById(R.id.high_preferred);
            highSecond = (TextView) rootView.findViewById(R.id.high_second);
            lowPreferred = (TextView) rootView.findViewById(R.id.low_preferred);
            lowSecond = (TextView) rootView.findViewById(R.id.low_second);
            diffView = (TextView) rootView.findViewById(R.id.diff);
            feeView = (TextView) rootView.findViewById(R.id.fee);
            additionView = (TextView) rootView.findViewById(R.id.addition);

            chartWebView = (ExtendedWebView) rootView.findViewById(R.id.webView);
            adImage = (ImageView) rootView.findViewById(R.id.ad);
            // The trade button is in the activity's toolbar, not in this fragment's layout, so it
            // is looked up through the activity.
            toolbar = getActivity().findViewById(R.id.toolbar);
            bindButton = (Button) toolbar.findViewById(R.id.bind);
            durationGroup = (ToggleButtonGroup) rootView.findViewById(R.id.candle_stick_duration_group);
            chartView = (KChartView) rootView.findViewById(R.id.kchart_view);
            fullChartButton = (TextView) rootView.findViewById(R.id.full);

            // All the views must be bound before these calls. setupChartListeners also starts
            // loading the chart page, and its finish callback triggers the first chart data load.
            setupKChart();
            bindTradeButton();
            showDataSource(marketConfig);
            setupChartListeners();
            if (ticker != null) {
                updateAd(ticker);
                updatePrices(ticker);
            }
            refreshCount = 0;
        }

        return rootView;
    }

    /**
     * Shows "data from" with the source name as a tappable label that opens the config's url in a
     * browser. The label is hidden when the source is blank or there is no config.
     */
    private void showDataSource(final MarketConfig marketConfig) {
        if (marketConfig != null && !AppUtils.isBlank(marketConfig.from)) {
            additionView.setVisibility(View.VISIBLE);
            additionView.setText(getText(R.string.data_from) + "  " + marketConfig.from);
            additionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openUrlInBrowser(getActivity(), marketConfig.url);
                }
            });
        } else {
            additionView.setVisibility(View.GONE);
        }
    }

    private void setupChartListeners() {
        // Highlights the button whose tag equals the current interval's label. Each button's tag
        // is mapped back to an interval the same way when it is clicked.
        durationGroup.selectTag(String.valueOf(duration.getLabel()));
        durationGroup.setOnClickListenerForAllButtons(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags that match no interval return null and are ignored. The load is started
                // before duration is updated, and the UI-thread check in loadChartData runs only
                // after parsing, so it compares against the new value.
                ChartInterval ci = ChartInterval.fromLabel(v.getTag().toString());
                if (ci != null) {
                    loadChartData(marketId, ci);
                    duration = ci;
                }
            }
        });
        // Opens the full-screen chart activity, passing the market id and the selected interval.
        fullChartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PriceDetailFragment.this.getContext(), KChartActivity.class);
                intent.putExtra("market_id", marketId);
                intent.putExtra("market_duration", duration);
                startActivity(intent);
            }
        });

        // The client is installed before loadUrl so that onPageFinished is sure to see the page
        // finish. The JavaScript calls only work after the page has loaded, so the first depth and
        // candle load waits for this callback.
        chartWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (isAdded()) {
                    // Initializes the page's depth chart with the theme colors before any data is
                    // drawn into it.
                    chartWebView.loadUrl("javascript:view_depth_chart.init(" + AppUtils.buildThemeColorsJson(getActivity()) + ");");
                    loadChartData(marketId, duration);
                }
            }
        });
        chartWebView.loadUrl("file:///android_asset/chart.html");
    }

    /**
     * The button does something only if the registry knows this market id. After asking the market
     * to bind an account, it finishes the host activity.
     */
    private void bindTradeButton() {
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Market market = MarketRegistry.getMarket(marketId);
                if (market != null) {
                    market.bindAccount(getActivity(), PriceDetailFragment.this);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Fills every price field from the ticker, then the volume, the fee and the ad. It is called
     * with the intent's ticker and again on each successful refresh.
     */
    private void updatePrices(final Ticker ticker) {
        marketView.setText(marketName);

        Currency2 currency = AppPreferences.getInstance().getPreferredCurrency();
        // With CNY preferred, the last price still leads with USD when the ticker reports no CNY
        // support. Buy, sell, high and low always lead with ￥ in this branch.
        if (currency.equals(Currency2.CNY)) {
            if (ticker.supportCny) {
                lastPreferred.setText("￥" + AmountFormatter.formatCoinAmount(coinType, ticker.last.cny));
                lastSecond.setText("$" + AmountFormatter.formatCoinAmount(coinType, ticker.last.usd));
            } else {
                lastPreferred.setText("$" + AmountFormatter.formatCoinAmount(coinType, ticker.last.usd));
                lastSecond.setText("￥" + AmountFormatter.formatCoinAmount(coinType, ticker.last.cny));
            }

            buyPreferred.setText("￥" + AmountFormatter.formatCoinAmount(coinType, ticker.buy.cny));
            sellPreferred.setText("￥" + AmountFormatter.formatCoinAmount(coinType, ticker.sell.cny));
            highPreferred.setText("￥" + AmountFormatter.formatCoinAmount(coinType, ticker.high.cny));
            lowPreferred.setText("￥" + AmountFormatter.formatCoinAmount(coinType, ticker.low.cny));
            buySecond.setText("＄" + AmountFormatter.formatCoinAmount(coinType, ticker.buy.usd));
            sellSecond.setText("＄" + AmountFormatter.formatCoinAmount(coinType, ticker.sell.usd));
            highSecond.setText("＄" + AmountFormatter.formatCoinAmount(coinType, ticker.high.usd));
            lowSecond.setText("＄" + AmountFormatter.formatCoinAmount(coinType, ticker.low.usd));
        } else {
            // With any currency other than CNY preferred, USD leads and CNY is second for every
            // field, whatever supportCny says.
            lastPreferred.setText(" $" + AmountFormatter.formatCoinAmount(coinType, ticker.last.usd));
            lastSecond.setText(" ￥" + AmountFormatter.formatCoinAmount(coinType, ticker.last.cny));
            buyPreferred.setText("＄" + AmountFormatter.formatCoinAmount(coinType, ticker.buy.usd));
            sellPreferred.setText("＄" + AmountFormatter.formatCoinAmount(coinType, ticker.sell.usd));
            highPreferred.setText("＄" + AmountFormatter.formatCoinAmount(coinType, ticker.high.usd));
            lowPreferred.setText("＄" + AmountFormatter.formatCoinAmount(coinType, ticker.low.usd));
            buySecond.setText("￥" + AmountFormatter.formatCoinAmount(coinType, ticker.buy.cny));
            sellSecond.setText("￥" + AmountFormatter.formatCoinAmount(coinType, ticker.sell.cny));
            highSecond.setText("￥" + AmountFormatter.formatCoinAmount(coinType, ticker.high.cny));
            lowSecond.setText("￥" + AmountFormatter.formatCoinAmount(coinType, ticker.low.cny));
        }

        // The language code picks the volume unit: Chinese groups by 万 (ten thousand), other
        // languages by K (thousand).
        String currentLanguage = LocaleUtils.toLanguageCode(AppPreferences.getInstance().getLanguageOfApp());
        if (currentLanguage.equals("zh")) {
            // Volumes of one million or more are divided by 10000 and rounded with no decimals.
            // For example, 1,500,000 shows as "150万", while 999,999 shows in full.
            diffView.setText(ticker.volume > 999999.999999 ? String.format("%.0f万", (ticker.volume / 10000.0)) : String.format("%.0f", ticker.volume));
        } else {
            // Volumes of 100,000 or more are divided by 1000. For example, 250,000 shows as
            // "250K", while 99,999 stays "99999".
            diffView.setText(ticker.volume > 99999.999999 ? String.format("%.0fK", (ticker.volume / 1000.0)) : String.format("%.0f", ticker.volume));
        }

        feeView.setText(AppUtils.formatDecimal(ticker.fee) + "%");
        updateAd(ticker);
    }

    /**
     * Shows the ad image only when the ticker carries one. Otherwise the image is hidden, so a
     * later ticker without an ad removes an earlier one.
     */
    private void updateAd(Ticker ticker) {
        if (ticker.adInContent != null) {
            adImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ticker.adInContent.imageUrl, adImage);
            final String adUrl = ticker.adInContent.linkUrl;
            // Opens the ad link with a generic VIEW intent and records the click, with the link as
            // its label, in analytics.
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(adUrl));
                    startActivity(i);
                    AnalyticsTracker.sendEvent(AnalyticsTracker.ui, AnalyticsTracker.clickAdPriceDetailContent, adUrl);
                }
            });
        } else {
            adImage.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads both charts for the given market and interval. The candle request runs from a new
     * thread and its result is applied on the UI thread. The depth request is always made, whether
     * or not candles are supported.
     */
    private void loadChartData(final String marketId, final ChartInterval interval) {
        // With no config, the depth chart treats the market as supporting CNY.
        final boolean supportCny = (marketConfig == null || marketConfig.support_cny);
        // Candles need a config that supports them. Otherwise the interval buttons and the candle
        // chart are hidden, and only the depth chart loads.
        boolean candleStickSupported = marketConfig != null && marketConfig.isSupportCandleStick();
        if (candleStickSupported) {
            durationGroup.setVisibility(View.VISIBLE);
            // Cleared on the calling thread before the request starts. Each load parses into its
            // own list, which replaces this one on the UI thread if its interval is still selected.
            candles.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        CandlestickTask candlestickTask = new CandlestickTask();
                        candlestickTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                            @Override
                            public void onTaskFinished(Object result) {
                                if (isAdded()) {
                                    CandlestickResult candlestickResult = (CandlestickResult) result;
                                    if (candlestickResult != null && candlestickResult.isSuccess()) {
                                        final List<CandleData> loaded = new ArrayList<>();
                                        try {
                                            // The response is expected to be an object whose
                                            // "data" array holds one row per candle: timestamp,
                                            // open, high, low, close and volume, all read as
                                            // strings.
                                            JSONObject data = new JSONObject(candlestickResult.getJson());
                                            JSONArray candleArray = data.getJSONArray("data");
                                            for (int i = 0; i < candleArray.length(); i++) {
                                                JSONArray groupArray = candleArray.getJSONArray(i);
                                                // Date(long) takes the timestamp as epoch
                                                // milliseconds and formats it in the device's time
                                                // zone.
                                                long timestamp = Long.parseLong(groupArray.getString(0));
                                                // 时间戳转为时间对象，定义格式，时间格式化
                                                Date d = new Date(timestamp);
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                                CandleData data2 = new CandleData();
                                                // Each candle is labelled with the interval's
                                                // toString value.
                                                data2.setLabel(interval + "");
                                                data2.setDate(sdf.format(d));
                                                data2.setOpen(Float.parseFloat(groupArray.getString(1)));
                                                data2.setHigh(Float.parseFloat(groupArray.getString(2)));
                                                data2.setLow(Float.parseFloat(groupArray.getString(3)));
                                                data2.setClose(Float.parseFloat(groupArray.getString(4)));
                                                data2.setVolume(Float.parseFloat(groupArray.getString(5)));
                                                loaded.add(data2);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // If parsing fails partway, the candles parsed before the
                                        // failure are still shown. A response with no rows, or one
                                        // that fails on its first row, leaves the chart as it is.
                                        if (!loaded.isEmpty()) {
                                            // Indicators are computed off the UI thread, on the
                                            // whole list, before it is handed to the chart.
                                            IndicatorCalculator.computeAllIndicators(loaded);
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Drops the result if the user picked another
                                                    // interval while this load was in flight. This stops
                                                    // a slow earlier response from overwriting the newer
                                                    // chart.
                                                    if (interval != duration) {
                                                        return;
                                                    }
                                                    candles = loaded;
                                                    chartAdapter.refreshItems(candles, true);
                                                    chartView.notifyDataChanged();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        });
                        candlestickTask.execute(marketId, interval.getLabel(), String.valueOf(interval.getStep()));
                    }
                }
            }).start();
        } else {
            durationGroup.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
        }

        DepthTask depthTask = new DepthTask();
        depthTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                if (isAdded()) {
                    DepthResult depthResult = (DepthResult) result;
                    if (depthResult != null && depthResult.isSuccess()) {
                        // Builds draw_depth_chart(supportCny, depthJson, labelsJson). Both JSON
                        // payloads are passed as quoted JavaScript strings, so the page receives
                        // them as text.
                        String script = "draw_depth_chart(" + Boolean.toString(supportCny) + ","
                                + toJsStringLiteral(depthResult.getJson()) + ","
                                + toJsStringLiteral(AppUtils.buildChartLabelsJson(getActivity())) + ");";
                        String url = "javascript:" + script;
                        chartWebView.loadUrl(url);
                    }
                }
            }
        });
        depthTask.execute(marketId);
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @Override
    public void onResume() {
        // The count is reset before super.onResume, so any load the base class starts while
        // resuming sees zero and refreshes only the ticker.
        refreshCount = 0;
        super.onResume();
        // coinType is set only when a config was present. The screen name is the price-detail name
        // plus "_" plus the lowercased coin type.
        if (coinType != null) {
            AnalyticsTracker.sendScreenView(AnalyticsTracker.priceDetail + "_" + coinType.toString().toLowerCase());
        }
    }

    @Override
    protected void loadData() {
        // Each call refreshes the ticker. The refresh spinner is stopped whether or not a ticker
        // came back, as long as the fragment is still added.
        if (!AppUtils.isBlank(marketId)) {
            RichTickerTask tickerTask = new RichTickerTask();
            tickerTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(Object result) {
                    if (isAdded()) {
                        Ticker ticker = (Ticker) result;
                        if (ticker != null) {
                            updatePrices(ticker);
                        }
                        stopRefreshing();
                    }
                }
            });
            tickerTask.execute(marketId);

            // refresh chart less often than ticker
            if (refreshCount != 0) {
                // The first call, with count zero, never reloads the charts, because the
                // page-finished callback already does that. After that, the chart reload rate
                // depends on the refresh interval.
                int refreshInterval = AppPreferences.getInstance().getRefreshInterval();
                if (refreshInterval > 0 && refreshInterval < 10 * 1000) {
                    // Integer division gives how many ticker refreshes fit in 10 * 1000. For
                    // example, an interval of 3000 gives step 3, so the charts reload on counts 3,
                    // 6, 9 and so on.
                    int step = 10 * 1000 / refreshInterval;
                    if (refreshCount % step == 0) {
                        loadChartData(marketId, duration);
                    }
                } else if (refreshInterval > 0 && refreshInterval >= 10 * 1000) {
                    loadChartData(marketId, duration);
                }
            }
            // inc count
            refreshCount++;
        }
    }

    @Override
    protected int[] getSwipeableChildIds() {
        return new int[0];
    }

    /**
     * Creates the adapter that loadChartData later fills and wires it into the candle chart. It
     * must run before any candle result arrives, because that result calls refreshItems on the
     * adapter.
     */
    protected void setupKChart() {
        // setup k chart
        chartAdapter = new TransactionListAdapter();
        // Both colors are resolved from the current theme's attributes, so the chart follows the
        // app theme.
        String gridLineColor = AppUtils.getColorHex(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.background1));
        String lineColor = AppUtils.getColorHex(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.background2));
        chartView.setBackgroundColors(gridLineColor, lineColor);
        chartView.setAdapter(chartAdapter);
        chartView.setDateTimeFormatter(new com.chart.formatter.DayFormatter());
        // A 4 by 4 grid, with the over-scroll range below converted from 100dp to pixels for this
        // screen.
        chartView.setGridRows(4);
        chartView.setGridColumns(4);
        chartView.setOnSelectedChangedListener(new com.chart.view.ChartView.OnSelectedChangedListener() {
            @Override
            public void onSelected(com.chart.view.ChartView view, Object obj, int index) {
                CandleData qs = (CandleData) obj;
            }
        });
        chartView.setOverScrollRange(com.chart.util.ChartUnits.dpToPx(getActivity(), 100.0F));
    }

}
