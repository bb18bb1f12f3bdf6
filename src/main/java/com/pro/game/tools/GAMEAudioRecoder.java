/*
 * Records microphone audio to AMR files and plays audio files back for Lua script code in a
 * Cocos2d-x game, reporting each outcome to a Lua function handle. initAudioRecoder must run first
 * with an Activity, because every operation casts the stored context to Activity and posts
 * MediaRecorder or MediaPlayer work to its UI thread. The recorder and player live in fields
 * shared across calls, so EndRecord stops whatever StratRecord last started and a new PlayVideo
 * releases the previous player. Each operation stores its own callback handle, and the matching
 * JNI_do helper runs it on the GL thread with "true" or "false" and then releases it.
 */
package com.pro.game.tools;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GAMEAudioRecoder {
	/**
	 * Created on the first getInstance call; every caller then shares the same recorder, player
	 * and callback fields.
	 */
	private static GAMEAudioRecoder instance = null;

	public static GAMEAudioRecoder getInstance() {
		if (instance == null) {
			instance = new GAMEAudioRecoder();
		}
		return instance;
	}

	/**
	 * Set by initAudioRecoder and cast to Activity in StratRecord, EndRecord and PlayVideo, so it
	 * must be an Activity.
	 */
	private Context mContext;

	public void initAudioRecoder(Context mContext) {
		this.mContext = mContext;
	}

	public void onDestory(Context mContext) {

	}

	private MediaPlayer player = null;
	private MediaRecorder recoder = null;

	/**
	 * On an empty or null name or directory only an alert is shown, and the start callback is
	 * stored but never called.
	 */
	public void StratRecord(final String file_name,
			final String file_directory, int luaCallback) {
		this.startCallfunc = luaCallback;
		if (file_name == null || file_name.equals("") || file_directory == null
				|| file_directory.equals("")) {
			GameToolsController.getInstance().showAlert("录音地址 NULL", false);
			return;
		}
		String temp_path;
		// Joins directory and name with exactly one slash, e.g. "/sdcard/rec" and "a.wav" both
		// ways give "/sdcard/rec/a.wav".
		if (!file_directory.endsWith("/"))
			temp_path = file_directory + "/" + file_name;
		else
			temp_path = file_directory + file_name;

		final String file_full_path = temp_path;
		System.out.println(" UR  video reocde path :" + file_full_path);
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				String filePath = file_full_path;
				if (!filePath.endsWith(".amr")) {
					// The extension is cut only when the last dot comes after the last slash:
					// "/sdcard/rec/a.wav" becomes "/sdcard/rec/a.amr", while "/data/v1.2/clip"
					// keeps its directory dot and becomes "/data/v1.2/clip.amr".
					if (filePath.lastIndexOf(".") > filePath.lastIndexOf("/")) {
						filePath = filePath.substring(0, filePath.lastIndexOf("."));
					}
					// 录音文件统一追加 .amr 后缀
					filePath += ".amr";
				}
				// MediaRecorder needs this order: audio source before output format, encoder after
				// format, and output file before prepare.
				recoder = new MediaRecorder();
				// 设置音频录入源
				recoder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// 设置录制音频的输出格式
				recoder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				// 设置音频的编码格式
				recoder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

				/*
				 * 设置音频记录的声道数 0 - 声道数由设备能力 1 - 1 channel
				 */
				recoder.setAudioChannels(1);
				/*
				 * 设置音频编码的采样率|定义录制音频的采样率 8000Hz指定的采样率是电话质量，而16000Hz相当于AM无线电的音质。 44100Hz范围和质量相当于FM无线电的音质。
				 */
				recoder.setAudioSamplingRate(8000);
				// The file written can differ from the caller's name because of the forced ".amr"
				// suffix, and PlayVideo adds no suffix, so playback must be given the ".amr" name.
				recoder.setOutputFile(filePath);
				System.out.println(" UR video file path ：" + filePath);
				try {
					// If prepare or start throws, the recorder is released and nulled, so a later
					// EndRecord finds null and does nothing.
					recoder.prepare();
					recoder.start();
					JNI_doStartCallBack(true);
				} catch (Exception e) {
					recoder.release();
					recoder = null;
					JNI_doStartCallBack(false);
					System.out.println(" UR  录音失败");
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * When no recording is active, nothing runs and the end callback is never called.
	 */
	public void EndRecord(int luaCallback) {
		this.endCallfunc = luaCallback;
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				if (recoder != null) {
					System.out.println(" UR  录音end");
					try {
						// MediaRecorder.stop throws a RuntimeException when no valid audio was
						// captured, e.g. when called right after start; that case reports false.
						recoder.stop();
						recoder.release();
						JNI_doEndCallBack(true);
					} catch (Exception e) {
						recoder = null;
						JNI_doEndCallBack(false);
						System.out.println(" UR  录音end失败");
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Input checks and the file-existence check run on the calling thread, and their failures call
	 * the play callback with false before anything is posted.
	 */
	public void PlayVideo(final String file_name, final String file_directory,
			int luaCallback) {
		this.playCallfunc = luaCallback;
		if (file_name == null || file_name.equals("") || file_directory == null
				|| file_directory.equals("")) {
			GameToolsController.getInstance().showAlert("音频地址 NULL", false);
			JNI_doPlayCallBack(false);
			return;
		}

		String temp_path;
		if (!file_directory.endsWith("/"))
			temp_path = file_directory + "/" + file_name;
		else
			temp_path = file_directory + file_name;

		final String file_full_path = temp_path;
		System.out.println(" UR  video path :" + file_full_path);
		if (!GameToolsController.getInstance().isFileExit(file_full_path)) {
			GameToolsController.getInstance().showAlert("音频文件不存在", false);
			JNI_doPlayCallBack(false);
			return;
		}
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				System.out.println(" UR play video file path ："
						+ file_full_path);
				// Releasing the old player first keeps only one clip playing at a time.
				if (player != null)
					player.release();
				player = new MediaPlayer();
				try {
					player.setDataSource(file_full_path);
					// Success is reported only when playback reaches its end, not when it starts.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							JNI_doPlayCallBack(true);
						}
					});
					player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							JNI_doPlayCallBack(false);
							// Returning true marks the error as handled, so MediaPlayer does not
							// also call the completion listener and the callback fires once with
							// false.
							return true;
						}
					});
					player.prepare();
					player.start();
				} catch (Exception e) {
					System.out.println("UR  播放失败");
					JNI_doPlayCallBack(false);
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Runs on the calling thread and neither releases the player nor calls the play callback,
	 * since stop does not trigger completion.
	 */
	public void StopVideo() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				System.out.println("UR  停止播放失败");
				e.printStackTrace();
			}
		}
	}

	/**
	 * -1 means no Lua function; the public methods overwrite these before each operation.
	 */
	private int startCallfunc = -1;
	private int endCallfunc = -1;
	private int playCallfunc = -1;

	/**
	 * The handle is released right after the call, so each stored Lua function receives exactly
	 * one result, as the string "true" or "false".
	 */
	private void JNI_doStartCallBack(final boolean success) {
		if (startCallfunc != -1) {
			try {
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								startCallfunc, String.valueOf(success));
						Cocos2dxLuaJavaBridge.releaseLuaFunction(startCallfunc);
					}
				});
			} catch (Exception e) {
				System.out.println(" UR start video recoder Call Back Faile xxxxx");
				e.printStackTrace();
			}
		}
	}

	private void JNI_doEndCallBack(final boolean success) {
		if (endCallfunc != -1) {
			try {
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								endCallfunc, String.valueOf(success));
						Cocos2dxLuaJavaBridge.releaseLuaFunction(endCallfunc);
					}
				});
			} catch (Exception e) {
				System.out.println(" UR end video recoder Call Back Faile xxxxx");
				e.printStackTrace();
			}
		}
	}

	private void JNI_doPlayCallBack(final boolean success) {
		if (playCallfunc != -1) {
			try {
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								playCallfunc, String.valueOf(success));
						Cocos2dxLuaJavaBridge.releaseLuaFunction(playCallfunc);
					}
				});
			} catch (Exception e) {
				System.out.println(" UR play video recoder Call Back Faile xxxxx");
				e.printStackTrace();
			}
		}
	}

}
