/*
 * Robolectric tests that launch the game through GameTestCase and read the captured Lua log to
 * check that AppActivity's events reach Lua. Launch data is held until a callback is set, and
 * pause and resume call Lua globals. Call states map to phoneRingOn and phoneRingOff, and destroy
 * removes the battery receiver.
 */
package com.pro.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.pro.game.tools.GAMEJumper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest extends GameTestCase {

	@Test
	public void launcherStartsGameAndHandsAppDataAndLifecycleToLua() throws Exception {
		launch("room=42");
		assertTrue(activity instanceof AppActivity);
		// The APP_DATA given at launch is not delivered until a Lua callback id is registered;
		// setting one delivers the held value at once.
		assertFalse(lua().contains("LUA function 9 <- room=42"));
		GAMEJumper.getInstance().setLuaCallBack(9);
		assertTrue(lua().contains("LUA function 9 <- room=42"));

		game.pause();
		assertTrue(lua().contains("LUA global onGame_Paruse <- "));
		clearLua();
		game.resume();
		assertTrue(lua().contains("LUA global onGame_Resume <- "));
	}

	@Test
	public void phoneCallsReachLuaAndDestroyUnregistersBattery() throws Exception {
		launch(null);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		clearLua();
		// Ringing counts as on; only the later IDLE state produces phoneRingOff.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		assertTrue(lua().contains("LUA global phoneRingOn <- "));
		assertFalse(lua().contains("LUA global phoneRingOff <- "));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(lua().contains("LUA global phoneRingOff <- "));

		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
		// Destroy is reached through pause and stop, as on a device.
		game.pause().stop().destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
	}
}
