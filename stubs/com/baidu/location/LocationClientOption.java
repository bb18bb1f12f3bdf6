package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (the SDK is not served here). Only the scan span
 * is used, as the GPS update interval; the other settings are accepted and have no effect.
 */
public class LocationClientOption {
	/**
	 * Only Hight_Accuracy exists here; the Baidu SDK also has Battery_Saving and Device_Sensors.
	 */
	public enum LocationMode {
		Hight_Accuracy
	}

	private int scanSpan = 0;

	public int getScanSpan() {
		return scanSpan;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean isNeed) {
	}

	public void setIsNeedLocationDescribe(boolean isNeed) {
	}

	public void setNeedDeviceDirect(boolean isNeed) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void setIsNeedLocationPoiList(boolean isNeed) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}

	public void setIsNeedAltitude(boolean isNeed) {
	}
}
