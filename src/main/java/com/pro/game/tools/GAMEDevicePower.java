/*
 * Tracks the battery charge by listening for battery-changed broadcasts and exposes it as a
 * percentage. initDevicePower registers the receiver on the UI thread and onDestory unregisters
 * it; in between, getPower reads the level and scale last stored by the receiver.
 */
package com.pro.game.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class GAMEDevicePower {
	private static GAMEDevicePower instance = null;

	public static GAMEDevicePower getInstance() {
		if (instance == null) {
			instance = new GAMEDevicePower();
		}
		return instance;
	}

	/**
	 * Defaults of 0 and 100 make getPower return 0 until the first broadcast arrives.
	 */
	public int level = 0;
	public int scale = 100;
	private BroadcastReceiver mBatInfoReveiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				level = intent.getIntExtra("level", 0);
				scale = intent.getIntExtra("scale", 100);
			}
		}
	};

	private Context mContext;

	public void initDevicePower(Context mContext) {
		this.mContext = mContext;
		Register(mContext);
	}

	public void onDestory(Context mContext) {
		unRegister(mContext);
	}

	public void Register(final Context mContext) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				mContext.registerReceiver(mBatInfoReveiver, new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED));
			}
		});
	}

	public void unRegister(final Context mContext) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				mContext.unregisterReceiver(mBatInfoReveiver);
			}
		});
	}

	public int getPower() {
		// Multiplies before dividing so integer math keeps the percentage, e.g. level 37, scale 50
		// gives 3700 / 50 = 74, where 37 / 50 would give 0.
		return level * 100 / scale;
	}

}
