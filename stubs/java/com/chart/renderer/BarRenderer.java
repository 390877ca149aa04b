// Stand-in for the K-line chart library's volume renderer (com.chart.renderer.BarRenderer), which
// no registry serves.
package com.chart.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.chart.kline.view.data.entity.CandleEntity;

import java.util.List;

/**
 * Volume bars from zero, coloured by whether the candle closed up or down.
 */
public class BarRenderer extends ChartRenderer {
    private final Paint upPaint = fillPaint(COLOR_UP);
    private final Paint downPaint = fillPaint(COLOR_DOWN);

    public BarRenderer(Context context) {
        super(context);
    }

    @Override
    public void calcMinMax(List<? extends CandleEntity> items, int start, int end, float[] minMax) {
        include(minMax, 0);
        for (int i = start; i < end; i++) {
            include(minMax, items.get(i).getVolume());
        }
    }

    @Override
    public void draw(Canvas canvas, RectF area, List<? extends CandleEntity> items, int start, int end,
                     float min, float max, float step) {
        float half = Math.max(step * 0.35f, density / 2);
        for (int i = start; i < end; i++) {
            CandleEntity entity = items.get(i);
            float x = toX(i, start, area, step);
            canvas.drawRect(x - half, toY(entity.getVolume(), area, min, max), x + half, toY(0, area, min, max),
                    isUp(entity) ? upPaint : downPaint);
        }
    }
}
