// Stand-in for the K-line chart library's RSI renderer, which no registry serves.
package com.kline.chart.lib.view.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.chart.kline.view.data.entity.CandleEntity;
import com.chart.renderer.ChartRenderer;

import java.util.List;

/**
 * The three RSI lines (6, 12 and 24 candles), read where the app's IndicatorCalculator stores
 * them: getKLine, getDLine and getJLine.
 */
public class RsiRenderer extends ChartRenderer {
    private final Paint[] paints = {linePaint(LINE_COLORS[0]), linePaint(LINE_COLORS[1]), linePaint(LINE_COLORS[2])};

    public RsiRenderer(Context context) {
        super(context);
    }

    @Override
    public void calcMinMax(List<? extends CandleEntity> items, int start, int end, float[] minMax) {
        for (int i = start; i < end; i++) {
            CandleEntity e = items.get(i);
            include(minMax, e.getKLine());
            include(minMax, e.getDLine());
            include(minMax, e.getJLine());
        }
    }

    @Override
    public void draw(Canvas canvas, RectF area, List<? extends CandleEntity> items, int start, int end,
                     float min, float max, float step) {
        drawLine(canvas, area, items, start, end, min, max, step, paints[0], CandleEntity::getKLine, false);
        drawLine(canvas, area, items, start, end, min, max, step, paints[1], CandleEntity::getDLine, false);
        drawLine(canvas, area, items, start, end, min, max, step, paints[2], CandleEntity::getJLine, false);
    }
}
