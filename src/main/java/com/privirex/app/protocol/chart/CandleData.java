/*
 * Holds one chart bar: a date string, open, high, low, close and volume, plus a set of indicator
 * values that the overridden CandleEntity getters return unchanged. Nothing here computes the
 * indicator fields. Only date, label and the five price and volume values have setters, so the
 * indicators keep their float default of 0 until a caller assigns the public fields directly.
 */
package com.privirex.app.protocol.chart;

import com.chart.kline.view.data.entity.CandleEntity;

public class CandleData implements CandleEntity {
    public String date;
    public float open;
    public float high;
    public float low;
    public float close;
    public float volume;

    /**
     * label is separate from date and is read and written only through getLabel and setLabel.
     */
    public String label;
    /**
     * The indicator fields from here down have no setters, and an unassigned one reads as 0
     * through its getter.
     */
    public float ma5;
    public float ma10;
    public float ma20;
    public float ma30;
    public float ma60;
    public float ema12;
    public float ema26;
    public float dif;
    public float dea;
    public float macd;
    public float kLine;
    public float dLine;
    public float jLine;
    public float rsi6;
    public float rsi12;
    public float rsi24;

    public String getDate() {
        return date;
    }

    @Override
    public float getOpen() {
        return open;
    }

    @Override
    public float getHigh() {
        return high;
    }

    @Override
    public float getLow() {
        return low;
    }

    @Override
    public float getClose() {
        return close;
    }

    @Override
    public float getMa5() {
        return ma5;
    }

    @Override
    public float getMa10() {
        return ma10;
    }

    @Override
    public float getMa20() {
        return ma20;
    }

    @Override
    public float getMa30() {
        return ma30;
    }

    @Override
    public float getMa60() {
        return ma60;
    }

    @Override
    public float getEma12() {
        return ema12;
    }

    @Override
    public float getEma26() {
        return ema26;
    }

    @Override
    public float getDif() {
        return dif;
    }

    @Override
    public float getDea() {
        return dea;
    }

    @Override
    public float getMacd() {
        return macd;
    }

    @Override
    public float getKLine() {
        return kLine;
    }

    @Override
    public float getDLine() {
        return dLine;
    }

    @Override
    public float getJLine() {
        return jLine;
    }

    @Override
    public float getRsi6() {
        return rsi6;
    }

    @Override
    public float getRsi12() {
        return rsi12;
    }

    @Override
    public float getRsi24() {
        return rsi24;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the date field, not label, so it gives the same value as getDate whatever setLabel
     * stored.
     */
    public String getDateLabel() {
        return this.date;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOpen(float open) {
        this.open = open;
    }

    public void setHigh(float high) {
        this.high = high;
    }

    public void setLow(float low) {
        this.low = low;
    }

    public void setClose(float close) {
        this.close = close;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
