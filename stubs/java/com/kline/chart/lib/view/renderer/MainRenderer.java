// Stand-in for the K-line chart library's main renderer, which no registry serves.
package com.kline.chart.lib.view.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.chart.kline.view.data.entity.CandleEntity;
import com.chart.renderer.ChartRenderer;

import java.util.List;

/**
 * Candles (wick from low to high, body from open to close) with the MA5, MA10 and MA20 lines.
 */
public class MainRenderer extends ChartRenderer {
    private final Paint upPaint = fillPaint(COLOR_UP);
    private final Paint downPaint = fillPaint(COLOR_DOWN);
    private final Paint[] maPaints = {linePaint(LINE_COLORS[0]), linePaint(LINE_COLORS[1]), linePaint(LINE_COLORS[2])};

    public MainRenderer(Context context) {
        super(context);
        upPaint.setStrokeWidth(density);
        downPaint.setStrokeWidth(density);
    }

    @Override
    public void calcMinMax(List<? extends CandleEntity> items, int start, int end, float[] minMax) {
        for (int i = start; i < end; i++) {
            CandleEntity e = items.get(i);
            include(minMax, e.getHigh());
            include(minMax, e.getLow());
            // A zero average has not been computed yet and would squash the scale.
            if (e.getMa5() != 0) include(minMax, e.getMa5());
            if (e.getMa10() != 0) include(minMax, e.getMa10());
            if (e.getMa20() != 0) include(minMax, e.getMa20());
        }
    }

    @Override
    public void draw(Canvas canvas, RectF area, List<? extends CandleEntity> items, int start, int end,
                     float min, float max, float step) {
        float half = Math.max(step * 0.35f, density / 2);
        for (int i = start; i < end; i++) {
            CandleEntity e = items.get(i);
            Paint paint = isUp(e) ? upPaint : downPaint;
            float x = toX(i, start, area, step);
            canvas.drawLine(x, toY(e.getHigh(), area, min, max), x, toY(e.getLow(), area, min, max), paint);
            float top = toY(Math.max(e.getOpen(), e.getClose()), area, min, max);
            float bottom = toY(Math.min(e.getOpen(), e.getClose()), area, min, max);
            canvas.drawRect(x - half, top, x + half, Math.max(bottom, top + density), paint);
        }
        drawLine(canvas, area, items, start, end, min, max, step, maPaints[0], CandleEntity::getMa5, true);
        drawLine(canvas, area, items, start, end, min, max, step, maPaints[1], CandleEntity::getMa10, true);
        drawLine(canvas, area, items, start, end, min, max, step, maPaints[2], CandleEntity::getMa20, true);
    }
}
