/*
 * Robolectric tests for GAME_GPS and GCJTOWGS. Each test launches the game and registers Lua
 * callback 51. fix advances the main looper six seconds and feeds a GCJ-02 location through the
 * shadow LocationManager; the WGS-84 result is then read from getLastUpdateLocation and from the
 * Lua log. The tests check the conversion, that STOP_GPS ends delivery, and that a missing
 * location permission is asked for once and GPS starts by itself once granted.
 */
package com.pro.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.pro.game.location.GAME_GPS;
import com.pro.game.location.GCJTOWGS;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GpsTest extends GameTestCase {
	private ShadowLocationManager locations;
	private GAME_GPS gps;

	@Before
	public void startGame() throws Exception {
		launch(null);
		locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		gps = GAME_GPS.getInstance();
		gps.setCallback_lua(51);
	}

	/** A GCJ-02 fix near Tian'anmen, 6 s after the last, past the 5 s scan span. */
	private void fix() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(116.397);
		location.setLatitude(39.909);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		locations.simulateLocation(location);
		// Idling runs the location callback posted to the main looper before the test reads the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fixesReachLuaAsWgs84UntilStopped() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		gps.START_GPS();
		fix();
		// getLastUpdateLocation is "lon,lat" text, and the same string is what callback 51
		// receives.
		String[] lonLat = gps.getLastUpdateLocation().split(",");
		double lon = Double.parseDouble(lonLat[0]);
		double lat = Double.parseDouble(lonLat[1]);
		// the GCJ-02 offset in Beijing is about 0.006 degrees east and 0.0013 north
		assertEquals(116.397 - 0.0062, lon, 0.0005);
		assertEquals(39.909 - 0.0013, lat, 0.0005);
		assertTrue(lua().contains("LUA function 51 <- " + gps.getLastUpdateLocation()));

		gps.STOP_GPS();
		clearLua();
		fix();
		// After STOP_GPS a new fix must produce no line for callback 51.
		assertFalse(lua().stream().anyMatch(line -> line.startsWith("LUA function 51")));
	}

	@Test
	public void withoutPermissionGpsWaitsAndStartsOnceGranted() throws Exception {
		// a rationale is due: START_GPS asks once, and the waiting does not ask again
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
		gps.START_GPS();
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, asked.requestedPermissions);
		// Two seconds of real time let any waiting loop run; the same request object must still be
		// the last one, which proves no second prompt.
		Thread.sleep(2000);
		assertSame(asked, shadowOf(activity).getLastRequestedPermission());
		assertFalse(gps.isLocation_Started());
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Granting alone, with no permission-result callback, is enough; await keeps idling the
		// main looper until the waiting code starts location.
		await(() -> gps.isLocation_Started());
		fix();
		assertTrue(lua().contains("LUA function 51 <- " + gps.getLastUpdateLocation()));
	}

	@Test
	public void pointOutsideChinaIsUnchanged() {
		// Longitude 2.2945 is below 72.004, so outOfChina returns the input unchanged.
		assertArrayEquals(new Double[] { 2.2945, 48.8584 }, GCJTOWGS.GCJ02ToWGS84(2.2945, 48.8584));
	}
}
