package com.privirex.app.protocol.ticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.chart.CandleData;
import com.privirex.app.protocol.customticker.CustomTicker;
import com.privirex.app.protocol.customticker.CustomTickers;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.IndicatorCalculator;
import com.privirex.app.util.LocaleUtils;
import com.privirex.app.util.UpDown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the market screens rest on: the chart indicators, price and amount formatting, the
 * up/down colouring, and the two shapes of ticker answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketRulesTest {

    private static List<CandleData> candles(float... closes) {
        List<CandleData> candles = new ArrayList<CandleData>();
        for (float close : closes) {
            CandleData candle = new CandleData();
            candle.setOpen(close);
            candle.setHigh(close + 1);
            candle.setLow(close - 1);
            candle.setClose(close);
            candles.add(candle);
        }
        return candles;
    }

    @Test
    public void indicatorsOfASmallSeries() {
        List<CandleData> c = candles(10, 11, 12, 11, 13, 14);
        IndicatorCalculator.computeAllIndicators(c);

        // Moving averages over what there is until the window fills.
        assertEquals(11f, c.get(2).ma5, 1e-4);
        assertEquals(12.2f, c.get(5).ma5, 1e-4);
        assertEquals(71f / 6, c.get(5).ma10, 1e-4);

        // MACD: EMA12 - EMA26 as DIF, its 2/10 average as DEA, twice their gap as the bars.
        float dif = 10f * 11 / 13 + 11f * 2 / 13 - (10f * 25 / 27 + 11f * 2 / 27);
        assertEquals(dif, c.get(1).ema12, 1e-5);
        assertEquals(0.2f * dif, c.get(1).ma60, 1e-5);
        assertEquals(2 * (dif - 0.2f * dif), c.get(1).ema26, 1e-5);

        // RSI over 6 candles: all gains give 100; a fall after two rises gives 55/91.
        assertEquals(100f, c.get(2).kLine, 1e-3);
        assertEquals(5500f / 91, c.get(3).kLine, 1e-3);

        // Bollinger bands around MA20, two sample deviations wide; none on the first candle.
        assertTrue(Float.isNaN(c.get(0).rsi6));
        float sd = (float) Math.sqrt(5.2 / 4);
        assertEquals(11.4f, c.get(4).rsi12, 1e-4);
        assertEquals(11.4f + 2 * sd, c.get(4).rsi6, 1e-4);
        assertEquals(11.4f - 2 * sd, c.get(4).rsi24, 1e-4);
    }

    @Test
    public void pricesAreFlooredToTheCoinsDigitsAndVolumesShortened() {
        assertEquals("4200.50", AmountFormatter.formatCoinAmount(CoinType.BTC, 4200.509));
        assertEquals("28.312", AmountFormatter.formatCoinAmount(CoinType.LTC, 28.3129));
        assertEquals("0.00152", AmountFormatter.formatCoinAmount(CoinType.ALTCOIN, 0.0015239));
        // Six digits at most: a large price loses its decimals.
        assertEquals("123456", AmountFormatter.formatCoinAmount(CoinType.BTC, 123456.78));
        assertEquals(4200.51, AmountFormatter.roundCoinAmount(CoinType.BTC, 4200.509), 1e-9);

        assertEquals("1000", AmountFormatter.formatCompactAmount(1000));
        assertEquals("1.5k", AmountFormatter.formatCompactAmount(1520.3));
        assertEquals("88.1m", AmountFormatter.formatCompactAmount(88100000));
        AppPreferences.getInstance().setLanguageOfApp(LocaleUtils.ZH);
        assertEquals("2\u4e07", AmountFormatter.formatCompactAmount(20411));
    }

    @Test
    public void priceMovesAreUpDownOrUnchanged() throws Exception {
        CustomTicker before = new CustomTicker("[1,1,0,0,0,4200.5,646.2,0,0,0,0,0,0,0,0,0]");
        assertEquals(UpDown.UP, before.compare(new CustomTicker("[1,1,0,0,0,4200.6,646.2,0,0,0,0,0,0,0,0,0]")));
        assertEquals(UpDown.DOWN, before.compare(new CustomTicker("[1,1,0,0,0,4200.4,646.2,0,0,0,0,0,0,0,0,0]")));
        assertEquals(UpDown.NORMAL, before.compare(before));

        // The day's change counts to four places of the fraction.
        assertEquals(UpDown.UP, new CustomTicker("[1,1,50,7.7,0.0123,0,0,0,0,0,0,0,0,0,0,0]").diffUpDown());
        assertEquals(UpDown.DOWN, new CustomTicker("[1,1,-5,-0.7,-0.01,0,0,0,0,0,0,0,0,0,0,0]").diffUpDown());
        assertEquals(UpDown.NORMAL, new CustomTicker("[1,1,0,0,0.00004,0,0,0,0,0,0,0,0,0,0,0]").diffUpDown());
    }

    @Test
    public void tickerAnswersOfBothShapes() throws Exception {
        String ticker = "{\"market_id\":\"2\",\"name\":\"Sample Exchange B\",\"last\":{\"cny\":4160.65,\"usd\":640.1},"
                + "\"vol\":9310.8,\"status\":\"ok\",\"fee\":\"0.1\",\"support_cny\":false}";

        // A coin's list is a plain object: the top market, the configs and the tickers.
        MarketTickers list = new MarketTickers("{\"top\":\"2\",\"config\":{},\"tickers\":[" + ticker + "]}");
        assertEquals("2", list.top);
        assertEquals(640.1, list.findById(" 2 ").last.usd, 1e-9);
        assertEquals(-1, list.indexOfId("9"));

        // One market's ticker comes in the result envelope, by code or by result text.
        Ticker rich = new RichTickerTask().onParseResponse("{\"code\":0,\"message\":\"\",\"data\":" + ticker + "}", null);
        assertEquals("Sample Exchange B", rich.name);
        assertTrue(rich.isSuccess());
        assertEquals(1, rich.currencyClass);
        assertEquals(4160.65, new TickerTask().onParseResponse("{\"result\":\"success\",\"data\":" + ticker + "}", null).cny, 1e-9);
        assertNull(new TickerTask().onParseResponse("{\"code\":1,\"message\":\"no such market\"}", null));
        assertNull(new RichTickerTask().onParseResponse("{\"result\":\"fail\",\"error\":\"no such market\"}", null));

        // The custom list: positional rows under err_code, the config only when it changed.
        CustomTickers custom = new CustomTickers("{\"err_code\":0,\"data\":{\"price\":[[3,1,0.24,0.04,0.0085,28.31,4.36,"
                + "28.3,4.35,28.33,4.36,29,4.46,27.9,4.29,20411]]}}");
        assertEquals(28.31, custom.getTicker("3").lastCny, 1e-9);
        assertNull(custom.getMarketsConfig());
        assertTrue(new CustomTickers("{\"err_code\":2}").getTickers().isEmpty());
    }
}
