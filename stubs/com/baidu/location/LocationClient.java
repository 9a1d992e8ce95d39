/*
 * Stand-in for the Baidu location service (a device service; the real SDK is native). start()
 * reports, on the main thread, the place held in the system property "syretro.location" as
 * "province,city,district" (default 广东省,深圳市,南山区).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String PLACE_PROPERTY = "syretro.location";
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				String[] place = System.getProperty(PLACE_PROPERTY, "广东省,深圳市,南山区").split(",", -1);
				BDLocation location = new BDLocation(place[0], place[1], place[2]);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
