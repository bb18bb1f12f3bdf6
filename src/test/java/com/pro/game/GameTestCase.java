/*
 * Base class for the Robolectric tests. Before each test it clears every tool singleton's static
 * instance field by reflection and redirects System.out into a buffer. launch then starts the
 * manifest's launcher Activity with fresh singletons, and every line printed afterwards can be
 * read back through lua. System.out is restored after each test. await drives the main looper for
 * results that download or permission threads post to it.
 */
package com.pro.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calsato.man.PermissionsUtil_Man;
import com.pro.game.location.GAME_GPS;
import com.pro.game.tools.GAMEAudioRecoder;
import com.pro.game.tools.GAMEDevicePower;
import com.pro.game.tools.GAMEDownloader;
import com.pro.game.tools.GAMEJumper;
import com.pro.game.tools.GAMELameAudioRecoder;
import com.pro.game.tools.GAMENet;
import com.pro.game.tools.GameToolsController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the game as the launcher does and records what the engine stand-in hands to Lua. The tool
 * singletons outlive a test in Robolectric's class loader, so each test begins with new ones.
 */
public abstract class GameTestCase {
	/**
	 * Each listed class must declare a static field named exactly instance, or getDeclaredField
	 * throws and every test fails in setup.
	 */
	private static final Class<?>[] SINGLETONS = { GameToolsController.class, PermissionsUtil_Man.class,
			GAMEDownloader.class, GAMEAudioRecoder.class, GAMELameAudioRecoder.class, GAMEDevicePower.class,
			GAMENet.class, GAME_GPS.class, GAMEJumper.class };

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream systemOut;
	protected Application app;
	protected ActivityController<Activity> game;
	protected Activity activity;

	@Before
	public void newSingletonsAndCapture() throws Exception {
		for (Class<?> singleton : SINGLETONS) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			// For a static field, set takes null as the target; the next getInstance then builds
			// an object bound to this test's Activity.
			instance.set(null, null);
		}
		systemOut = System.out;
		// Autoflush writes each println to the buffer at once, so lua sees it without a flush;
		// UTF-8 keeps printed Chinese text intact when read back.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void restoreOut() {
		System.setOut(systemOut);
	}

	/** Starts the manifest's launcher Activity, with APP_DATA in its Intent when appData is given. */
	@SuppressWarnings("unchecked")
	protected Activity launch(String appData) throws Exception {
		// The manifest's launcher entry is used, so tests run whichever Activity is declared
		// there; AppActivityTest checks that it is AppActivity.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (appData != null) {
			intent.putExtra("APP_DATA", appData);
		}
		Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		// setup drives create, start, post-create, resume and visible, so onCreate has initialised
		// the tools before the test body runs.
		game = Robolectric.buildActivity(launcher, intent).setup();
		activity = game.get();
		return activity;
	}

	/** The lines the engine stand-in printed, that is what Lua received. */
	protected List<String> lua() {
		// Assertions use contains on this list, so they must match an entire printed line; split
		// drops the trailing empty string.
		return Arrays.asList(printed.toString(StandardCharsets.UTF_8).split("\n"));
	}

	protected void clearLua() {
		printed.reset();
	}

	protected static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Runs the main looper until the condition holds, for work that other threads post to it. */
	protected void await(BooleanSupplier condition) throws InterruptedException {
		// Ten-second limit. Every 20 ms it sleeps and then runs the tasks posted to the main
		// looper; on timeout the failure message includes everything printed so far.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; printed:\n" + String.join("\n", lua()));
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
