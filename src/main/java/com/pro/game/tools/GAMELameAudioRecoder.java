/*
 * Records voice clips to MP3 and plays audio files for the Lua side of a Cocos2d-x game, reporting
 * each outcome to a Lua function handle. One shared instance keeps the Activity from
 * initAudioRecoder, one AudioRecorder2Mp3Util and one MediaPlayer. StratRecord and EndRecord do
 * their work on the UI thread; PlayVideo checks the path and file on the caller's thread first,
 * then posts playback there too. Each Lua handle sits in its own field until a JNI_do...CallBack
 * method runs it on the GL thread and then releases it. StratRecord, EndRecord and PlayVideo cast
 * mContext to Activity, so initAudioRecoder must run before them.
 */
package com.pro.game.tools;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GAMELameAudioRecoder {
		
	//************************* UR 单例对象 start**********************************
	private static GAMELameAudioRecoder instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static  GAMELameAudioRecoder getInstance() {
		if (instance == null) {
			instance = new GAMELameAudioRecoder();
		}
		return instance;
	}

	//************************* UR 单例对象 end**********************************
	
	private Context mContext;
	
	public GAMELameAudioRecoder()
	{}
	/**
	 * 
	 * @param context
	 * 在游戏启动时调用，传入当前游戏的活动Activity对象
	 */
	public void initAudioRecoder(Context context)
	{
		// Kept as a Context, but the recording and playback methods cast it to Activity, so an
		// Activity must be passed here.
		mContext = context;
	}
	/** 
	 * @param context
	 *             在游戏销毁时被调用
	 */
	public void onDestory(Context context)
	{
		
	}
	
	/**
	 * Player for the latest PlayVideo call; StopVideo stops it and the next PlayVideo releases it.
	 */
	private MediaPlayer player = null;
	private MediaRecorder recoder = null;
	private boolean canClean = false;
	/**
	 * Recorder and MP3 converter for the clip in progress; it is non-null from a start until
	 * EndRecord sets it back to null.
	 */
	private AudioRecorder2Mp3Util util = null;
	
	/**
	 * Lua function handles, with -1 meaning none, which makes the matching callback method do
	 * nothing. Each field is overwritten by the next call of its method.
	 */
	private int startCallfunc = -1;
	private int endCallfunc = -1;
	private int playCallfunc = -1;
	
	/**
	 * UR 开始录音
	 * @param file_name 语音文件名
	 * @param file_directory 语音文件路径
	 * @param luaCallback 语音录制调用回调
	 */
	public void  StratRecord(String file_name,String file_directory,int luaCallback)
	{
		// The handle is stored before validation; an empty name or directory shows an alert and
		// returns with no callback to Lua.
		startCallfunc = luaCallback;
		boolean can_recorder = true;
		String temp_path = "";
		if(file_name == null || file_name.equals("") || file_directory == null || file_directory.equals(""))
		{
			can_recorder = false;
		}
		if(can_recorder)
		{
			// Both forms give one separator: "dir" with "a.mp3" and "dir/" with "a.mp3" both
			// become "dir/a.mp3".
			if(!file_directory.endsWith("/"))
			{
				temp_path = file_directory+"/"+file_name;
			}
			else
			{
				temp_path = file_directory+file_name;
			}
		}
		else
		{
			GameToolsController.getInstance().showAlert("录音地址 NULL", false);
			return ;
		}
		final String file_full_path = temp_path;
		System.out.println(" UR  video reocde path :"+file_full_path);
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 String filePath = file_full_path; 
				 if(!filePath.endsWith(".mp3"))
				 {
					 // Only a dot after the last slash counts as an extension, so "my.dir/a" keeps
					 // its dotted directory and becomes "my.dir/a.mp3".
					 if(filePath.lastIndexOf(".")>filePath.lastIndexOf("/"))
					 {
						 filePath = filePath.substring(0,filePath.lastIndexOf("."));
					 }
					 // A name without .mp3 has its extension replaced, so "dir/a.wav" becomes
					 // "dir/a.mp3".
					 filePath = filePath+".mp3";
				 }
				 // The raw path swaps the extension, so "dir/a.mp3" gives "dir/a.raw".
				 String rawpath = filePath.substring(0,filePath.lastIndexOf("."))+".raw";
				 //录音raw文件,需要转换成mp3文件 
				System.out.println(" UR video file rawpath  ："+ rawpath);      
		        System.out.println(" UR video file filePath ："+ filePath);
		        // The paths go only to the constructor, so a new utility is built for every start.
		        // A recording still running is first stopped and converted, its RAW file cleaned
		        // and the utility closed.
		        if(util == null )
		        {
		        	 util = new AudioRecorder2Mp3Util(null, rawpath, filePath);  
		        }
		        else
		        {
		        	try
		        	{
		        		util.stopRecordingAndConvertFile();
		        		util.cleanFile(AudioRecorder2Mp3Util.RAW);
		        		util.close();
		        		util = new AudioRecorder2Mp3Util(null, rawpath, filePath); 
		        	}
		        	catch(Exception e)
		        	{
		        		e.printStackTrace();
		        		System.out.println("UR 录音出错");
		        		JNI_doStartCallBack(false);
		        		return;
		        	}
		        }
		        // canClean is false only until the first recording of this instance starts.
		        // cleanFile(RAW | MP3) runs before every later start.
		        if(canClean)
		        {
		        	// The two flags are joined with bitwise OR so one call cleans both kinds of
		        	// file for the new paths.
		        	util.cleanFile(AudioRecorder2Mp3Util.RAW | AudioRecorder2Mp3Util.MP3);
		        }
		        // On success no start callback is sent. startCallfunc is only called with false
		        // from the restart failure path, which then starts nothing.
		        util.startRecording();
		        canClean = true;
			}
		});
	}
	
	
	   /** UR
	    * 停止录音
	    */ 
	   public void  EndRecord(int luaCallback)
	   {
		   // Stored before the UI-thread work so the callback made there finds this handle.
		   endCallfunc = luaCallback;
		   ((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// util is null if nothing was started or if EndRecord already ran; Lua then
					// receives false.
					if(util != null)
					{
						System.out.println(" UR  录音end");
						util.stopRecordingAndConvertFile();
		        		util.cleanFile(AudioRecorder2Mp3Util.RAW);
		        		util.close();
		        		// Clearing util makes a second EndRecord report false, and lets the next
		        		// StratRecord build a fresh utility without the stop-and-close steps.
		        		util = null;
		        		JNI_doEndCallBack(true);
					}
					else
					{
						System.out.println("UR 录音end出错");
		        		JNI_doEndCallBack(false);
					}
					
				}
			});
	   }
	
	
	
	/** UR
	 * 播放视频文件 默认播放完成之后再 执行回调
	 * @param file_name 语音文件名
	 * @param file_directory 语音文件路径
	 * @param luaCallback 语音播放调用回调
	 */
	public void PlayVideo(String file_name,String file_directory,int luaCallback)
	{
		playCallfunc = luaCallback;
		boolean may_play = true;
		String temp_path = "";
		// Unlike StratRecord, a bad path here also reports false to Lua.
		if(file_name == null || file_name.equals("") || file_directory == null || file_directory.equals(""))
		{
			may_play = false;
		}
		if(may_play)
		{
			if(!file_directory.endsWith("/"))
			{
				temp_path = file_directory+"/"+file_name;
			}
			else
			{
				temp_path = file_directory+file_name;
			}
		}
		else
		{
			GameToolsController.getInstance().showAlert("音频地址 NULL", false);
			JNI_doPlayCallBack(false);
    		return ;
		}
		final String file_full_path = temp_path;
		System.out.println(" UR  video path :"+file_full_path);
		 // Existence is checked before posting, so a missing file gets its alert and false
		 // callback at once.
		 if(!GameToolsController.getInstance().isFileExit(file_full_path))
		 {
			 GameToolsController.getInstance().showAlert("音频文件不存在", false);
			 JNI_doPlayCallBack(false);
			 return ;
		 }
		 ((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println(" UR play video file path ："+file_full_path);
		             // Each call releases the previous player and creates a new one, so StopVideo
		             // reaches only the most recent one.
		             if(player != null)
		             {
		             	player.release();
		             }
		             player = new MediaPlayer();  
		             try
		             {
		            	 // prepare() is synchronous and blocks the UI thread until the file is
		            	 // ready. A failure in setDataSource, prepare or start lands in the catch
		            	 // below and reports false.
		            	 player.setDataSource(file_full_path);
		            	 player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		            		  
							@Override
							public void onCompletion(MediaPlayer mp) {
								// Success is reported when playback ends, not when it starts.
								JNI_doPlayCallBack(true);
							}
		            	 });
		            	 // Returning true from onError keeps MediaPlayer from also calling the
		            	 // completion listener.
		            	 player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								JNI_doPlayCallBack(false);
								return true;
							}
		            	 });
			             player.prepare();
			             player.start(); 
		             }
		             catch(Exception e)
		             {
		            	 System.out.println("UR  播放失败");
		            	 JNI_doPlayCallBack(false);
		            	 e.printStackTrace();
		             }
				}
			});
	}
	
	
	  /**UR
	   * 停止播放视频文件
	   */
	  public void StopVideo()
	  {
		  // The player is stopped but not released; the next PlayVideo releases it. stop() from a
		  // state that does not allow it throws, and the catch only logs that.
		  if(player != null)
		  {
			  try
			  {
				  player.stop();	 
			  }
			  catch(Exception e)
			  {
				  System.out.println("UR  停止播放失败");	 
				  e.printStackTrace();
			  }		  
		  } 
	  }
	
	/**
	 * 在 GL 线程回调开始录音的 Lua 函数
	 * @param success
	 */
	private void JNI_doStartCallBack(final boolean success) {
		// With no handle registered nothing is posted, so the result is dropped.
		if(startCallfunc!= -1)
		{
			try {
				// The Lua call is posted to the GL thread, where the Lua state runs. The result
				// arrives as the string "true" or "false".
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(startCallfunc, String.valueOf(success));
							//消除映射关系
							Cocos2dxLuaJavaBridge.releaseLuaFunction(startCallfunc);
					}
				});
			} catch (Exception e) {
				System.out.println(" UR start video recoder Call Back Faile xxxxx");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 在 GL 线程回调结束录音的 Lua 函数
	 * @param success
	 */
	private void JNI_doEndCallBack(final boolean success) {
		if(endCallfunc!= -1)
		{
			try {
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(endCallfunc, String.valueOf(success));
							//消除映射关系
							Cocos2dxLuaJavaBridge.releaseLuaFunction(endCallfunc);
					}
				});
			} catch (Exception e) {
				System.out.println(" UR end video recoder Call Back Faile xxxxx");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 在 GL 线程回调播放的 Lua 函数
	 * @param success
	 */
	private void JNI_doPlayCallBack(final boolean success) {
		if(playCallfunc!= -1)
		{
			try {
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(playCallfunc, String.valueOf(success));
							//消除映射关系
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
