// Stand-in for the K-line chart library's Bollinger renderer, which no registry serves.
package com.kline.chart.lib.view.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.chart.kline.view.data.entity.CandleEntity;
import com.chart.renderer.ChartRenderer;

import java.util.List;

/**
 * Bollinger bands: the middle line and the bands above and below it, read where the app's
 * IndicatorCalculator stores them: the middle in getRsi12, the upper band in getRsi6 and the
 * lower in getRsi24. Points without bands (NaN) are left out.
 */
public class BollRenderer extends ChartRenderer {
    private final Paint[] paints = {linePaint(LINE_COLORS[0]), linePaint(LINE_COLORS[1]), linePaint(LINE_COLORS[2])};

    public BollRenderer(Context context) {
        super(context);
    }

    @Override
    public void calcMinMax(List<? extends CandleEntity> items, int start, int end, float[] minMax) {
        for (int i = start; i < end; i++) {
            CandleEntity e = items.get(i);
            include(minMax, e.getRsi12());
            include(minMax, e.getRsi6());
            include(minMax, e.getRsi24());
        }
    }

    @Override
    public void draw(Canvas canvas, RectF area, List<? extends CandleEntity> items, int start, int end,
                     float min, float max, float step) {
        drawLine(canvas, area, items, start, end, min, max, step, paints[0], CandleEntity::getRsi12, false);
        drawLine(canvas, area, items, start, end, min, max, step, paints[1], CandleEntity::getRsi6, false);
        drawLine(canvas, area, items, start, end, min, max, step, paints[2], CandleEntity::getRsi24, false);
    }
}
