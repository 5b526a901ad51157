// Stand-in for ShareSDK's entry point: keeps the Context that platforms share from.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context;
	}

	/** Every platform shares through Android's share sheet, where the user picks the app. */
	public static Platform getPlatform(String name) {
		return new Platform(context);
	}
}
