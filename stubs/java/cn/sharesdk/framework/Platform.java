// Stand-in for ShareSDK's Platform: a share goes to Android's ACTION_SEND chooser.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Platform {

	/** Share type for a link. */
	public static final int SHARE_WEBPAGE = 4;

	private final Context context;
	private PlatformActionListener listener;

	Platform(Context context) {
		this.context = context;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens the chooser with the title, text and link. The chooser does not say whether the user
	 * finished, so a started chooser counts as complete; a failure to start it as an error.
	 * The listener hears the outcome on the main thread (action code 0).
	 */
	public void share(ShareParams params) {
		PlatformActionListener l = listener;
		Handler main = new Handler(Looper.getMainLooper());
		try {
			if (context == null) {
				throw new IllegalStateException("ShareSDK.initSDK was not called");
			}
			String text = params.text == null ? "" : params.text;
			if (params.link != null && !text.contains(params.link)) {
				text = text.isEmpty() ? params.link : text + "\n" + params.link;
			}
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, params.title).putExtra(Intent.EXTRA_TEXT, text);
			Intent chooser = Intent.createChooser(send, params.title);
			if (!(context instanceof Activity)) {
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(chooser);
		} catch (RuntimeException e) {
			Log.w("ShareSDK", "share failed", e);
			if (l != null) {
				main.post(() -> l.onError(this, 0, e));
			}
			return;
		}
		if (l != null) {
			main.post(() -> l.onComplete(this, 0, new HashMap<>()));
		}
	}

	/** What a share carries. Android's share sheet takes only a title, text and one link. */
	public static class ShareParams {

		String title;
		String text;
		String link;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setTitleUrl(String titleUrl) {
			this.link = titleUrl;
		}

		public void setUrl(String url) {
			this.link = url;
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}

		public void setShareType(int shareType) {
		}
	}
}
