/*
 * Keeps a single shared toast so that a new message replaces the one on screen instead of queuing
 * behind it. It also remembers the last message text for getLastMessage.
 */
package com.privirex.app.util;

import android.content.Context;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privirex.app.PrivirexApplication;

public class ToastUtil {
    private static volatile Toast toast = null;
    private static String lastMessage;

    public static void showToast(Context context, String message, int length) {
        if(toast != null){
            toast.cancel();
        }
        // Before Honeycomb the shared toast is reused and only its text is replaced. From
        // Honeycomb on, a new toast is made every time, after the old one has been cancelled.
        boolean useOld = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
        if ((toast == null && useOld) || !useOld) {
            toast = Toast.makeText(context, message, length);
        }
        if (toast != null && useOld) {
            toast.setText(message);
        }
        toast.show();
        lastMessage = message;
    }

    public static void showToast(Context context, int resId, int length) {
        if(toast != null){
            toast.cancel();
        }
        boolean useOld = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
        if ((toast == null && useOld) || !useOld) {
            toast = Toast.makeText(context, resId, length);
        }
        if (toast != null && useOld) {
            toast.setText(resId);
        }
        toast.show();
        // The resource is resolved to text so that getLastMessage can return it like a string
        // message.
        lastMessage = PrivirexApplication.getResourceString(resId);
    }

    public static void cancelToast(){
        lastMessage = null;
        if(toast != null){
            toast.cancel();
            toast = null;
        }
    }

    /**
     * @return the text of the shown toast, the last message if the toast is not shown,
     * or null if there is no toast.
     */
    public static String getLastMessage(){
        if (toast == null){
            return null;
        }else{
            // When the toast is on screen, its text is read from the first child of its view,
            // which is cast to TextView.
            if (!toast.getView().isShown()){
                return lastMessage;
            }else{
                LinearLayout layout = (LinearLayout) toast.getView();
                TextView textView = (TextView) layout.getChildAt(0);
                return textView.getText().toString();
            }
        }
    }
}
