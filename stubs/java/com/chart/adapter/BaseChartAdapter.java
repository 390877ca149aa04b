// Stand-in for the K-line chart library's data adapter, which no registry serves. Written from
// the app's TransactionListAdapter.
package com.chart.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.Date;

/**
 * Feeds a chart view with points. Subclasses call notifyDataSetChanged after changing the data.
 */
public abstract class BaseChartAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    /** Number of points. */
    public abstract int getCount();

    /** The point at a position, normally a CandleEntity. */
    public abstract Object getItem(int position);

    /** The time of the point at a position, or null when unknown. */
    public abstract Date getDate(int position);

    /** A label for the whole series (for example the candle interval), or null. */
    public abstract String getLabel();

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
