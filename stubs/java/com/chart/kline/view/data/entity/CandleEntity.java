// Stand-in for the K-line chart library's candle entity (com.chart.kline.view.data.entity.CandleEntity),
// which no registry serves. Written from the app's CandleData, the only implementer.
package com.chart.kline.view.data.entity;

/**
 * One point of a candlestick chart: prices, volume and the indicator values the renderers draw.
 */
public interface CandleEntity {
    float getOpen();

    float getHigh();

    float getLow();

    float getClose();

    float getVolume();

    float getMa5();

    float getMa10();

    float getMa20();

    float getMa30();

    float getMa60();

    float getEma12();

    float getEma26();

    float getDif();

    float getDea();

    float getMacd();

    float getKLine();

    float getDLine();

    float getJLine();

    float getRsi6();

    float getRsi12();

    float getRsi24();
}
