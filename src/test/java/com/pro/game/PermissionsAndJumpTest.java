/*
 * Robolectric tests of PermissionsUtil_Man and GAMEJumper. isPermission_Granted returns true when
 * the permission is held. Otherwise it raises the system prompt if a rationale is due, or shows a
 * settings dialog only when a message is given, and that dialog leads to the app details screen.
 * Permission results arrive through AppActivity and end in a toast. jump2App starts another
 * installed app for a result with APP_DATA, and the returned data goes to the next Lua callback
 * set, which is released after one delivery.
 */
package com.pro.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.calsato.man.PermissionsUtil_Man;
import com.pro.game.tools.GAMEJumper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionsAndJumpTest extends GameTestCase {
	private PermissionsUtil_Man permissions;

	@Before
	public void startGame() throws Exception {
		launch(null);
		permissions = PermissionsUtil_Man.getInstance();
	}

	@Test
	public void grantedRationaleAndSettingsDialog() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Already granted: true, with no prompt and no dialog.
		assertTrue(permissions.isPermission_Granted(Manifest.permission.ACCESS_FINE_LOCATION, 1, "位置", "请开启定位"));

		// a rationale is due: the system prompt is raised again for this permission
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
		// It returns false while the request is pending; the request carries the caller's code 2,
		// and no dialog is shown on this path.
		assertFalse(permissions.isPermission_Granted(Manifest.permission.RECORD_AUDIO, 2, "录音", "请开启录音"));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO }, request.requestedPermissions);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// no rationale: no new request, the settings dialog when both messages are given
		assertFalse(permissions.isPermission_Granted(Manifest.permission.READ_PHONE_STATE, 3, "电话", null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With a message the dialog appears; the last request still has code 2, so no request was
		// made with code 3.
		assertFalse(permissions.isPermission_Granted(Manifest.permission.READ_PHONE_STATE, 3, "电话", "请开启电话权限"));
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals("请开启电话权限", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.pro.game", details.getDataString());
	}

	@Test
	public void permissionResultToasts() {
		String[] location = { Manifest.permission.ACCESS_FINE_LOCATION };
		// Called on the Activity to go through AppActivity's forwarding; granted and denied
		// results give different toasts, the denied one saying some features will not work.
		activity.onRequestPermissionsResult(1, location, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("已经授予位置权限", ShadowToast.getTextOfLatestToast());
		activity.onRequestPermissionsResult(1, location, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("未授予位置权限,部分功能将无法正常使用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void jumpToInstalledAppAndAppDataBackToLua() {
		// The other app is installed with a MAIN/LAUNCHER activity, so a launch intent can be
		// resolved for it.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.hall";
		shadowOf(app.getPackageManager()).installPackage(other);
		ComponentName launcher = new ComponentName("com.other.hall", "com.other.hall.MainActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

		GAMEJumper jumper = GAMEJumper.getInstance();
		// A package that is not installed gives false and starts nothing, so the next started
		// activity is the one for com.other.hall.
		assertFalse(jumper.jump2App("com.not.installed", "x"));
		assertTrue(jumper.jump2App("com.other.hall", "token=7"));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The jump uses request code 6 and carries the given text in the APP_DATA extra.
		assertEquals(6, started.requestCode);
		assertEquals(launcher, started.intent.getComponent());
		assertEquals("token=7", started.intent.getStringExtra("APP_DATA"));

		jumper.setLuaCallBack(15);
		// The result travels through AppActivity.onActivityResult into GameToolsController;
		// callback 15 is already set, so the data reaches Lua at once.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("APP_DATA", "back=1"));
		assertTrue(lua().contains("LUA function 15 <- back=1"));
		// the released function is not called again; the next one set gets the later data
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("APP_DATA", "back=2"));
		assertFalse(lua().contains("LUA function 15 <- back=2"));
		// setLuaCallBack delivers the held data immediately, the same path that launch data takes
		// in AppActivityTest.
		jumper.setLuaCallBack(16);
		assertTrue(lua().contains("LUA function 16 <- back=2"));
	}
}
