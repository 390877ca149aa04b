package com.privirex.app.util;

import android.os.AsyncTask;

import java.util.Arrays;

/**
 * AsyncTask that hands its result to one listener. The work runs in doInBackground and the
 * listener is called on the main thread, with whatever doInBackground returned, null included.
 */
public abstract class SimpleAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Most tasks are used as raw types, so execute hands them an Object[]; this copies the
     * parameters into an array of the type their request builder takes.
     */
    protected static <T> T[] typed(Object[] params, Class<? extends T[]> type) {
        return Arrays.copyOf(params, params.length, type);
    }

    public interface OnTaskFinishedListener<T> {
        void onTaskFinished(T result);
    }

    private OnTaskFinishedListener<? super Result> mListener;

    /**
     * Set before execute; a task without a listener runs and drops its result.
     */
    public void setOnTaskFinishedListener(OnTaskFinishedListener<? super Result> listener) {
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (mListener != null) {
            mListener.onTaskFinished(result);
        }
    }
}
