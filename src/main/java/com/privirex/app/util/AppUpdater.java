/*
 * Runs the app's self-update flow. checkUpdate keeps a next-check date in AppPreferences and, once
 * that date has passed, asks the server through UpgradeInfoTask about platform "Android" and the
 * current version name. The task reports back through onTaskFinished. That method either toasts
 * that the app is current or, if the caller is still alive, shows a dialog whose OK button queues
 * the APK download with DownloadManager and saves the download id. One shared instance holds the
 * caller weakly for dialogs and the application context for toasts and system services.
 */
package com.privirex.app.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.TextView;

import com.privirex.app.AppPreferences;
import com.privirex.app.PrivirexApplication;
import com.privirex.app.R;
import com.privirex.app.protocol.upgrade.UpgradeInfo;
import com.privirex.app.protocol.upgrade.UpgradeInfoTask;

import java.lang.ref.WeakReference;
import java.util.Date;

public class AppUpdater implements SimpleAsyncTask.OnTaskFinishedListener {
    private Context context;
    private WeakReference<Context> contextRef;
    /**
     * Shared by getInstance; calling the public constructor directly makes a separate updater that
     * this field does not track.
     */
    private static AppUpdater instance;
    private String apkName = "privirex.apk";

    /**
     * Each call replaces the held context with the caller's, so dialogs use the latest one. The
     * caller is held weakly and toasts use the application context, so a finished activity is not
     * kept.
     */
    public static AppUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdater(context);
        }
        instance.setContext(context);
        return instance;
    }

    public AppUpdater(Context context) {
        holdContext(context);
    }

    public void setContext(Context context) {
        holdContext(context);
    }

    private void holdContext(Context context) {
        contextRef = new WeakReference<Context>(context);
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public void checkUpdate() {
        Date now = new Date(System.currentTimeMillis());
        Date nextUpgradeDate = AppPreferences.getInstance().getNextUpgradeDate();
        // A stored date equal to the epoch counts as never scheduled, so that call only schedules
        // a check one interval ahead and sends no request. Example: a first call on day 0 sets day
        // 7, and a call on day 8 moves the date to day 15 and requests the version.
        if(nextUpgradeDate.getTime() == new Date(0).getTime()){
            AppPreferences.getInstance().setNextUpgradeDate(
                    new Date(now.getTime() + checkIntervalMillis));
        }else if(now.getTime() > nextUpgradeDate.getTime()){
            // The next date is written before the request is sent, so a failed request still waits
            // a full interval before the next try.
            AppPreferences.getInstance().setNextUpgradeDate(
                    new Date(now.getTime() + checkIntervalMillis));
            requestVersion();
        }
    }

    /**
     * 7 × 24 × 3,600,000 ms; public and mutable, and read only when checkUpdate writes the next
     * date.
     */
    public long checkIntervalMillis = 604800000L;// one week.

    /**
     * Sends the request without consulting or moving the schedule; the answer arrives later in
     * onTaskFinished.
     */
    public void requestVersion() {
        UpgradeInfoTask task = new UpgradeInfoTask();
        task.setOnTaskFinishedListener(this);
        task.execute("Android", AppUtils.getVersionName(context));
    }

    @Override
    public void onTaskFinished(Object result) {
        // A null result gets no message at all; an invalid UpgradeInfo means there is no newer
        // version.
        if(result != null) {
            final UpgradeInfo info = (UpgradeInfo) result;
            if (!info.isValid()) {
                AppUtils.showToast(context, R.string.msg_upgrade_already_last_version);
            } else {
                final Context shown = contextRef.get();
                // The dialog needs a live window, so it is shown only when the weakly held caller
                // still exists and, if it is an activity, is not finishing. Any exception while
                // showing it is printed and dropped.
                if (shown != null && (!(shown instanceof Activity) ||
                        !((Activity) shown).isFinishing())) {
                    try {
                        showUpgradeDialog(info);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    protected void showUpgradeDialog(final UpgradeInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contextRef.get());
        builder.setTitle(info.version + " " + AppUtils.getAppString(R.string.version_upgrade));
        builder.setMessage(info.getDescription());
        builder.setPositiveButton(AppUtils.getAppString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(info);
                    }
                });
        builder.setNegativeButton(AppUtils.getAppString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // The message view exists only after the dialog is shown, so the left alignment is set
        // afterwards; if the view is missing, the default alignment stays.
        AlertDialog alertDialog = builder.show();
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setGravity(Gravity.LEFT);
        }
        alertDialog.show();
    }

    protected void downloadApk(UpgradeInfo info) {
        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                    DownloadManager.Request.NETWORK_WIFI);
            request.setVisibleInDownloadsUi(true);
            //"/Android/data/com.privirex.app/files/Download/"
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkName);
            // The id is kept in AppPreferences. Any exception while building or queueing the
            // request shows the no-external-storage message, whatever its cause.
            long downloadId = dm.enqueue(request);
            AppPreferences.getInstance().setDownloadId(downloadId);
        }catch (Exception e){
            AppUtils.showToast(PrivirexApplication.getAppContext(), R.string.msg_upgrade_fail_no_external_storage);
        }
    }

}
