// Stand-in for the K-line chart library's unit helper, which no registry serves.
package com.chart.util;

import android.content.Context;

/**
 * Unit conversion for chart sizes.
 */
public class ChartUnits {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
