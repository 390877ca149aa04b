// Stand-in for EasyRecyclerView's BaseViewHolder (com.jude.easyrecyclerview.adapter), which no
// registry serves. RecyclerView is not on this build's class path, so this holder keeps its row view
// itself; written from the calls of the chat link holders.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one inflated row and shows a data item in it.
 */
public abstract class BaseViewHolder<M> {
    public final View itemView;

    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    /** Shows data in the row. */
    public abstract void setData(M data);

    protected Context getContext() {
        return itemView.getContext();
    }

    /** Position of the shown item in the adapter's data: -1, as no adapter here binds one. */
    public int getDataPosition() {
        return -1;
    }
}
