// Stand-in for the K-line chart library's base chart view, which no registry serves. Written
// from the calls the app makes on its chart views; subclasses draw the content.
package com.chart.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.chart.adapter.BaseChartAdapter;
import com.chart.formatter.DateTimeFormatter;

/**
 * A chart over the points of an adapter: background, grid, date labels and touch selection. The
 * latest points are shown, each in a slot at least MIN_STEP_DP wide, and the over-scroll range is
 * kept free on the right of the last point.
 */
public abstract class ChartView extends View {
    private static final float MIN_STEP_DP = 6f;
    private static final float DATE_AREA_DP = 16f;

    /**
     * Told when touching the chart selects another point.
     */
    public interface OnSelectedChangedListener {
        void onSelected(ChartView view, Object point, int index);
    }

    protected BaseChartAdapter adapter;
    protected DateTimeFormatter dateTimeFormatter;
    protected int gridRows = 4;
    protected int gridColumns = 4;
    protected float overScrollRange;
    protected int selectedIndex = -1;

    private OnSelectedChangedListener onSelectedChangedListener;
    private int backgroundColor = Color.WHITE;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataChanged();
        }
    };

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(density / 2);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
        selectionPaint.setColor(Color.GRAY);
        selectionPaint.setStrokeWidth(density);
    }

    public void setAdapter(BaseChartAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        notifyDataChanged();
    }

    public BaseChartAdapter getAdapter() {
        return adapter;
    }

    public void setDateTimeFormatter(DateTimeFormatter formatter) {
        dateTimeFormatter = formatter;
        invalidate();
    }

    public void setGridRows(int rows) {
        gridRows = rows;
        invalidate();
    }

    public void setGridColumns(int columns) {
        gridColumns = columns;
        invalidate();
    }

    public void setOverScrollRange(float range) {
        overScrollRange = range;
        invalidate();
    }

    /**
     * The first colour fills the background and the second draws the grid. Colours are "#rrggbb"
     * strings; one that does not parse leaves the current colour.
     */
    public void setBackgroundColors(String background, String grid) {
        try {
            backgroundColor = Color.parseColor(background);
        } catch (Exception ignored) {
        }
        try {
            gridPaint.setColor(Color.parseColor(grid));
        } catch (Exception ignored) {
        }
        invalidate();
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        onSelectedChangedListener = listener;
    }

    /**
     * Redraws after the adapter's data changed; a selection beyond the new data is dropped.
     */
    public void notifyDataChanged() {
        if (selectedIndex >= getItemCount()) {
            selectedIndex = -1;
        }
        invalidate();
    }

    protected int getItemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Width of one point's slot. */
    protected float getStep() {
        int count = getItemCount();
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - overScrollRange;
        if (count == 0 || width <= 0) {
            return MIN_STEP_DP * density;
        }
        return Math.max(MIN_STEP_DP * density, width / count);
    }

    /** First visible point: the latest points that fit are shown. */
    protected int getStartIndex() {
        int count = getItemCount();
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - overScrollRange;
        int fit = (int) Math.max(1, width / getStep());
        return Math.max(0, count - fit);
    }

    /** The area for the content, above the date labels. */
    protected RectF getContentRect() {
        return new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - DATE_AREA_DP * density);
    }

    protected abstract void drawContent(Canvas canvas, RectF area, int start, int end, float step);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);

        RectF area = getContentRect();
        for (int r = 0; r <= gridRows; r++) {
            float y = area.top + area.height() * r / Math.max(1, gridRows);
            canvas.drawLine(area.left, y, area.right, y, gridPaint);
        }
        for (int c = 0; c <= gridColumns; c++) {
            float x = area.left + area.width() * c / Math.max(1, gridColumns);
            canvas.drawLine(x, area.top, x, area.bottom, gridPaint);
        }

        int count = getItemCount();
        if (count == 0) {
            return;
        }
        int start = getStartIndex();
        float step = getStep();
        drawContent(canvas, area, start, count, step);

        if (dateTimeFormatter != null) {
            float textY = area.bottom + DATE_AREA_DP * density * 0.75f;
            for (int c = 0; c < gridColumns; c++) {
                float x = area.left + area.width() * c / Math.max(1, gridColumns);
                int index = start + (int) ((x - area.left) / step);
                if (index < count) {
                    canvas.drawText(dateTimeFormatter.format(adapter.getDate(index)), x + 2 * density, textY, textPaint);
                }
            }
        }

        if (selectedIndex >= start && selectedIndex < count) {
            float x = area.left + (selectedIndex - start + 0.5f) * step;
            canvas.drawLine(x, area.top, x, area.bottom, selectionPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemCount();
        if (count == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = getStartIndex() + (int) ((event.getX() - getPaddingLeft()) / getStep());
                index = Math.max(0, Math.min(count - 1, index));
                if (index != selectedIndex) {
                    selectedIndex = index;
                    if (onSelectedChangedListener != null) {
                        onSelectedChangedListener.onSelected(this, adapter.getItem(index), index);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedIndex = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
