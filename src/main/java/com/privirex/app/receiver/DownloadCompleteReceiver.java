/*
 * Handles two broadcasts for a downloaded update package: the system's download-complete event,
 * and clicks on the notification this receiver posts itself. For the first, it checks that the
 * finished download is the one recorded in UserManager. It then reads its status and local URI
 * from DownloadManager, posts a notification and opens the package installer. For a click, the
 * installer opens only when the notification's URI still matches the recorded download's
 * successful local file.
 */
package com.privirex.app.receiver;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.privirex.app.R;
import com.privirex.app.UserManager;
import com.privirex.app.util.AppUtils;

import java.util.UUID;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    /**
     * A fixed notification id, so each new ready-to-install notification replaces the previous one
     * instead of stacking.
     */
    private static final int NOTIFICATION_ID = 0x1501;

    public DownloadCompleteReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) { //download complete
            // Defaults to 0 when the extra is absent, which then fails the comparison with the
            // stored id below.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            long downloadIdByApi = UserManager.getInstance().getDownloadId();

            // Long.MAX_VALUE is the value UserManager holds when no download is being tracked, so
            // broadcasts for unrelated downloads are ignored.
            if(downloadIdByApi == Long.MAX_VALUE) {
                return;
            }

            if (downloadId != downloadIdByApi) {
                return;
            }

            DownloadManager downloadManager = (DownloadManager) context.getSystemService
                    (Context.DOWNLOAD_SERVICE);
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadId);

            Cursor cursor = downloadManager.query(q);
            // Both the notification and the installer need a successful status and a non-blank
            // local URI; any other state or a missing row does nothing.
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                String downloadFileLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                if (!AppUtils.isBlank(downloadFileLocalUri)) {
                    Uri uri = Uri.parse(downloadFileLocalUri);
                    if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(status)) { //download success

                        showInstallNotification(context, uri);
                        installApk(context, uri);
                    }
                }
            }
            // Closed outside the branch above so the cursor is released even when moveToFirst
            // finds no row.
            if (cursor != null) {
                cursor.close();
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            // The "uri" extra is set only by showInstallNotification, so this branch acts on
            // clicks of this receiver's own notification.
            String uriStr = intent.getStringExtra("uri");

            // Comparing against the current successful download keeps an old notification from
            // installing a file that is no longer the recorded one.
            if (!AppUtils.isBlank(uriStr) && uriStr.equals(getDownloadedFileUri(context))) {
                installApk(context, Uri.parse(uriStr));
            }
        }
    }

    /**
     * Returns the local URI of the recorded download only when its status is successful; otherwise
     * it returns null. The cursor is closed in the finally block on every path.
     */
    private String getDownloadedFileUri(Context context) {
        long downloadId = UserManager.getInstance().getDownloadId();

        if (downloadId == Long.MAX_VALUE) {
            return null;
        }

        DownloadManager downloadManager = (DownloadManager) context.getSystemService
                (Context.DOWNLOAD_SERVICE);
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(q);
        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL ==
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                return cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    private void installApk(Context context, Uri uri) {
        Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
        installApkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the activity is started from a receiver's Context, not from an Activity.
        installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(installApkIntent);
    }

    private void showInstallNotification(Context context, Uri uri) {
        Intent intent = new Intent(context, DownloadCompleteReceiver.class);
        intent.putExtra("uri", uri.toString());
        intent.setAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);

        // A random request code gives each posted notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the "uri" extra of an earlier one.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification not = new NotificationCompat.Builder(context).setAutoCancel(true)
                .setTicker(AppUtils.getAppString(R.string.msg_new_version_privirex_download_ok))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(AppUtils.getAppString(R.string.msg_new_version_privirex_download_ok))
                .setContentText(AppUtils.getAppString(R.string.msg_click_message_to_install))
                .setContentIntent(pendingIntent)
                .build();

        nm.notify(NOTIFICATION_ID, not);
    }
}
