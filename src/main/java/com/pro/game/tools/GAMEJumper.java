/*
 * Launches another installed app's launcher activity with an "APP_DATA" string extra, and passes
 * an "APP_DATA" string received back, from an activity result or an incoming Intent, to a Lua
 * callback. Data that arrives before Lua registers a callback is kept in mAppData and delivered
 * when setLuaCallBack is called. Each registered callback is one-shot: it is released and reset to
 * -1 after one delivery. initJumper must run first with an Activity, since jump2App casts the
 * context to start the activity for a result.
 */
package com.pro.game.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GAMEJumper {
	private static GAMEJumper instance = null;

	public static GAMEJumper getInstance() {
		if (instance == null) {
			instance = new GAMEJumper();
		}
		return instance;
	}

	private Context mContext = null;
	/**
	 * -1 means no Lua function is registered; it is reset to -1 after each delivery.
	 */
	private int luaCallback = -1;
	/**
	 * Holds data that arrived while no callback was registered; it is cleared once a delivery is
	 * scheduled.
	 */
	private String mAppData = "";

	public void initJumper(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Delivers any pending data at once, so data received before Lua was ready is not lost.
	 */
	public void setLuaCallBack(int callback) {
		this.luaCallback = callback;
		if (mAppData != null && !mAppData.equals("")) {
			doLuaJumerCallback(mAppData);
		}
	}

	/**
	 * With a callback, delivery is scheduled on the GL thread and the pending data is dropped;
	 * without one, the data is stored, replacing any earlier pending value.
	 */
	private void doLuaJumerCallback(final String app_data) {
		if (luaCallback != -1) {
			try {
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								luaCallback, app_data);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
						luaCallback = -1;
					}
				});
			} catch (Exception e) {
				System.out.println(" UR JUMP Call Back Faile xxxxx");
				e.printStackTrace();
			}
			mAppData = null;
		} else {
			mAppData = app_data;
		}
	}

	/**
	 * Missing or empty "APP_DATA" extras are ignored and leave any pending data as it is.
	 */
	public void checkReceiveData(Intent intent) {
		if (intent == null)
			return;
		String app_data = intent.getStringExtra("APP_DATA");
		if (app_data == null || app_data.equals("")) {
			System.out.println(" ----- UR APP_DATA NULL");
			return;
		}
		System.out.println(" ----- UR APP_DATA" + app_data);
		doLuaJumerCallback(app_data);
	}

	/**
	 * Request code passed to startActivityForResult; onActivityResult only handles results
	 * carrying this code.
	 */
	private static final int JUMP_CODE = 6;

	/**
	 * Returns false for an empty package name, a package without a launcher activity, or one that
	 * is not installed; true only means the launch was requested.
	 */
	public boolean jump2App(String package_name, String data) {
		if (package_name == null || package_name.equals(""))
			return false;
		String activity_name = getLaunchActivity(package_name);
		if (activity_name == null || activity_name.equals(""))
			return false;
		Bundle bundle = new Bundle();
		bundle.putString("APP_DATA", data);
		Intent intent = new Intent();
		intent.putExtras(bundle);

		if (!isAppInstalled(mContext, package_name))
			return false;

		intent.setClassName(package_name, activity_name);

		((Activity) mContext).startActivityForResult(intent, JUMP_CODE);
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(" ---- UR onActivityResult " + requestCode
				+ "   resultCode:" + resultCode);

		if (requestCode == JUMP_CODE)
			checkReceiveData(data);
	}

	/**
	 * Checks the first running process whose name starts with the given prefix: true if it is
	 * neither foreground nor visible, or if the keyguard is restricting input; false when no
	 * process matches.
	 */
	private boolean isBackgroundRunning(String processName) {
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager keyguardManager = (KeyguardManager) mContext
				.getSystemService(Context.KEYGUARD_SERVICE);

		if (activityManager == null)
			return false;

		List<ActivityManager.RunningAppProcessInfo> processList = activityManager
				.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo process : processList) {
			if (process.processName.startsWith(processName)) {
				boolean isBackground = (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
				boolean isLockedState = keyguardManager
						.inKeyguardRestrictedInputMode();
				if (isBackground || isLockedState)
					return true;
				else
					return false;
			}
		}
		return false;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an unknown package, which is mapped to
	 * false.
	 */
	public boolean isAppInstalled(Context context, String package_name) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Returns the class name of the package's ACTION_MAIN / CATEGORY_LAUNCHER activity, or null
	 * when the name is empty, the package is not found, or it has no launcher activity.
	 */
	public String getLaunchActivity(String packagename) {
		if (packagename == null || packagename.equals(""))
			return null;
		PackageInfo packageinfo = null;
		try {
			packageinfo = mContext.getPackageManager().getPackageInfo(
					packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo == null) {
			return null;
		}
		// 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageinfo.packageName);
		// 通过getPackageManager()的queryIntentActivities方法遍历
		List<ResolveInfo> resolveinfoList = mContext.getPackageManager()
				.queryIntentActivities(resolveIntent, 0);
		// With several launcher activities, the first one in the query result is used.
		ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null
				: resolveinfoList.iterator().next();
		if (resolveinfo != null) {
			// packagename = 参数packname
			String packageName = resolveinfo.activityInfo.packageName;
			// 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
			String className = resolveinfo.activityInfo.name;
			return className;
		}

		return null;
	}

}
