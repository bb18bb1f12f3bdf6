package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (the SDK is not served here). LocationClient hands
 * each fix to onReceiveLocation; the stand-in sends no diagnostic messages.
 */
public abstract class BDAbstractLocationListener {
	public abstract void onReceiveLocation(BDLocation location);

	public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
	}
}
