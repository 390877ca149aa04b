// Stand-in for the K-line chart library's renderer type, which no registry serves. The app only
// creates renderers and hands them to its chart view; this base holds the shared drawing helpers.
package com.chart.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.chart.kline.view.data.entity.CandleEntity;

import java.util.List;

/**
 * Draws one area of a chart (the candles, or one indicator) over the visible points start..end-1.
 * Values are mapped linearly from [min, max] onto the height of the area; point i sits at the
 * middle of its slot of width step.
 */
public abstract class ChartRenderer {
    public static final int COLOR_UP = 0xFF2EB872;
    public static final int COLOR_DOWN = 0xFFE04B4B;
    public static final int[] LINE_COLORS = {0xFFF5A623, 0xFF4A90E2, 0xFFBD10E0};

    protected final float density;

    /** Reads one value of a point. */
    protected interface Value {
        float of(CandleEntity entity);
    }

    public ChartRenderer(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Widens minMax ({min, max}) to cover what this renderer draws for the visible points.
     */
    public abstract void calcMinMax(List<? extends CandleEntity> items, int start, int end, float[] minMax);

    public abstract void draw(Canvas canvas, RectF area, List<? extends CandleEntity> items, int start, int end,
                              float min, float max, float step);

    protected float toY(float value, RectF area, float min, float max) {
        if (max <= min) {
            return area.centerY();
        }
        return area.bottom - (value - min) / (max - min) * area.height();
    }

    protected float toX(int index, int start, RectF area, float step) {
        return area.left + (index - start + 0.5f) * step;
    }

    protected Paint linePaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(density);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    protected Paint fillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    protected static void include(float[] minMax, float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return;
        }
        minMax[0] = Math.min(minMax[0], value);
        minMax[1] = Math.max(minMax[1], value);
    }

    /**
     * Joins the values of consecutive points. With skipZero, a zero value counts as not computed
     * (the first points of a moving average) and breaks the line.
     */
    protected void drawLine(Canvas canvas, RectF area, List<? extends CandleEntity> items, int start, int end,
                            float min, float max, float step, Paint paint, Value value, boolean skipZero) {
        for (int i = start + 1; i < end; i++) {
            float prev = value.of(items.get(i - 1));
            float cur = value.of(items.get(i));
            if (skipZero && (prev == 0 || cur == 0)) {
                continue;
            }
            if (Float.isNaN(prev) || Float.isNaN(cur)) {
                continue;
            }
            canvas.drawLine(toX(i - 1, start, area, step), toY(prev, area, min, max),
                    toX(i, start, area, step), toY(cur, area, min, max), paint);
        }
    }

    protected boolean isUp(CandleEntity entity) {
        return entity.getClose() >= entity.getOpen();
    }
}
