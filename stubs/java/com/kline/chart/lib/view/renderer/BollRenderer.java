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
 * Bollinger bands over 20 closes: the middle line is their mean and the bands lie two standard
 * deviations above and below. The candle entity carries no band values, so they are computed here;
 * points with fewer than 20 closes before them get no bands.
 */
public class BollRenderer extends ChartRenderer {
    private static final int PERIOD = 20;
    private final Paint[] paints = {linePaint(LINE_COLORS[0]), linePaint(LINE_COLORS[1]), linePaint(LINE_COLORS[2])};

    public BollRenderer(Context context) {
        super(context);
    }

    /** {middle, upper, lower} at index, or null when there are too few closes. */
    private float[] bands(List<? extends CandleEntity> items, int index) {
        if (index < PERIOD - 1) {
            return null;
        }
        float sum = 0;
        for (int i = index - PERIOD + 1; i <= index; i++) {
            sum += items.get(i).getClose();
        }
        float mean = sum / PERIOD;
        float squares = 0;
        for (int i = index - PERIOD + 1; i <= index; i++) {
            float d = items.get(i).getClose() - mean;
            squares += d * d;
        }
        float sd = (float) Math.sqrt(squares / PERIOD);
        return new float[]{mean, mean + 2 * sd, mean - 2 * sd};
    }

    @Override
    public void calcMinMax(List<? extends CandleEntity> items, int start, int end, float[] minMax) {
        for (int i = start; i < end; i++) {
            include(minMax, items.get(i).getClose());
            float[] b = bands(items, i);
            if (b != null) {
                include(minMax, b[1]);
                include(minMax, b[2]);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, RectF area, List<? extends CandleEntity> items, int start, int end,
                     float min, float max, float step) {
        float[] prev = start > 0 ? bands(items, start - 1) : null;
        for (int i = start; i < end; i++) {
            float[] cur = bands(items, i);
            if (prev != null && cur != null && i > start) {
                for (int k = 0; k < 3; k++) {
                    canvas.drawLine(toX(i - 1, start, area, step), toY(prev[k], area, min, max),
                            toX(i, start, area, step), toY(cur[k], area, min, max), paints[k]);
                }
            }
            prev = cur;
        }
    }
}
