/*
 * Shows one market's price detail page: ticker prices in two currencies, volume, fee, content and
 * header ads, plus candle-stick and depth charts drawn by JavaScript in a local chart page. The
 * MarketConfig arrives through the fragment arguments, and an initial Ticker can come from the
 * hosting activity's intent. Each pull or timed refresh from RefreshableFragment lands in
 * onRefresh, which fetches a fresh ticker and, on a throttled schedule, both charts. A separate
 * handler loop rotates header ads in the activity's shared toolbar every five seconds, and
 * start/stop keep at most one copy of that loop posted while the fragment is resumed and is the
 * selected pager page.
 */
package com.privirex.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privirex.app.Config;
import com.privirex.app.R;
import com.privirex.app.protocol.chart.CandleStickData;
import com.privirex.app.protocol.chart.CandleStickDuration;
import com.privirex.app.protocol.chart.DepthChartData;
import com.privirex.app.protocol.chart.GetCandleStickTask;
import com.privirex.app.protocol.chart.GetDepthChartTask;
import com.privirex.app.protocol.marketconfig.MarketConfig;
import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.ITradeMarket;
import com.privirex.app.protocol.thirdparty.TradeMarketFactory;
import com.privirex.app.protocol.ticker.DataAdItem;
import com.privirex.app.protocol.ticker.DataAds;
import com.privirex.app.protocol.ticker.RichTickerTask;
import com.privirex.app.protocol.ticker.Ticker;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.ExtendedWebView;
import com.privirex.app.util.GoogleAnalystics;
import com.privirex.app.util.Language;
import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.ToggleButtonGroup;
import com.privirex.app.util.ViewPagerFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

public class QuotationsFragment extends RefreshableFragment implements ViewPagerFragment.OnPrimaryFragmentListener {
    /**
     * Delay between header-ad rotations in the toolbar; the ad loop reposts itself with this
     * delay.
     */
    final int UPDATE_INTERVAL_MS = 5 * 1000;
    private MarketConfig mMarketConfig;
    private String mMarketId;
    private String mMarketName;
    private CoinType mCoin;

    private TextView mMarket;
    private TextView mLabelCoin;
    private TextView mPreferredCurrencyLast;
    private TextView mBuyPreferred;
    private TextView mSellPreferred;
    private TextView mHighPreferred;
    private TextView mLowPreferred;
    private TextView mSecondCurrencyLast;
    private TextView mBuySecond;
    private TextView mSellSecond;
    private TextView mHighSecond;
    private TextView mLowSecond;
    private TextView mVol;
    private TextView mFee;
    private TextView mAddition;
    private ExtendedWebView mChart;
    private ImageView mAd;
    private View mActionbar;
    private TextView mActionbarTitle;
    private LinearLayout mActionbarAd;
    private TextView mActionbarAdPrimary;
    private TextView mActionbarAdSecondary;
    private Button mActionbarBind;
    private DataAds mHeaderAds;
    /**
     * Index of the next header ad to show; it wraps to 0 once it reaches the list size, so a
     * shorter new ad list cannot index past its end.
     */
    private int mCurrentAdIndex = 0;
    private ToggleButtonGroup mCandleStickDurationGroup;
    /**
     * Candle duration used for the first chart draw and for every timed redraw; only a tap on a
     * duration button changes it.
     */
    private CandleStickDuration mCurrentCandleStickDuration = CandleStickDuration.HOUR;

    /**
     * Looks up the MarketConfig for the id now and stores the object itself in the arguments.
     * onCreateContentView reads its fields straight away, so the id must resolve to a config.
     */
    public static QuotationsFragment newInstance(String marketId) {
        MarketConfig mc = Config.getInstance().getMarketConfigById(marketId);
        QuotationsFragment fragment = new QuotationsFragment();
        Bundle args = new Bundle();
        args.putSerializable("market_config", mc);
        fragment.setArguments(args);

        return fragment;
    }

    public QuotationsFragment() {
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_price_detail, container, false);

        // Config fields are copied into plain fields here because the chart and ticker callbacks
        // read them later, after this method has returned.
        mMarketConfig = (MarketConfig) getArguments().getSerializable("market_config");
        mMarketId = mMarketConfig.market_id;
        mMarketName = mMarketConfig.name;
        mCoin = CoinType.fromString(mMarketConfig.coin);
        // A ticker passed by the launching activity lets the page fill in at once, before the
        // first network refresh finishes.
        Ticker ticker = (Ticker) getActivity().getIntent().getSerializableExtra("ticker");

        mMarket = (TextView) rootView.findViewById(R.id.market);
        mLabelCoin = (TextView) rootView.findViewById(R.id.label_coin);
        mLabelCoin.setText(mMarketConfig.coinType.toUpperCase());
        mPreferredCurrencyLast = (TextView) rootView.findViewById(R.id.preferred_currency_last);
        mSecondCurrencyLast = (TextView) rootView.findViewById(R.id.second_currency_last);
        mBuyPreferred = (TextView) rootView.findViewById(R.id.buy_preferred);
        mBuySecond = (TextView) rootView.findViewById(R.id.buy_second);
        mSellPreferred = (TextView) rootView.findViewById(R.id.sell_preferred);
        mSellSecond = (TextView) rootView.findViewById(R.id.sell_second);
        mHighPreferred = (TextView) rootView.findViewById(R.id.high_preferred);
        mHighSecond = (TextView) rootView.findViewById(R.id.high_second);
        mLowPreferred = (TextView) rootView.findViewById(R.id.low_preferred);
        mLowSecond = (TextView) rootView.findViewById(R.id.low_second);
        mVol = (TextView) rootView.findViewById(R.id.diff);
        mFee = (TextView) rootView.findViewById(R.id.fee);
        mAddition = (TextView) rootView.findViewById(R.id.addition);
        mChart = (ExtendedWebView) rootView.findViewById(R.id.webView);
        mAd = (ImageView) rootView.findViewById(R.id.ad);

        // These views belong to the activity's toolbar, not to this fragment's layout, so other
        // fragments share them; the header ad code writes into them only when this page is the one
        // on screen.
        mActionbar = getActivity().findViewById(R.id.toolbar);
        mActionbarTitle = (TextView) mActionbar.findViewById(R.id.title);
        mActionbarAd = (LinearLayout) mActionbar.findViewById(R.id.ads);
        mActionbarAdPrimary = (TextView) mActionbar.findViewById(R.id.primary);
        mActionbarAdSecondary = (TextView) mActionbar.findViewById(R.id.secondary);
        mActionbarBind = (Button) mActionbar.findViewById(R.id.bind);

        mCandleStickDurationGroup = (ToggleButtonGroup) rootView.findViewById(R.id.candle_stick_duration_group);

        initActionbar();
        initAdditionText(mMarketConfig);
        initChatView();

        if (ticker != null) {
            refreshAds(ticker);
            refreshTicker(ticker);
        }

        // Resetting the count makes the next onRefresh treat itself as the first one and draw the
        // charts at once.
        mRefreshCount = 0;

        return rootView;
    }

    /**
     * The source line is hidden when there is no config or no source name; when shown, tapping it
     * opens the config's url in an external browser.
     */
    private void initAdditionText(final MarketConfig mc) {
        if ((mc == null) || Misc.isEmptyOrNull(mc.from)) {
            mAddition.setVisibility(View.GONE);
        } else {
            mAddition.setVisibility(View.VISIBLE);
            mAddition.setText(getText(R.string.data_from) + "  " + mc.from);
            mAddition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Misc.startExternalBrowser(getActivity(), mc.url);
                }
            });
        }
    }

    /**
     * The duration buttons redraw both charts for the tapped duration. Chart drawing on load waits
     * for the page to finish, because the JavaScript functions exist only after chart.html has
     * loaded.
     */
    private void initChatView() {
        mCandleStickDurationGroup.selectTag(String.valueOf(mCurrentCandleStickDuration.getTag()));
        mCandleStickDurationGroup.setOnClickListenerForAllButtons(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tag that maps to no known duration is ignored, leaving both the chart and the
                // current duration unchanged.
                String tag = view.getTag().toString();
                CandleStickDuration duration = CandleStickDuration.fromTag(tag);
                if (duration != null) {
                    refreshCharts(mMarketId, duration);
                    mCurrentCandleStickDuration = duration;
                }
            }
        });

        mChart.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                if (isAdded()) {
                    // The depth chart is set up with the theme first, and then both charts are
                    // drawn. The isAdded check keeps getActivity from being used after the
                    // fragment has been detached.
                    mChart.loadUrl("javascript:view_depth_chart.init(" + Misc.getChartThemes(getActivity()) + ");");
                    refreshCharts(mMarketId, mCurrentCandleStickDuration);
                }
            }
        });
        mChart.loadUrl("file:///android_asset/chart.html");
    }

    /**
     * Binding only goes ahead when a trade market exists for this id; after bindAccount the
     * hosting activity is closed.
     */
    private void initActionbar() {
        mActionbarBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ITradeMarket tradeMarket = TradeMarketFactory.getInstance(mMarketId);
                if (tradeMarket != null) {
                    tradeMarket.bindAccount(getActivity(), QuotationsFragment.this);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Fills every price field from one ticker. In CNY mode the buy, sell, high and low rows always
     * show yuan first, but "last" shows yuan first only when the ticker supports CNY; in any other
     * mode dollars come first.
     */
    private void refreshTicker(Ticker ticker) {
        mMarket.setText(mMarketName);

        if (Config.getInstance().getPreferredCurrency().equals(CurrencyType.CNY)) {
            if (ticker.supportCny) {
                mPreferredCurrencyLast.setText("￥" + Misc.formatPrice(mCoin, ticker.last.cny));
                mSecondCurrencyLast.setText("$" + Misc.formatPrice(mCoin, ticker.last.usd));
            } else {
                mPreferredCurrencyLast.setText("$" + Misc.formatPrice(mCoin, ticker.last.usd));
                mSecondCurrencyLast.setText("￥" + Misc.formatPrice(mCoin, ticker.last.cny));
            }
            mBuyPreferred.setText("￥" + Misc.formatPrice(mCoin, ticker.buy.cny));
            mSellPreferred.setText("￥" + Misc.formatPrice(mCoin, ticker.sell.cny));
            mHighPreferred.setText("￥" + Misc.formatPrice(mCoin, ticker.high.cny));
            mLowPreferred.setText("￥" + Misc.formatPrice(mCoin, ticker.low.cny));
            mBuySecond.setText("＄" + Misc.formatPrice(mCoin, ticker.buy.usd));
            mSellSecond.setText("＄" + Misc.formatPrice(mCoin, ticker.sell.usd));
            mHighSecond.setText("＄" + Misc.formatPrice(mCoin, ticker.high.usd));
            mLowSecond.setText("＄" + Misc.formatPrice(mCoin, ticker.low.usd));
        } else {
            mPreferredCurrencyLast.setText(" $" + Misc.formatPrice(mCoin, ticker.last.usd));
            mSecondCurrencyLast.setText(" ￥" + Misc.formatPrice(mCoin, ticker.last.cny));
            mBuyPreferred.setText("＄" + Misc.formatPrice(mCoin, ticker.buy.usd));
            mSellPreferred.setText("＄" + Misc.formatPrice(mCoin, ticker.sell.usd));
            mHighPreferred.setText("＄" + Misc.formatPrice(mCoin, ticker.high.usd));
            mLowPreferred.setText("＄" + Misc.formatPrice(mCoin, ticker.low.usd));
            mBuySecond.setText("￥" + Misc.formatPrice(mCoin, ticker.buy.cny));
            mSellSecond.setText("￥" + Misc.formatPrice(mCoin, ticker.sell.cny));
            mHighSecond.setText("￥" + Misc.formatPrice(mCoin, ticker.high.cny));
            mLowSecond.setText("￥" + Misc.formatPrice(mCoin, ticker.low.cny));
        }

        // The volume is shortened with a unit that suits the language. For Chinese, 2,500,000
        // becomes "250万" (ten-thousands). For other languages, 150000 becomes "150K", while 99999
        // stays "99999".
        Language lan = Config.getInstance().getLanguage();
        if (Language.toLanguageCode(lan).equals("zh")) {
            mVol.setText(ticker.volume > 999999.999999 ? String.format("%.0f万", ticker.volume / 10000.0) : String.format("%.0f", ticker.volume));
        } else {
            mVol.setText(ticker.volume > 99999.999999 ? String.format("%.0fK", ticker.volume / 1000.0) : String.format("%.0f", ticker.volume));
        }

        mFee.setText(Misc.removeHtmlTags(ticker.fee) + "%");

        refreshAds(ticker);
    }

    /**
     * The content ad is shown only when the ticker has one. The header ad list is only stored
     * here; refreshHeaderAd shows it later.
     */
    private void refreshAds(Ticker ticker) {
        if (ticker.adInContent != null) {
            mAd.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ticker.adInContent.imageUrl, mAd);
            final String link = ticker.adInContent.linkUrl;
            mAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    startActivity(intent);
                    GoogleAnalystics.sendEvent(GoogleAnalystics.CATEGORY_UI, GoogleAnalystics.ACTION_CLICK_AD_PRICE_DETAIL_CONTENT, link);
                }
            });
        } else {
            mAd.setVisibility(View.GONE);
        }
        // May be null, and refreshHeaderAd then leaves the toolbar as it is.
        mHeaderAds = ticker.adInHeader;
    }

    /**
     * Shows the next header ad in the shared toolbar, only while this fragment is visible and,
     * inside a ViewPagerFragment, is its current page. With three ads the order is 0, 1, 2, then 0
     * again, because the index moves on after each ad is shown.
     */
    private void refreshHeaderAd() {
        if (isVisible() && getUserVisibleHint()) {
            Fragment parent = getParentFragment();
            if (parent instanceof ViewPagerFragment) {
                Fragment current = ((ViewPagerFragment) parent).getCurrentFragment();

                if (current != this) {
                    return;
                }
            }

            if (mHeaderAds != null && mHeaderAds.size() > 0) {
                if (mCurrentAdIndex >= mHeaderAds.size()) {
                    mCurrentAdIndex = 0;
                }

                final DataAdItem adItem = mHeaderAds.get(mCurrentAdIndex);

                mActionbarTitle.setVisibility(View.GONE);
                mActionbarAd.setVisibility(View.VISIBLE);
                mActionbarAdPrimary.setText(adItem.getDisplayString());
                mActionbarAdSecondary.setText(adItem.secondary_data);

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(adItem.link));
                        startActivity(intent);
                        GoogleAnalystics.sendEvent(GoogleAnalystics.CATEGORY_UI, GoogleAnalystics.ACTION_CLICK_AD_PRICE_DETAIL_HEADER, adItem.link);
                    }
                };
                mActionbarAdPrimary.setOnClickListener(listener);
                mActionbarAdSecondary.setOnClickListener(listener);

                // Advanced only after an ad is shown, so a skipped call does not lose an ad in the
                // rotation.
                mCurrentAdIndex++;
            }
        }
    }

    private Handler mHandler = new Handler();
    /**
     * Rotates the header ad and reposts itself, so one post keeps it running until stop() removes
     * it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            refreshHeaderAd();

            mHandler.postDelayed(mRunnable, UPDATE_INTERVAL_MS);
        }
    };

    /**
     * Starts two independent async loads: the candle chart, only when the config supports it, and
     * the depth chart, always. Each one draws by calling a JavaScript function in the chart page.
     * Results that arrive after detach are dropped.
     */
    private void refreshCharts(String market, final CandleStickDuration duration) {
        // With no config, the chart is told that CNY is supported.
        final boolean cnySupported = (mMarketConfig != null) ? mMarketConfig.support_cny : true;

        boolean candleStickSupported = (mMarketConfig != null) && mMarketConfig.isSupportCandleStick();

        if (candleStickSupported) {
            mCandleStickDurationGroup.setVisibility(View.VISIBLE);
            GetCandleStickTask task = new GetCandleStickTask();
            task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(Object result) {
                    if (isAdded()) {
                        CandleStickData candleStickData = (CandleStickData) result;
                        if (candleStickData != null && candleStickData.isSuccess()) {
                            // The chart data is wrapped in single quotes, so it goes through
                            // escapeJsString to keep any quote or backslash from ending the
                            // JavaScript string literal.
                            String js = "draw_candle_chart("
                                    + "'" + escapeJsString(candleStickData.getChartData()) + "',"
                                    + duration.getDataGrouping() + ","
                                    + duration.getTickInterval() + ",'"
                                    + Misc.getChartNames(getActivity()) + "',"
                                    + Boolean.toString(cnySupported) + ");";
                            mChart.loadUrl("javascript:" + js);
                        }
                    }
                }
            });
            // Arguments passed to the task: market id, duration tag, and how far back to fetch.
            task.execute(market, duration.getTag(), String.valueOf(duration.getAgo()));
        } else {
            mCandleStickDurationGroup.setVisibility(View.GONE);
        }

        GetDepthChartTask task = new GetDepthChartTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                if (isAdded()) {
                    DepthChartData depthChartData = (DepthChartData) result;
                    if (depthChartData != null && depthChartData.isSuccess()) {
                        String js = "draw_depth_chart("
                                + Boolean.toString(cnySupported) + ",'"
                                + escapeJsString(depthChartData.getChartData()) + "','"
                                + Misc.getChartNames(getActivity()) + "');";
                        mChart.loadUrl("javascript:" + js);
                    }
                }
            }
        });
        task.execute(market);
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || " ,.:[]{}-_+".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * True while mRunnable is posted. start() and stop() check it so the ad loop is never posted
     * twice, which would double the rotation rate.
     */
    private boolean mHasCallback = false;
    /**
     * Counts onRefresh calls since the last reset; it is used to throttle chart and header-ad
     * redraws.
     */
    private long mRefreshCount = 0;

    @Override
    public void onResume() {
        // This must be reset before super.onResume(), because the base class may call onRefresh
        // from there, and the charts should be drawn on that first call.
        mRefreshCount = 0;

        super.onResume();

        start();

        GoogleAnalystics.sendScreen(GoogleAnalystics.PRICE_DETAIL + "_" + mCoin.toString().toLowerCase());
    }

    @Override
    protected void onRefresh() {
        RichTickerTask task = new RichTickerTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The result arrives asynchronously; once the fragment is detached, the views and
                // activity must not be touched. A null result leaves the old values on screen but
                // still stops the spinner.
                if (isAdded()) {
                    if (result != null) {
                        Ticker ticker = (Ticker) result;
                        refreshTicker(ticker);

                        // By precedence this is (count % 20) * 1000, which is zero when the count
                        // is a multiple of 20. So the header ad is shown on the first two
                        // refreshes and then on every twentieth.
                        if (mRefreshCount <= 1 || mRefreshCount % 20 * 1000 == 0) {
                            refreshHeaderAd();
                        }
                    }

                    stopRefreshing();
                }
            }
        });
        task.execute(mMarketId);

        // Charts are redrawn at most about once per min_refresh_interval milliseconds
        if (mRefreshCount == 0) {
            refreshCharts(mMarketId, mCurrentCandleStickDuration);
        } else {
            // Example: with a 3000 ms refresh interval, times is 10000 / 3000 = 3, so charts
            // redraw on counts 3, 6, 9 and so on, about every 9 s. Any interval from 5001 to 9999
            // gives times = 1, which means every refresh. An interval of 0 or less never redraws
            // after the first refresh.
            final int min_refresh_interval = 10000;
            int refresh_interval = Config.getInstance().getRefreshInterval();
            if (refresh_interval > 0 && refresh_interval < min_refresh_interval) {
                int times = min_refresh_interval / refresh_interval;
                if (mRefreshCount % times == 0) {
                    refreshCharts(mMarketId, mCurrentCandleStickDuration);
                }
            } else if (refresh_interval > 0 && refresh_interval >= min_refresh_interval) {
                refreshCharts(mMarketId, mCurrentCandleStickDuration);
            }
        }

        mRefreshCount++;
    }

    @Override
    protected int[] getRefreshChildren() {
        return new int[]{};
    }

    @Override
    public void onPause() {
        super.onPause();
        stop();
    }

    /**
     * Called by the pager when its selected page changes, so the ad loop runs only on the page
     * being shown.
     */
    @Override
    public void onFragmentSelected(Fragment fragment) {
        if (fragment == this) {
            start();
        } else {
            stop();
        }
    }

    /**
     * Posts without a delay, so the first ad appears at once, then every UPDATE_INTERVAL_MS.
     */
    private void start() {
        if (!mHasCallback) {
            mHandler.post(mRunnable);
            mHasCallback = true;
        }
    }

    private void stop() {
        if (mHasCallback) {
            mHandler.removeCallbacks(mRunnable);
            mHasCallback = false;
        }
    }
}
