package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's fix (the SDK is not served here): one Android Location
 * from the GPS provider, always of TypeGpsLocation. The Type values are this stand-in's own.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;
	public static final int TypeOffLineLocation = 3;
	public static final int TypeServerError = 4;
	public static final int TypeNetWorkException = 5;
	public static final int TypeCriteriaException = 6;

	private final Location location;

	public BDLocation(Location location) {
		this.location = location;
	}

	/**
	 * Gives epoch milliseconds as decimal text, unlike the Baidu SDK, which gives a formatted date
	 * and time.
	 */
	public String getTime() {
		return String.valueOf(location.getTime());
	}

	public String getLocationID() {
		return location.getProvider();
	}

	public int getLocType() {
		return TypeGpsLocation;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public float getRadius() {
		return location.getAccuracy();
	}
}
