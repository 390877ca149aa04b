/*
 * Draws its own bubble shape under its children. init converts the sizes from dp once, makes the
 * view draw, and widens the left padding by the arrow width. onDraw rebuilds one path each time: a
 * rounded rectangle shifted right by the arrow width, plus a triangle in the left gap.
 */
package com.privirex.app.protocol.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * LinearLayout drawn as a chat bubble: a rounded rectangle with a small arrow on its left edge,
 * near the top, pointing at the sender's avatar. The children are padded clear of the arrow.
 */
public class BubbleLinearLayout extends LinearLayout {

    /**
     * Kept as fields so that onDraw allocates nothing on each frame.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float arrowWidth;
    private float arrowTop;
    private float arrowHeight;
    private float radius;

    public BubbleLinearLayout(Context context) {
        super(context);
        init();
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arrowWidth = dp(8);
        arrowTop = dp(12);
        arrowHeight = dp(12);
        radius = dp(6);
        paint.setStyle(Paint.Style.FILL);
        // The fill is always opaque white, whatever the background.
        paint.setColor(0xFFFFFFFF);
        // ViewGroups skip onDraw unless told otherwise.
        setWillNotDraw(false);
        // Padding from XML is already set by the super constructor, so it is kept and the arrow
        // width is added. A later setPadding call replaces this, and the children could then
        // overlap the arrow.
        setPadding(getPaddingLeft() + (int) arrowWidth, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(arrowWidth, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // At density 2 the triangle runs from (16, 24) to (0, 36) to (16, 48), so its tip is in
        // the gap left of the rectangle.
        path.moveTo(arrowWidth, arrowTop);
        path.lineTo(0, arrowTop + arrowHeight / 2);
        path.lineTo(arrowWidth, arrowTop + arrowHeight);
        path.close();
        canvas.drawPath(path, paint);
        // Children are drawn after onDraw returns, so they sit on top of the bubble.
        super.onDraw(canvas);
    }
}
