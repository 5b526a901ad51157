/*
 * Launches the app as a phone would, against the server fed the sample data, and prints what it
 * reaches rather than asserting anything. The launcher intent comes from the package manager.
 * After that, each started screen is opened in turn through open, which lets replies land and
 * prints the visible texts. The stored preferences are printed last, and the server is stopped
 * whether or not the run succeeds.
 */
package com.valrodor.crowd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import crowdserver.CrowdServer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The README's start: the server replacement with stubs/server/sample-data.json, then the app as Android starts it
 * (the manifest's launcher activity and Application class), printing each screen it reaches and the session stored.
 * Not part of `mvn test` (no Test suffix); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		// The sample file is read relative to the working directory.
		Host.start(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), "UTF-8"));
		try {
			// The phone's own position, which the location stand-in reports: the first sample site.
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(31.1945);
			here.setLongitude(121.3207);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
			shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
			// A phone's shared storage is mounted; Robolectric's starts as removed.
			ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
			// The package manager gives the launcher intent declared in the manifest.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity screen = open(launch);
			// Waits until a session is stored and the first screen has started another.
			Host.waitFor(() -> Host.pref("tokenValues") != null && shadowOf(app).peekNextStartedActivity() != null);
			// peek leaves the intent queued and getNextStartedActivity then takes it, so the loop
			// ends at the first screen that starts no other.
			while (shadowOf(app).peekNextStartedActivity() != null) {
				screen = open(shadowOf(app).getNextStartedActivity());
				if (screen instanceof com.valrodor.crowd.activity.FlushActivity) {
					System.out.println("(first run: the user taps the only button)");
					((com.valrodor.crowd.activity.FlushActivity) screen).doClick(null);
				}
			}
			// Prints the crowd preferences file, where the session ends up.
			for (Map.Entry<String, ?> e : app.getSharedPreferences("crowd", Context.MODE_PRIVATE).getAll().entrySet()) {
				System.out.println("stored " + e.getKey() + " = " + e.getValue());
			}
		} finally {
			Host.stop();
		}
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(type, intent).setup().get();
		// Twenty rounds of idling with 50 ms pauses, about one second, give background replies
		// time to reach the main thread.
		for (int i = 0; i < 20; i++) {
			Host.idle();
			Thread.sleep(50);
		}
		StringBuilder texts = new StringBuilder();
		collect(a.getWindow().getDecorView(), texts);
		System.out.println("screen: " + type.getSimpleName() + texts);
		return a;
	}

	private static void collect(View v, StringBuilder out) {
		// A hidden view hides its whole subtree, so none of its texts are collected.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" | ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
