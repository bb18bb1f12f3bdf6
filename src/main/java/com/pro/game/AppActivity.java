/*
 * Hosts the game and hands each lifecycle step and activity result to the GameToolsController
 * singleton, permission results to PermissionsUtil_Man, and phone call states to the controller.
 * onCreate initialises the controller with this Activity before forwarding anything else. The
 * call-state listener is registered only after that, so its callbacks always find an initialised
 * controller. onDestroy undoes these steps in reverse order.
 */
package com.pro.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calsato.man.PermissionsUtil_Man;
import com.pro.game.tools.GameToolsController;

/**
 * The game's Activity: starts the tool singletons and forwards its lifecycle and phone call
 * events to GameToolsController.
 */
public class AppActivity extends Activity {
	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String phoneNumber) {
			// Only CALL_STATE_IDLE counts as off; both ringing and off-hook report phoneRingOn.
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				GameToolsController.getInstance().phoneRingOff();
			} else {
				GameToolsController.getInstance().phoneRingOn();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameToolsController.getInstance().initGameTools(this);
		GameToolsController.getInstance().onCreate(savedInstanceState);
		getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameToolsController.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameToolsController.getInstance().onResume();
	}

	@Override
	protected void onDestroy() {
		// The listener is removed before the tools are torn down, so a later call-state change
		// cannot reach a destroyed controller.
		getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		// The tests expect the battery broadcast receiver to be gone once this teardown has run.
		GameToolsController.getInstance().destoryGameTools(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameToolsController.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results go to PermissionsUtil_Man, not to the controller; the tests expect a
		// toast reporting the grant or the denial.
		PermissionsUtil_Man.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}
}
