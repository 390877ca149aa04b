package com.privirex.app.util;

import android.content.Context;
import android.util.TypedValue;

import com.privirex.app.R;

/**
 * Theme colour and size of the red tip dot that buttons and icons draw over their corner:
 * hotTextColor is the theme's text_hot colour, padding the dot radius in pixels (4dp).
 */
public class ViewDimens {
    public int hotTextColor;
    public int padding;

    public ViewDimens(Context context) {
        TypedValue value = new TypedValue();
        // The attribute may hold a colour reference or a literal colour.
        context.getTheme().resolveAttribute(R.attr.text_hot, value, true);
        hotTextColor = value.resourceId != 0
                ? context.getResources().getColor(value.resourceId)
                : value.data;
        padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics()));
    }
}
