/*
 * Robolectric tests of the device helpers reached through GameToolsController and the tool
 * singletons, each on a freshly launched game. They cover the clipboard, the device id fallback,
 * APK install and its alerts, and the alert, toast and settings dialogs. They also cover download
 * progress and failure against local servers, the battery percentage from a broadcast, and ping.
 * Results are read from Robolectric shadows and from the Lua lines that GameTestCase captures.
 */
package com.pro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pro.game.tools.GAMEDevicePower;
import com.pro.game.tools.GAMEDownloader;
import com.pro.game.tools.GAMENet;
import com.pro.game.tools.GameToolsController;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceToolsTest extends GameTestCase {
	private GameToolsController tools;

	@Before
	public void startGame() throws Exception {
		launch(null);
		tools = GameToolsController.getInstance();
	}

	@Test
	public void clipboardKeepsLatestTextAndCopiesNullAsEmpty() {
		tools.copytoClipboard("first");
		tools.copytoClipboard("second");
		assertEquals("second", tools.getClipboardtxt());
		// Copying null stores an empty string instead of keeping the previous text.
		tools.copytoClipboard(null);
		assertEquals("", tools.getClipboardtxt());
	}

	@Test
	public void deviceIdOrDefault() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("867530900000001");
		assertEquals("867530900000001", tools.get_DEVICE_MIEI());
		// Both a null id and a missing READ_PHONE_STATE permission give the fixed default string.
		shadowOf(tm).setDeviceId(null);
		assertEquals("0000000000_default", tools.get_DEVICE_MIEI());
		shadowOf(tm).setDeviceId("867530900000001");
		shadowOf(tm).setReadPhoneStatePermission(false);
		assertEquals("0000000000_default", tools.get_DEVICE_MIEI());
	}

	@Test
	public void installApkStartsInstallerOrAlerts() throws Exception {
		File apk = File.createTempFile("game", ".apk");
		tools.install_APK(apk.getAbsolutePath());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());

		// An empty path and a path to a missing file each raise their own alert and start nothing,
		// as the final null check confirms.
		tools.install_APK("");
		assertEquals("APK 路径 null", alertMessage());
		tools.install_APK(apk.getAbsolutePath() + ".missing");
		assertEquals("APK不存在", alertMessage());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void alertsToastAndSettingsDialog() {
		tools.showAlert("网络断开", false);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(alert).getTitle().toString());
		assertEquals("网络断开", alertMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		tools.showShortMsg("已复制");
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());

		tools.popAlterDialog("录音", "请打开录音权限");
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请打开录音权限", alertMessage());
		// The settings dialog's positive button opens this app's details screen; idling the main
		// looper lets the posted start run.
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.pro.game", details.getDataString());
	}

	@Test
	public void downloadReportsProgressSavesApkAndInstalls() throws Exception {
		// 3000 zero bytes give a known length to compare with the saved APK.
		byte[] body = new byte[3000];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// this one resets the connection after a third of the file
		ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket client = cut.accept()) {
				// The header announces all 3000 bytes, but only 1000 are sent.
				client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
				client.getOutputStream().write(body, 0, 1000);
				Thread.sleep(300);
				// Linger with a timeout of 0 makes the close at the end of the try block reset the
				// connection, so the client sees an error instead of a clean short end.
				client.setSoLinger(true, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// The cut download is awaited until its alert appears before the good one starts, so
			// the two never overlap; the later alertMessage check still reads that failure alert.
			GAMEDownloader.getInstance().downloadApk("http://127.0.0.1:" + cut.getLocalPort() + "/cut.apk", "cut", 13);
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			GAMEDownloader.getInstance().downloadApk(url + "/game.apk", "update", 11);
			await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		} finally {
			// Both servers are stopped even when an await times out.
			server.stop(0);
			cut.close();
		}
		// Progress for callback 11 arrives as fractions. More than one line proves intermediate
		// reports, and the last one must be 1.000000, printed with six decimals.
		List<String> progress = lua().stream().filter(l -> l.startsWith("LUA function 11 <- "))
				.collect(Collectors.toList());
		assertTrue(progress.size() > 1);
		assertEquals("LUA function 11 <- 1.000000", progress.get(progress.size() - 1));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File saved = new File(install.getData().getPath());
		// The file is saved under the name argument plus ".apk".
		assertEquals("update.apk", saved.getName());
		assertEquals(body.length, saved.length());
		// the cut download alerts, leaves no part behind and installs nothing
		assertEquals("下载失败", alertMessage());
		// The partial file of the cut download would sit beside update.apk, and it must not
		// remain.
		assertFalse(new File(saved.getParent(), "cut.apk").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The reset makes the await below wait for a new dialog instead of returning on the
		// earlier failure alert.
		ShadowAlertDialog.reset();
		GAMEDownloader.getInstance().downloadApk("", "update", 12);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("下载路径为空", alertMessage());
	}

	@Test
	public void batteryLevelFromBroadcast() {
		// Level 30 of scale 50 is 30 × 100 / 50 = 60 percent; idling delivers the broadcast to the
		// registered receiver.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(60, GAMEDevicePower.getInstance().getPower());
	}

	@Test
	public void pingLoopbackGivesMillisecondsAndEmptyIpGivesMinusOne() {
		// Loopback must give any value other than −1, and an empty address must give exactly −1.
		assertNotEquals(-1L, (long) GAMENet.getInstance().Ping_("127.0.0.1"));
		assertEquals(-1L, (long) GAMENet.getInstance().Ping_(""));
	}
}
