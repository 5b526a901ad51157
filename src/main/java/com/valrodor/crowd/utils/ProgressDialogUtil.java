package com.valrodor.crowd.utils;

import android.app.ProgressDialog;

/**
 * @类说明 进度框
 */
public class ProgressDialogUtil {
	private static ProgressDialog dialog;

	/**
	 * Closes the progress dialog if one is showing.
	 */
	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
