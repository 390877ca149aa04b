/*
 * Computes chart indicators over a list of candles ordered oldest first and writes the results
 * into fields of each CandleData in place. Each method walks the list once and carries running
 * sums or exponential averages from one candle to the next, so list order matters. Several results
 * go into fields named for a different indicator. computeAllIndicators runs computeSmas before
 * computeBollingerBands, which reads getMa20() for its mid band.
 */
package com.privirex.app.util;

import com.privirex.app.protocol.chart.CandleData;

import java.util.List;

public class IndicatorCalculator {

    /**
     * Gains and absolute changes are averaged with weights 1/6, 1/12 and 1/24, and their ratio
     * times 100 goes to kLine, dLine and jLine. Closes 10, 11 and 10.5 give a 6-period value of
     * 100 and then 62.5. The first candle gets 0, and while no close has changed both averages are
     * 0 and the ratio is NaN.
     */
    static void computeRsi(List<CandleData> candles) {
        float max1 = 0;
        float max2 = 0;
        float max3 = 0;
        float absC1 = 0;
        float absC2 = 0;
        float absC3 = 0;
        for (int i = 0; i < candles.size(); i++) {
            CandleData entry = candles.get(i);
            float currentClose = entry.getClose();
            float rsi5 = 0;
            float rsi12 = 0;
            float rsi23 = 0;
            if (i == 0) {
                max1 = 0;
                max2 = 0;
                max3 = 0;
                absC1 = 0;
                absC2 = 0;
                absC3 = 0;
            } else {
                float maxvalue = Math.max(0, currentClose - candles.get(i - 1).getClose());
                float abs = Math.abs(currentClose - candles.get(i - 1).getClose());
                max1 = (maxvalue + 5 * max1) / (1 + 5f);
                max2 = (maxvalue + 11 * max2) / (1 + 11f);
                max3 = (maxvalue + 23 * max3) / (1 + 23f);
                absC1 = (abs + 5 * absC1) / (1 + 5f);
                absC2 = (abs + 11 * absC2) / (1 + 11f);
                absC3 = (abs + 23 * absC3) / (1 + 23f);
                rsi5 = (max1 / absC1 * 100);
                rsi12 = (max2 / absC2 * 100);
                rsi23 = (max3 / absC3 * 100);
            }
            entry.kLine = rsi5;
            entry.dLine = rsi12;
            entry.jLine = rsi23;
        }
    }

    /**
     * The window holds up to nine candles ending at i. RSV places the close between the window's
     * low and high on a scale of 100, so high 12, low 8 and close 11 give 75. K and D are smoothed
     * with weight 1/3 and seeded with the first RSV; K, D and 3K - 2D go to dif, dea and macd. A
     * window whose high equals its low gives NaN.
     */
    static void computeStochastic(List<CandleData> candles) {
        float rsv = 0;
        float k = 0;
        float d = 0;
        float macd = 0;
        for (int i = 0; i < candles.size(); i++) {
            CandleData entry = candles.get(i);
            float currentClose = entry.getClose();
            int currentIndex = i - 8;
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            Float H = Float.MIN_VALUE;
            Float L = Float.MAX_VALUE;
            for (int j = currentIndex; j <= i; j++) {
                H = Math.max(H, candles.get(j).getHigh());
                L = Math.min(L, candles.get(j).getLow());
            }
            rsv = 100 * (currentClose - L) / (H - L);
            if (i == 0) {
                k = rsv;
                d = k;
            } else {
                k = (rsv + 2 * k) / 3;
                d = (k + 2 * d) / 3;
            }
            macd = 3 * k - 2 * d;
            entry.dif = k;
            entry.dea = d;
            entry.macd = macd;
        }
    }

    static void computeMacd(List<CandleData> candles) {
        // DEA = last DEA * 8/10 + current DIF * 2/10
        // MACD = 2 * (DIF - DEA)
        float ema12 = 0;
        float ema26 = 0;
        float ma60 = 0;
        float macd = 0;
        for (int i = 0; i < candles.size(); i++) {
            CandleData entry = candles.get(i);
            float currentClose = entry.getClose();
            if (i == 0) {
                ema12 = currentClose;
                ema26 = currentClose;
            } else {
                // Exponential averages with factors 2/13 and 2/27, both seeded with the first
                // close, so the first DIF is 0.
                ema12 = ema12 * 11f / 13f + currentClose * 2f / 13f;
                ema26 = ema26 * 25f / 27f + currentClose * 2f / 27f;
            }
            float dif = (ema12 - ema26);
            // DEA starts at 0 to match that first DIF, so the first candle stores 0 in all three
            // fields.
            ma60 = ma60 * 8f / 10f + dif * 2f / 10f;
            macd = 2 * (dif - ma60);

            // DIF goes to ema12, DEA to ma60 and the MACD bar value to ema26.
            entry.ema12 = dif;
            entry.ma60 = ma60;
            entry.ema26 = macd;
        }

    }

    /**
     * Mid band is entry.getMa20(), with bands at ±2 deviations over up to 20 closes. Results go
     * to rsi12 (mid), rsi6 (upper) and rsi24 (lower). The first candle has NaN bands because the
     * n-1 divisor would be 0.
     */
    static void computeBollingerBands(List<CandleData> candles) {
        for (int i = 0; i < candles.size(); i++) {
            CandleData entry = candles.get(i);
            float currentClose = entry.getClose();
            float upColum = 0;
            float downColum = 0;
            float midColum = 0;

            if (i == 0) {
                midColum = currentClose;
                upColum = Float.NaN;
                downColum = Float.NaN;
            } else {
                float standardDev = 0;
                //SUM
                float sum = 0;
                // The window size n is min(i + 1, 20) and the loop covers closes i - n + 1 to i,
                // so at i = 1 two closes are used and the divisor n - 1 is 1.
                int startIndex = i + 1 < 20 ? i + 1 : 20;
                for (int j = i - startIndex + 1; j <= i; j++) {
                    // Deviations are measured from the candle's getMa20(), not from a mean of this
                    // window.
                    float sub = candles.get(j).getClose() - entry.getMa20();
                    float powerOfSub = sub * sub;
                    sum += powerOfSub;
                }
                sum = (float) Math.sqrt((sum / (startIndex - 1)));
                standardDev = sum;
                midColum = entry.getMa20();
                upColum = midColum + standardDev * 2;
                downColum = midColum - standardDev * 2;
            }
            entry.rsi12 = midColum;
            entry.rsi6 = upColum;
            entry.rsi24 = downColum;
        }
    }

    /**
     * Exponential average with factor 2/13, seeded with the first close and written to ma30; both
     * later branches apply the same update.
     */
    static void computeEma(List<CandleData> candles) {
        float ema1 = 0;
        for (int i = 0; i < candles.size(); i++) {
            CandleData entry = candles.get(i);
            float currentClose = entry.getClose();
            if (i == 0) {
                ema1 = currentClose;
            } else if (i < 26) {
                ema1 = ema1 * 11f / 13f + currentClose * 2f / 13f;
            } else if (i >= 26) {
                ema1 = ema1 * 11f / 13f + currentClose * 2f / 13f;
            }
            entry.ma30 = ema1;
        }
    }

    /**
     * Keeps running sums of the last 5, 10 and 20 closes, adding each new close and, once a window
     * is full, removing the close that leaves it. Before a window fills, the sum is divided by the
     * count so far. Closes 1 to 6 give ma5 of 3 at index 4 and (15 + 6 - 1) / 5 = 4 at index 5.
     */
    static void computeSmas(List<CandleData> candles) {
        float ma5 = 0;
        float ma10 = 0;
        float ma20 = 0;
        for (int i = 0; i < candles.size(); i++) {
            CandleData entry = candles.get(i);
            float currentClose = entry.getClose();
            float ma5_current = 0;
            float ma10_current = 0;
            float ma20_current = 0;
            float lma5 = ma5;
            float lma10 = ma10;
            float lma20 = ma20;
            ma5 = lma5 + currentClose;
            ma10 = lma10 + currentClose;
            ma20 = lma20 + currentClose;

            if (i >= 5) {
                ma5 = lma5 + currentClose - candles.get(i - 5).getClose();
                ma5_current = ma5 / 5;
            } else {
                ma5_current = ma5 / (i + 1f);
            }
            if (i >= 10) {
                ma10 = lma10 + currentClose - candles.get(i - 10).getClose();
                ma10_current = ma10 / 10;
            } else {
                ma10_current = ma10 / (i + 1f);
            }
            if (i >= 20) {
                ma20 = lma20 + currentClose - candles.get(i - 20).getClose();
                ma20_current = ma20 / 20;
            } else {
                ma20_current = ma20 / (i + 1f);
            }
            entry.ma5 = ma5_current;
            entry.ma10 = ma10_current;
            entry.ma20 = ma20_current;
        }
    }

    public static void computeAllIndicators(List<CandleData> candles) {
        computeSmas(candles);
        computeMacd(candles);
        computeBollingerBands(candles);
        computeRsi(candles);
        computeStochastic(candles);
    }
}
