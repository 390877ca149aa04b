package com.privirex.app.util;

import android.os.AsyncTask;

/**
 * AsyncTask that hands its result to one listener. The work runs in doInBackground and the
 * listener is called on the main thread, with whatever doInBackground returned, null included.
 */
public abstract class SimpleAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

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
