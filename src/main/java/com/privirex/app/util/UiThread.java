/*
 * Lets any thread run work on the main thread through one lazily created Handler on the main
 * looper.
 */
package com.privirex.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UiThread {
    private static Handler mainHandler;

    public static Handler getMainHandler(){
        if(mainHandler == null){
            synchronized (UiThread.class){
                if(mainHandler == null){
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static void post2(Runnable runnable){
        getMainHandler().post(runnable);
    }

    /**
     * Both overloads post the toast to the main thread, so callers on background threads can show
     * toasts, and the toast is shown asynchronously.
     */
    public static void showToast(final Context context, final String message, final int length){
        post2(new Runnable() {
            @Override
            public void run() {
                AppUtils.showToast(context, message, length);
            }
        });
    }

    public static void showToast(final Context context, final int resId, final int length){
        post2(new Runnable() {
            @Override
            public void run() {
                AppUtils.showToast(context, resId, length);
            }
        });
    }

}
