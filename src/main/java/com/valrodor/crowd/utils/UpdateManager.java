/*
 * Asks whether to update the app, downloads the APK and hands it to the system installer.
 * checkUpdate reads the version, the notes and the download URL from WelcomeActvity's shared map
 * and shows a dialog that can't be dismissed. Accepting starts download, which copies the file on
 * a new thread while a horizontal progress dialog shows the percentage, then posts back to the
 * main thread to install it or, on an IOException, shows a toast and lets the welcome screen go
 * on. setInfo must be called before the user picks "later" or a download fails, because both of
 * those paths use mActivity.
 */
package com.valrodor.crowd.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.valrodor.crowd.activity.WelcomeActvity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 版本更新：提示新版本，下载apk后交给系统安装。
 */
public class UpdateManager {

	private Context mContext;
	private WelcomeActvity mActivity;
	/**
	 * The handler is bound to the main looper, so the download thread can hand dismissing the
	 * dialog and installing back to the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		mContext = context;
	}

	/** activity是WelcomeActvity，选“以后再说”时由它接着跳转 */
	public void setInfo(String phone, Activity activity) {
		// The cast throws a ClassCastException unless the activity is a WelcomeActvity.
		mActivity = (WelcomeActvity) activity;
	}

	/** 用WelcomeActvity.getHashMap()里的版本号和更新说明询问用户 */
	public void checkUpdate() {
		final HashMap<String, String> info = WelcomeActvity.getHashMap();
		// With setCancelable(false), back or an outside tap can't close the dialog; one of the two
		// buttons has to be chosen.
		new AlertDialog.Builder(mContext).setTitle("发现新版本 " + info.get("version"))
				.setMessage(info.get("name")).setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(info.get("url"));
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.getVersionCodeAfter();
					}
				}).show();
	}

	private void download(final String url) {
		final ProgressDialog progress = new ProgressDialog(mContext);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setTitle("正在下载");
		progress.setCancelable(false);
		progress.show();
		// The file name never changes, so each download overwrites the previous one.
		final File apk = new File(Utils.getSDCardPath() + Constants.ROOTPATH, "update.apk");
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					apk.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// getContentLength is -1 when the server sends no length, and then the bar is
					// never advanced.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int n;
					long count = 0;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						count += n;
						if (length > 0) {
							// count is a long, so count * 100 can't overflow; with a length of
							// 5,000,000 and 2,500,000 bytes read, the bar shows 50.
							progress.setProgress((int) (count * 100 / length));
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					ok = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The flag is copied to a final local so the Runnable can read it.
				final boolean done = ok;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						if (done) {
							install(apk);
						} else {
							// 下载失败就不更新，照常进入
							Utils.showMessage(mContext, "下载失败");
							mActivity.getVersionCodeAfter();
						}
					}
				});
			}
		}.start();
	}

	private void install(File apk) {
		// 以file://的Uri交给系统安装器
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is set because mContext may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
