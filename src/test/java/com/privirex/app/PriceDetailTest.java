/*
 * Drives one pass through a market's detail screens under Robolectric. It opens the BTC price page
 * of MainActivity and clicks a market row, builds PriceDetailActivity from the intent that click
 * started, and then builds KChartActivity from the intent of the "full" button. Each step waits
 * with StandIn.waitUntil on a condition that the asynchronous replies from the ApiServer make
 * true, so the order matters: the market's last price is changed on the server before the row is
 * clicked, and the WebView's page-finished callback is fired by hand before depth data can reach
 * it. The helpers last and text read the newest candle of a chart adapter and the text a view
 * shows.
 */
package com.privirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.chart.adapter.BaseChartAdapter;
import com.privirex.app.customview.KChartView;
import com.privirex.app.fragment.TickerListFragment;
import com.privirex.app.protocol.chart.CandleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;

import standin.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A market opened from a coin page shows its ticker, its depth in chart.html and its
 * candles; the K-line screen draws the candles with their indicators.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceDetailTest {

    @Test
    public void marketDetailShowsTickerDepthAndCandlesAndTheKLineScreenDrawsThem() throws Exception {
        // Final because an anonymous Callable below reads the server's recorded requests.
        final ApiServer server = StandIn.server();
        MainActivity main = StandIn.startMain().get();
        // Index 1 gives the fragment this test treats as the BTC page; its list fills
        // asynchronously, hence the wait before looking for a row.
        TickerListFragment btc = Screens.pricePage(main, 1);
        final ListView list = (ListView) btc.getView().findViewById(R.id.list);
        StandIn.waitUntil("the BTC markets are listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        // The detail shows the list's ticker at once, then the stand-in's newer one.
        server.markets.setLast("2", 641.2);
        // The row is found by its display text. Its position from getPositionForView lets
        // performItemClick act as a tap and start the detail activity.
        View row = Screens.row(list, "Sample Exchange B");
        list.performItemClick(row, list.getPositionForView(row), 0);

        // Robolectric does not launch started activities, so the intent is taken from the shadow
        // and the activity is built from it by hand.
        Intent detail = shadowOf(main).getNextStartedActivity();
        final PriceDetailActivity activity = Robolectric.buildActivity(PriceDetailActivity.class, detail).setup().get();
        StandIn.waitUntil("the rich ticker is shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for 641.20, the last price set on the server before the click, so the
                // newer ticker has replaced the one carried over from the list.
                return text(activity, R.id.preferred_currency_last).equals("$641.20");
            }
        });
        // The market quotes in USD: its own price comes first, CNY converted at 6.5 second.
        assertEquals("Sample Exchange B", text(activity, R.id.market));
        // 4167.80 is 641.2 × 6.5, the USD last price converted at the CNY rate.
        assertEquals("\uffe54167.80", text(activity, R.id.second_currency_last));
        assertEquals("\uffe54160.00", text(activity, R.id.buy_preferred));
        assertEquals("\uff04640.30", text(activity, R.id.sell_second));
        assertEquals("0.1%", text(activity, R.id.fee));

        final WebView web = (WebView) activity.findViewById(R.id.webView);
        // The shadow WebView never runs the page, so onPageFinished is called directly; the depth
        // chart is then drawn through javascript: URLs, which the wait below looks for.
        assertEquals("file:///android_asset/chart.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/chart.html");
        final KChartView chart = (KChartView) activity.findViewById(R.id.kchart_view);
        StandIn.waitUntil("depth and candles arrive", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each javascript: call is recorded as the last loaded URL, so the depth call is
                // only seen while it is still the newest one.
                return shadowOf(web).getLastLoadedUrl().startsWith("javascript:draw_depth_chart(false,")
                        && chart.getAdapter().getCount() > 0;
            }
        });
        // The message argument prints the whole URL if the 640.0 depth entry is missing.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("[[640.0,"));
        // The newest candle closes at the ticker's last price, 641.2.
        assertEquals(641.2f, last(chart.getAdapter()).getClose(), 0.001f);

        // The day interval asks for day candles.
        activity.findViewById(R.id.candle_stick_duration_group).findViewWithTag("day").performClick();
        // Only the request for day candles is checked; the detail chart's contents after the
        // switch are not asserted.
        StandIn.waitUntil("day candles are asked for", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.received("GET", "chart/candlestick_day_api/2").isEmpty();
            }
        });

        activity.findViewById(R.id.full).performClick();
        Intent kline = shadowOf(activity).getNextStartedActivity();
        // The K-line screen gets the market by id; "2" is the market whose last price was set
        // above.
        assertEquals("2", kline.getStringExtra("market_id"));
        KChartActivity full = Robolectric.buildActivity(KChartActivity.class, kline).setup().get();
        final KChartView fullChart = (KChartView) full.findViewById(R.id.kchart_view);
        StandIn.waitUntil("the full chart has its candles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly 120 candles, so a different count from the server keeps the
                // wait from ending.
                return fullChart.getAdapter().getCount() == 120;
            }
        });
        CandleData lastCandle = last(fullChart.getAdapter());
        assertEquals(641.2f, lastCandle.getClose(), 0.001f);
        // A positive five-period average shows the indicators were computed over the loaded
        // candles.
        assertTrue(lastCandle.getMa5() > 0);

        // The bitmap uses the chart's size after setup. The canvas is only a recorder here and is
        // read back through ShadowLegacyCanvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(fullChart.getWidth(), fullChart.getHeight(), Bitmap.Config.ARGB_8888));
        fullChart.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        List<String> labels = new ArrayList<String>();
        // Collects every drawn text in order, so on failure the assertion message lists all the
        // labels.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            labels.add(drawn.getDrawnTextEvent(i).text);
        }
        // The candles and, under their names, the volume and every indicator.
        assertTrue(labels.toString(), labels.containsAll(Arrays.asList("VOL", "MACD", "KDJ", "RSI", "BOLL")));
        // Besides the labels, at least one rectangle and one line must have been drawn.
        assertTrue(drawn.getRectPaintHistoryCount() > 0 && drawn.getLinePaintHistoryCount() > 0);
    }

    /**
     * Expects a non-empty adapter, because with no items the index is -1. Callers wait for a count
     * above zero first.
     */
    private static CandleData last(BaseChartAdapter adapter) {
        return (CandleData) adapter.getItem(adapter.getCount() - 1);
    }

    /**
     * Casts without checking, so each id passed in must name a TextView.
     */
    private static String text(PriceDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
