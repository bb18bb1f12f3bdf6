package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (the SDK and its location server are not served
 * here). start() asks Android's LocationManager for GPS updates at the option's scan span on the
 * main looper and hands each fix to the registered listeners; stop() removes the updates.
 */
public class LocationClient {
	private final Context mContext;
	private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			BDLocation fix = new BDLocation(location);
			for (BDAbstractLocationListener listener : listeners) {
				listener.onReceiveLocation(fix);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDAbstractLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		// A scan span of 0 asks for GPS updates as often as they come, unlike the Baidu SDK, where
		// a span under 1000 ms means one fix only.
		getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getScanSpan(), 0,
				gpsListener, Looper.getMainLooper());
	}

	public void stop() {
		getLocationManager().removeUpdates(gpsListener);
	}

	private LocationManager getLocationManager() {
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}
}
