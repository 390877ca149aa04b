// Stand-in for the K-line chart library's KDJ renderer, which no registry serves.
package com.kline.chart.lib.view.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.chart.kline.view.data.entity.CandleEntity;
import com.chart.renderer.ChartRenderer;

import java.util.List;

/**
 * The three KDJ lines, read where the app's IndicatorCalculator stores them: K in getDif, D in
 * getDea and J in getMacd.
 */
public class KdjRenderer extends ChartRenderer {
    private final Paint[] paints = {linePaint(LINE_COLORS[0]), linePaint(LINE_COLORS[1]), linePaint(LINE_COLORS[2])};

    public KdjRenderer(Context context) {
        super(context);
    }

    @Override
    public void calcMinMax(List<? extends CandleEntity> items, int start, int end, float[] minMax) {
        for (int i = start; i < end; i++) {
            CandleEntity e = items.get(i);
            include(minMax, e.getDif());
            include(minMax, e.getDea());
            include(minMax, e.getMacd());
        }
    }

    @Override
    public void draw(Canvas canvas, RectF area, List<? extends CandleEntity> items, int start, int end,
                     float min, float max, float step) {
        drawLine(canvas, area, items, start, end, min, max, step, paints[0], CandleEntity::getDif, false);
        drawLine(canvas, area, items, start, end, min, max, step, paints[1], CandleEntity::getDea, false);
        drawLine(canvas, area, items, start, end, min, max, step, paints[2], CandleEntity::getMacd, false);
    }
}
