/*
 * Downloads an APK from a URL on a new background thread, reports progress to a Lua function, and
 * then opens the system package installer on the file. initDownloader must be given an Activity,
 * because InstallApk casts the context to post the install Intent on the UI thread. The file goes
 * to the external storage root when it is mounted, otherwise to the app-private "download"
 * directory.
 */
package com.pro.game.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GAMEDownloader {
	private static GAMEDownloader instance = null;

	public static GAMEDownloader getInstance() {
		if (instance == null) {
			instance = new GAMEDownloader();
		}
		return instance;
	}

	private Context mContext;

	public void initDownloader(Context mContext) {
		this.mContext = mContext;
	}

	public void onDestory(Context mContext) {

	}

	/**
	 * The URL check runs inside the thread, so an empty URL shows an alert there and never calls
	 * the Lua callback.
	 */
	public void downloadApk(final String url, String filename,final int luaCallback) {
		new Thread(new Runnable() {
			public void run() {
				if (url == null || url.length() == 0) {
					GameToolsController.getInstance().showAlert("下载路径为空",false);
					return;
				}

				String save_path = null;
				if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
						.getExternalStorageState())) {

					save_path = android.os.Environment
							.getExternalStorageDirectory().getAbsolutePath();

				} else {
					File dir = mContext.getDir("download",Context.MODE_PRIVATE);
					save_path = dir.getAbsolutePath();
				}

				String save_filename = filename;
				// A null or empty name becomes "temp_file.apk", and "game" becomes "game.apk".
				if (save_filename == null || save_filename.length() == 0)
					save_filename = "temp_file.apk";
				else {
					if (!save_filename.endsWith(".apk"))
						save_filename += ".apk";
				}
				save_path += "/" + save_filename;
				System.out.println(" UR save_path "+save_path);
				try {
					URL myUrl;
					URLConnection conn;
					InputStream in_stream;
					int fileSize;

					System.out.println(" UR URL :" + url);
					myUrl = new URL(url);
					conn = myUrl.openConnection();
					conn.connect();
					in_stream = conn.getInputStream();
					fileSize = conn.getContentLength();
					if (fileSize <= 0) {
						System.out.println(" UR fileSize <= 0");
					}
					if (in_stream == null) {
						System.out.println(" UR connect stream is null");
					}
					// Bytes are written only when the server reports a positive content length;
					// otherwise nothing is saved and no alert is shown.
					if (fileSize > 0 && in_stream != null) {
						FileOutputStream fos = new FileOutputStream(save_path);
						byte[] buf = new byte[1024];
						int numRead;
						int downloadFileSize = 0;
						while ((numRead = in_stream.read(buf)) != -1) {
							fos.write(buf, 0, numRead);
							downloadFileSize += numRead;
							// Progress is a fraction, not a percent: 512000 of 1024000 bytes gives
							// 0.5. It is sent after every read, which can return fewer than 1024
							// bytes.
							float procress = (float) downloadFileSize / (float) fileSize;
							System.out.println(" UR DownloadUpdate [ "
									+ String.valueOf(procress * 100) + "% ]");
							JNI_doLUA_Callback(luaCallback,procress);
						}
						InstallApk(save_path);
						fos.close();
						in_stream.close();
					}
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
					new File(save_path).delete();
					GameToolsController.getInstance().showAlert("下载失败",false);
				}
			}
		}).start();

	}

	 /**
	  * Progress goes out as a "%f" string, e.g. 0.5 becomes "0.500000". The handle is never
	  * released here, so the same Lua function can receive many updates.
	  */
	 public void JNI_doLUA_Callback(final int luaCallback,final float procress) {
		 if (luaCallback != -1) {
			 try {
				 Cocos2dxHelper.runOnGLThread(new Runnable() {
						@Override
						 public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback, String.format("%f", procress));
				         }
				 });
			 } catch (Exception e) {
				 System.out.println(" UR download Call Back Faile xxxxx");
				 e.printStackTrace();
			 }
		 }
	 }

	/**
	 * Stops with an alert when the file is missing; otherwise it opens the APK through an
	 * ACTION_VIEW Intent with the package-archive MIME type.
	 */
	public void InstallApk(final String apkpath) {
		System.out.println(" UR  try to install apk path :" + apkpath);
		if (!GameToolsController.getInstance().isFileExit(apkpath)) {
			GameToolsController.getInstance().showAlert("APK 文件不存在", false);
			return;
		}
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW); 
	        	intent.setDataAndType(Uri.fromFile(new File(apkpath)), 
                    "application/vnd.android.package-archive"); 
	        	mContext.startActivity(intent); 
			}
		});
	}

}
