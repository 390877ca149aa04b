/*
 * Shows toasts through one shared Toast, so a new message replaces the one on screen instead of
 * queueing behind it. Each call cancels the current toast first. Below API 11 the existing Toast
 * is kept and only its text is changed. On newer levels a fresh Toast is made for every call.
 */
package com.privirex.app.util;

import android.content.Context;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Boast {
	private static volatile Toast sToast = null;

	public static void showText(Context c, String text, int duration) {
		if (sToast != null) sToast.cancel();
		// hasToast is true only below API 11, which is the only case where the old Toast object is
		// reused.
		boolean hasToast = Build.VERSION.SDK_INT < 11;
		if (sToast == null && hasToast || !hasToast) {
			sToast = Toast.makeText(c, text, duration);
		}
		if (sToast != null && hasToast) sToast.setText(text);
		sToast.show();
	}

	public static void showText(Context c, int string_id, int duration) {
		if (sToast != null) sToast.cancel();
		boolean hasToast = Build.VERSION.SDK_INT < 11;
		if (sToast == null && hasToast || !hasToast) {
			sToast = Toast.makeText(c, string_id, duration);
		}
		if (sToast != null && hasToast) sToast.setText(string_id);
		sToast.show();
	}

	/**
	 * Clearing the field makes the next showText build a new Toast, even on old API levels.
	 */
	public static void cancel() {
		if (sToast != null) {
			sToast.cancel();
			sToast = null;
		}
	}

	/**
	 * Reads the first child of the toast's view as a TextView, and returns null when no toast is
	 * showing.
	 */
	public static String getShownText() {
		if (sToast != null && sToast.getView().isShown())
			return ((TextView) ((LinearLayout) sToast.getView()).getChildAt(0)).getText().toString();
		return null;
	}
}
