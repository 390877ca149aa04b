// Stand-in for the K-line chart library's MACD renderer, which no registry serves.
package com.kline.chart.lib.view.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.chart.kline.view.data.entity.CandleEntity;
import com.chart.renderer.ChartRenderer;

import java.util.List;

/**
 * MACD bars around zero with the DIF and DEA lines, read where the app's IndicatorCalculator
 * stores them: DIF in getEma12, DEA in getMa60 and the bars in getEma26.
 */
public class MacdRenderer extends ChartRenderer {
    private final Paint upPaint = fillPaint(COLOR_UP);
    private final Paint downPaint = fillPaint(COLOR_DOWN);
    private final Paint difPaint = linePaint(LINE_COLORS[0]);
    private final Paint deaPaint = linePaint(LINE_COLORS[1]);

    public MacdRenderer(Context context) {
        super(context);
    }

    @Override
    public void calcMinMax(List<? extends CandleEntity> items, int start, int end, float[] minMax) {
        include(minMax, 0);
        for (int i = start; i < end; i++) {
            CandleEntity e = items.get(i);
            include(minMax, e.getEma26());
            include(minMax, e.getEma12());
            include(minMax, e.getMa60());
        }
    }

    @Override
    public void draw(Canvas canvas, RectF area, List<? extends CandleEntity> items, int start, int end,
                     float min, float max, float step) {
        float half = Math.max(step * 0.2f, density / 2);
        float zero = toY(0, area, min, max);
        for (int i = start; i < end; i++) {
            float macd = items.get(i).getEma26();
            float x = toX(i, start, area, step);
            float y = toY(macd, area, min, max);
            canvas.drawRect(x - half, Math.min(y, zero), x + half, Math.max(y, zero), macd >= 0 ? upPaint : downPaint);
        }
        drawLine(canvas, area, items, start, end, min, max, step, difPaint, CandleEntity::getEma12, false);
        drawLine(canvas, area, items, start, end, min, max, step, deaPaint, CandleEntity::getMa60, false);
    }
}
