// Stand-in for ShareSDK's OnekeyShare panel: shows Android's ACTION_SEND chooser.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/** Collects the share's title, text and link; the chooser shows no image, comment or site. */
public class OnekeyShare {

	private final Platform.ShareParams params = new Platform.ShareParams();

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		params.setTitleUrl(titleUrl);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setImagePath(String imagePath) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setSilent(boolean silent) {
	}

	/** No listener is set, so a failure to open the chooser is only logged. */
	public void show(Context context) {
		ShareSDK.initSDK(context);
		ShareSDK.getPlatform("OnekeyShare").share(params);
	}
}
