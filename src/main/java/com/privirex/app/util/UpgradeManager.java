/*
 * Checks on a schedule for an app upgrade, shows a dialog for a valid result and downloads the
 * offered APK with DownloadManager. A single shared instance is used, and getInstance rebinds it
 * to the caller's context on every call. checkUpgradeTimely compares the current time with the
 * next-check date in Config. checkUpgradeImmediately runs CheckUpgradeTask with this object as its
 * listener. onTaskFinished shows the dialog only while the weakly held context is alive and is not
 * a finishing Activity. Its OK button enqueues the download and saves the download id in Config.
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

import com.privirex.app.PrivirexApplication;
import com.privirex.app.Config;
import com.privirex.app.R;
import com.privirex.app.protocol.upgrade.CheckUpgradeTask;
import com.privirex.app.protocol.upgrade.UpgradeInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.UUID;

public class UpgradeManager implements SimpleAsyncTask.OnTaskFinishedListener {

	private static UpgradeManager sUpgradeManager = null;
	private Context mContext;
	/**
	 * Weak reference to the caller's context, which can be an Activity, used for the dialog.
	 * mContext holds the application context for the system service and the version lookup.
	 */
	private WeakReference<Context> mContextRef;
	private String mFileName = "privirex.apk";
	/**
	 * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, one week, which fits in an int before widening.
	 */
	public long UPGRADE_DURATION_MS = 7 * 24 * 60 * 60 * 1000;// 7天

	public static UpgradeManager getInstance(Context context) {
		if (sUpgradeManager == null)
			sUpgradeManager = new UpgradeManager(context);
		// Rebinding on every call means a dialog attaches to the most recent caller's context.
		sUpgradeManager.setContext(context);
		return sUpgradeManager;
	}

	public void setContext(Context context) {
		holdContext(context);
	}

	private void holdContext(Context context) {
		mContextRef = new WeakReference<Context>(context);
		mContext = context != null ? context.getApplicationContext() : null;
	}

	public UpgradeManager(Context context) {
		holdContext(context);
	}

	public void checkUpgradeTimely() {
		Date current = new Date(System.currentTimeMillis());
		Date next = Config.getInstance().getNextUpgradeCheckDate();
		// A stored time of 0 counts as unset: the first check is scheduled one week ahead and
		// nothing is checked now.
		if (next.getTime() == new Date(0).getTime()) {
			Config.getInstance().saveNextUpgradeCheckDate(
					new Date(current.getTime() + UPGRADE_DURATION_MS));
		} else if (current.getTime() > next.getTime()) {
			// The next date is saved before checking, so a failed check still waits a full week.
			Config.getInstance().saveNextUpgradeCheckDate(
					new Date(current.getTime() + UPGRADE_DURATION_MS));
			checkUpgradeImmediately();
		}
	}

	public void checkUpgradeImmediately() {
		// 执行网络检测任务
		CheckUpgradeTask task = new CheckUpgradeTask();
		task.setOnTaskFinishedListener(this);
		// Sends the platform name and the current app version name.
		task.execute("Android", Misc.getAppVersionName(mContext));
	}

	@Override
	public void onTaskFinished(Object result) {
		if (result != null) {
			final UpgradeInfo upgradeInfo = (UpgradeInfo) result;
			final Context context = mContextRef.get();
			// A dialog needs a live context, and a finishing Activity cannot host it.
			if (upgradeInfo.isValid() && context != null
					&& (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
				try {
					showUpgradeDialog(upgradeInfo);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	protected void showUpgradeDialog(final UpgradeInfo upgradeInfo) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContextRef.get());
		dialog.setTitle(upgradeInfo.version
				+ Misc.getStringAnyWhere(R.string.version_upgrade));
		dialog.setMessage(upgradeInfo.getDescription());
		dialog.setPositiveButton(Misc.getStringAnyWhere(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadApk(upgradeInfo);
					}
				});
		dialog.setNegativeButton(Misc.getStringAnyWhere(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog Info = dialog.show();
		// The message view exists only after show(), so its gravity is set afterwards.
		TextView tv = (TextView) Info.findViewById(android.R.id.message);
		if (tv != null)
			tv.setGravity(Gravity.LEFT);
		Info.show();
	}

	protected void DownloadApk(UpgradeInfo upgradeInfo) {
		File f = new File(Environment.getExternalStoragePublicDirectory("privirex"), mFileName);
		if (f.exists()) { // 文件已经存在
			// If an old file cannot be deleted, a random UUID name is used. The field keeps that
			// name for later downloads in this instance.
			if (!f.delete()) { // 如果删除失败，用不同名字再下载
				mFileName = UUID.randomUUID().toString() + ".apk";
			}
		}
		try {
			DownloadManager mgr = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(upgradeInfo.url));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			request.setVisibleInDownloadsUi(true);
			request.setDestinationInExternalPublicDir("privirex", mFileName);
			// The id returned by enqueue is kept in Config.
			long downLoadEnqueueId = mgr.enqueue(request);
			Config.getInstance().saveDownloadId(downLoadEnqueueId);
		} catch (Exception e) {
			// Any failure while setting up or enqueueing the download is reported with this toast.
			Misc.showToast(PrivirexApplication.getAppContext(),
					R.string.msg_upgrade_fail_no_external_storage);
		}
	}

}
