// Stand-in for the K-line chart library's candlestick view (com.kline.chart.lib.view.BaseKChartView),
// which no registry serves. Written from the calls the app's KChartView makes on it.
package com.kline.chart.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.chart.kline.view.data.entity.CandleEntity;
import com.chart.renderer.ChartRenderer;
import com.chart.view.ChartView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Candlestick chart: the main renderer draws in the upper half and each child renderer added (the
 * volume and the indicators) in a strip of the lower half, in the order they were added, under its
 * name. The adapter's items must be CandleEntity; other items are skipped.
 */
public class BaseKChartView extends ChartView {
    private static final float MAIN_SHARE = 0.5f;

    private ChartRenderer mainDraw;
    private final Map<String, ChartRenderer> childDraws = new LinkedHashMap<>();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseKChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        labelPaint.setColor(Color.GRAY);
        labelPaint.setTextSize(10 * context.getResources().getDisplayMetrics().density);
    }

    public void addChildDraw(String name, ChartRenderer draw) {
        childDraws.put(name, draw);
        invalidate();
    }

    public void setMainDraw(ChartRenderer draw) {
        mainDraw = draw;
        invalidate();
    }

    @Override
    protected void drawContent(Canvas canvas, RectF area, int start, int end, float step) {
        List<CandleEntity> items = new ArrayList<>();
        for (int i = 0; i < end; i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CandleEntity) {
                items.add((CandleEntity) item);
            }
        }
        end = items.size();
        if (start >= end) {
            return;
        }

        boolean hasChild = !childDraws.isEmpty();
        float split = hasChild ? area.top + area.height() * MAIN_SHARE : area.bottom;
        if (mainDraw != null) {
            drawArea(canvas, mainDraw, new RectF(area.left, area.top, area.right, split), items, start, end, step);
        }
        float top = split;
        float childHeight = hasChild ? (area.bottom - split) / childDraws.size() : 0;
        for (Map.Entry<String, ChartRenderer> child : childDraws.entrySet()) {
            RectF childArea = new RectF(area.left, top + labelPaint.getTextSize(), area.right, top + childHeight);
            drawArea(canvas, child.getValue(), childArea, items, start, end, step);
            canvas.drawText(child.getKey(), area.left + labelPaint.getTextSize() / 2, top + labelPaint.getTextSize(), labelPaint);
            top += childHeight;
        }
    }

    private void drawArea(Canvas canvas, ChartRenderer draw, RectF area, List<CandleEntity> items, int start, int end, float step) {
        float[] minMax = {Float.MAX_VALUE, -Float.MAX_VALUE};
        draw.calcMinMax(items, start, end, minMax);
        if (minMax[0] > minMax[1]) {
            return;
        }
        // A little room above and below keeps the extremes off the edges.
        float pad = (minMax[1] - minMax[0]) * 0.05f;
        draw.draw(canvas, area, items, start, end, minMax[0] - pad, minMax[1] + pad, step);
    }
}
