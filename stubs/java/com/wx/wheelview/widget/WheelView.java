// Stand-in for the wheel-view library's WheelView (com.wx.wheelview.widget.WheelView), which no
// registry serves. Written from the calls of ReleaseRequirementActivity: a plain list in which the
// touched or set row is the selected one.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

/**
 * A wheel of items. Selecting a row, by touch or by setSelection, marks it and tells the
 * OnWheelItemSelectedListener its position and item; setSelection tells it once the caller's
 * current work on the looper is done.
 */
public class WheelView<T> extends ListView {

    /** Look of the wheel. */
    public enum Skin {
        Common, Holo, None
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private BaseWheelAdapter<T> mWheelAdapter;
    private OnWheelItemSelectedListener<T> mListener;
    private int mWheelSize = 3;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        mWheelAdapter = adapter;
        setAdapter(adapter);
    }

    public void setWheelData(List<T> data) {
        if (mWheelAdapter != null) {
            mWheelAdapter.setData(data);
        }
    }

    public void setSkin(Skin skin) {
        setBackgroundColor(skin == Skin.None ? Color.TRANSPARENT : Color.WHITE);
    }

    /** Number of rows the wheel shows at once. */
    public void setWheelSize(int wheelSize) {
        mWheelSize = Math.max(1, wheelSize);
        requestLayout();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mListener = listener;
    }

    /**
     * Selects the row at position; a position outside the data is ignored.
     */
    @Override
    public void setSelection(final int position) {
        super.setSelection(position);
        post(new Runnable() {
            @Override
            public void run() {
                select(position);
            }
        });
    }

    private void select(int position) {
        if (mWheelAdapter == null || position < 0 || position >= mWheelAdapter.getCount()) {
            return;
        }
        setItemChecked(position, true);
        if (mListener != null) {
            mListener.onItemSelected(position, mWheelAdapter.getItem(position));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With rows present, the height is wheel size rows.
        if (getChildCount() > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), getChildAt(0).getMeasuredHeight() * mWheelSize);
        }
    }
}
