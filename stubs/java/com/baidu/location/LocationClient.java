// Stand-in for the Baidu location SDK's LocationClient: reports Android's last known fix.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the newest last known fix over all of the phone's location providers and hands it to the
 * registered listeners on the main thread. With no fix (or no permission) nothing is reported.
 */
public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Posts the current last known fix to the listeners; does nothing while stopped. */
	public void requestLocation() {
		handler.post(() -> {
			Location fix = started ? lastKnown() : null;
			if (fix == null) {
				return;
			}
			BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude());
			for (BDLocationListener listener : new ArrayList<>(listeners)) {
				listener.onReceiveLocation(location);
			}
		});
	}

	private Location lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		if (manager == null) {
			return null;
		}
		for (String provider : manager.getAllProviders()) {
			try {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// No permission for this provider, or it is gone: try the others.
			}
		}
		return best;
	}
}
