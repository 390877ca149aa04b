/*
 * Chart view that builds its whole renderer setup in the constructor. All three constructors lead
 * into the three-argument one, which registers five secondary renderers under the keys VOL, MACD,
 * KDJ, RSI and BOLL and sets MainRenderer as the main one. Each renderer gets this view's context.
 */
package com.privirex.app.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.kline.chart.lib.view.BaseKChartView;
import com.chart.renderer.BarRenderer;
import com.kline.chart.lib.view.renderer.BollRenderer;
import com.kline.chart.lib.view.renderer.KdjRenderer;
import com.kline.chart.lib.view.renderer.MacdRenderer;
import com.kline.chart.lib.view.renderer.MainRenderer;
import com.kline.chart.lib.view.renderer.RsiRenderer;

public class KChartView extends BaseKChartView {

    public KChartView(Context context) {
        this(context, null);
    }

    public KChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        addChildDraw("VOL", new BarRenderer(getContext()));
        addChildDraw("MACD", new MacdRenderer(getContext()));
        addChildDraw("KDJ", new KdjRenderer(getContext()));
        addChildDraw("RSI", new RsiRenderer(getContext()));
        addChildDraw("BOLL", new BollRenderer(getContext()));
        setMainDraw(new MainRenderer(getContext()));
    }
}
