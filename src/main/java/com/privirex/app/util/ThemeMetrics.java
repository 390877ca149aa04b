/*
 * Converts dp sizes to pixels by display density, truncating on the int cast, and resolves the
 * brand color. Spacing is 3 dp, so density 2.75 gives 8 px, and inset is always 0.
 */
package com.privirex.app.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.privirex.app.R;

public class ThemeMetrics {
    public final int inset;
    public final int spacing;
    public final int brandColor;

    public ThemeMetrics(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        inset = (int) (density * 0);
        spacing = (int) (density * 3);
        brandColor =
                ContextCompat.getColor(context,
                        R.color.brand_color);
    }
}
