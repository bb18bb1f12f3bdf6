/*
 * Acts as the entry point the game Activity calls into. It starts the other tool singletons with
 * the Activity and forwards lifecycle and phone-call events to global Lua functions on the GL
 * thread. It also offers helpers used by those tools: alerts, toasts, a permission-settings
 * dialog, APK install, clipboard access, the device ID and a file-existence check. initGameTools
 * must run first, because nearly every method uses mContext and many cast it to Activity to post
 * work to the UI thread.
 */
package com.pro.game.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.calsato.man.PermissionsUtil_Man;
import com.pro.game.location.GAME_GPS;
import com.pro.networker.AsynHttpUploader;
import com.pro.networker.GAMENETWorker;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GameToolsController {
	//************************* UR 单例对象 start**********************************
	private static GameToolsController instance = null;
	
	public static  GameToolsController getInstance() {
		if (instance == null) {
			instance = new GameToolsController();
		}
		return instance;
	}

	//************************* UR 单例对象 end**********************************
	
	private Context mContext;
	
	public GameToolsController()
	{}
	/**
	 * 
	 * @param context
	 * 在游戏启动时调用，传入当前游戏的活动Activity对象
	 */
	public void initGameTools(Context context)
	{
		// Set before the tool inits below, because init_clipboard_service and the Intent check
		// cast it to Activity.
		mContext = context;
		//初始化系统权限管理---------------------------------------------------------------------------------------------------------------------------------
        PermissionsUtil_Man.getInstance().init(mContext);
		
		//文件下载初始化
		GAMEDownloader.getInstance().initDownloader(context);
		//语音录制初始化
		GAMEAudioRecoder.getInstance().initAudioRecoder(context);
		GAMELameAudioRecoder.getInstance().initAudioRecoder(context);
		GAMEYunCeng.getInstance().initYunCeng(context);
		GAMEDevicePower.getInstance().initDevicePower(context);
		GAMENet.getInstance().initNet(context);
		GAMENETWorker.getInstance().init(context);
		GAME_GPS.getInstance().initGPS(context);
		// checkReceiveData runs right after initJumper, on the Intent that launched this Activity.
		GAMEJumper.getInstance().initJumper(context);
		//检查启动 Intent 传递的参数 
		GAMEJumper.getInstance().checkReceiveData(((Activity)mContext).getIntent());
		//上传初始化
		AsynHttpUploader.getInstance().init(context);
		//初始化剪贴板服务
		init_clipboard_service();
	}
	
	/** 
	 * @param context
	 *             在游戏销毁时被调用
	 */
	public void destoryGameTools(Context context)
	{
		GAMEDownloader.getInstance().onDestory(context);
		GAMEAudioRecoder.getInstance().onDestory(context);
		GAMEYunCeng.getInstance().onDestory(context);
		GAMEDevicePower.getInstance().onDestory(context);
		GAMENet.getInstance().onDestory(context);
		GAMENETWorker.getInstance().onDestory(context);
		GAME_GPS.getInstance().onDestory(context);
	}
	

	public void onCreate(Bundle savedInstanceState)
	{
		
	}
	
	
	/**
	 * onPause
	 */
   public void onPause() 
   {
       try {
           Cocos2dxHelper.runOnGLThread(new Runnable() {
               @Override
               public void run() {
                   // Calls the global Lua function by name with an empty string argument. The
                   // other event methods below follow the same pattern.
                   Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onGame_Paruse", "");
               }
           });
       } catch (Exception e) {
           System.out.println(" UR onPause Call Back Faile xxxxx");
           e.printStackTrace();
       }
   }
	
	/**
	 * onResume
	 */
   public void onResume() 
   {
       try {
           Cocos2dxHelper.runOnGLThread(new Runnable() {
               @Override
               public void run() {
                   Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onGame_Resume", "");
               }
           });
       } catch (Exception e) {
           System.out.println(" UR onResume Call Back Faile xxxxx");
           e.printStackTrace();
       }
   }

	 /**
	   *接听来电
	   */
     public void phoneRingOn() 
     {
         try {
             Cocos2dxHelper.runOnGLThread(new Runnable() {
                 @Override
                 public void run() {
                     Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("phoneRingOn", "");
                 }
             });
         } catch (Exception e) {
        	 System.out.println(" UR phoneRingOn Call Back Faile xxxxx");
             e.printStackTrace();
         }
     }

     /**
 	   *  来电挂断
 	   */
      public void phoneRingOff() 
      {
          try {
              Cocos2dxHelper.runOnGLThread(new Runnable() {
                  @Override
                  public void run() {
                      Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("phoneRingOff", "");
                  }
              });
          } catch (Exception e) {
         	 System.out.println(" UR phoneRingOff Call Back Faile xxxxx");
              e.printStackTrace();
          }
      }
	/**
	 *  主体activity 用来承接 处理外部跳入回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public  void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every activity result is forwarded to GAMEJumper, whatever its request code.
		GAMEJumper.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	 
	private void init_clipboard_service()
	{
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
					// Looks up the clipboard service on the UI thread; the result is not kept, and
					// copytoClipboard and getClipboardtxt each fetch it again.
					mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				}
				catch(Exception e)
				{
					System.out.println(" xxxx //捕获复制文本的异常 ");
					e.printStackTrace();
					System.out.println(" xxxx //捕获复制文本的异常 end");
				}
			}
		});
	}
	
	
	
	/**
	 * copy 内容到剪贴板
	 * @param txt
	 */
	public  void copytoClipboard(String txt)
	{
		try
		{
			// A null argument becomes an empty string, so a null copies empty text.
			String text_ = "";
			if(txt != null)
			{
				text_ = txt;
			}
			System.out.println(" UR SET Clipboardtxt : "+text_);
			ClipboardManager clip_manger = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);    
			// "simple text" is the clip's label, not its content.
			ClipData clip_data = ClipData.newPlainText("simple text", text_);
			clip_manger.setPrimaryClip(clip_data);
		}
		catch(Exception e)
		{
			System.out.println(" xxxx //捕获复制文本的异常 ");
			e.printStackTrace();
			System.out.println(" xxxx //捕获复制文本的异常 end");
		}
	}
	
	/**
	 * 获取剪贴板的内容
	 * @return
	 */
	public  String getClipboardtxt()
	{
		//读取剪贴板内容      
		try
		{
			ClipboardManager clip_manger = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
			// With no clip, the result is an empty string.
			if (!clip_manger.hasPrimaryClip()) 
			{
				return "";
			}
			else 
			{
				ClipData clipData = clip_manger.getPrimaryClip();
				String resultString = "";
				int count = clipData.getItemCount();
				// Items are joined with no separator, so items "ab" and "cd" give "abcd".
				// coerceToText turns items without plain text, such as URIs, into text.
				for (int i = 0; i<count; ++i) {   
					ClipData.Item item = clipData.getItemAt(i);   
					CharSequence str = item.coerceToText(mContext);   
					resultString += str; 
				}  
				System.out.println(" UR Clipboardtxt : "+resultString);
				return resultString;
			}
		}
		catch(Exception e)
		{
			System.out.println(" xxxx //捕获复制文本的异常 ");
			e.printStackTrace();
			System.out.println(" xxxx //捕获复制文本的异常 end");
			// On failure this returns the four-letter string "null", not a null reference.
			return "null";
		}
		   
	}
	
	/**
	 * UR 获取设备ID
	 * @return
	 */
	public String get_DEVICE_MIEI()
	{
		// Reading the device ID needs READ_PHONE_STATE. A null or empty ID, or a refused read,
		// gives the fixed fallback string.
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE); 
		String DEVICE_ID = null;
		try
		{
			DEVICE_ID = tm.getDeviceId();
		}
		catch(SecurityException e)
		{
			e.printStackTrace();
		}
		if ((DEVICE_ID != null) && !DEVICE_ID.equals(""))
		{
			return DEVICE_ID; 
		}
		return "0000000000_default";
	}
	
	/**
	 * 安装apk文件
	 * @param url_path
	 */
	public void install_APK(final String url_path)
	{
		// A null or empty path or a missing file shows an alert and installs nothing.
		if(url_path == null || url_path.equals(""))
		{
			showAlert("APK 路径 null", false);
			return ;
		}
		if(!isFileExit(url_path))
		{
			showAlert("APK不存在", false);
			return ;
		}
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);   
				// Uri.fromFile makes a file URI, and the package-archive MIME type routes it to
				// the system package installer.
				intent.setDataAndType(Uri.fromFile(new File(url_path)),  
						  "application/vnd.android.package-archive");  
				// No new-task flag is set; the call relies on mContext being an Activity.
				mContext.startActivity(intent); 
			}
		}); 
	}
	
	
	/**
	 * 弹出提示信息框
	 * @param msg
	 * @param exit_game
	 */
	public void showAlert(final String msg,final boolean exit_game)
	{
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog has one confirm button; when exit_game is true, pressing it ends the
				// whole process with System.exit(0).
				AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
				dlg.setTitle("提示");
				dlg.setMessage(msg);
				dlg.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if(exit_game)
								{
									System.exit(0);
								}
							}
						});
				dlg.show();
			}
		});
		
	}
	/**
	 * 弹出提示信息
	 * @param msg
	 */
	public void showShortMsg(final String msg)
	{
		// Unlike the other UI helpers, this is not posted to the UI thread, so it must be called
		// from a thread with a Looper.
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 申请权限弹出提示
	 * @param msgFlg
	 */
	public void popAlterDialog(String msgFlg, final String msgInfo) 
	{
		((Activity)mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					
				   new AlertDialog.Builder(mContext).setTitle("使用警告")
							.setMessage(msgInfo)
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setPositiveButton("设置", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										// The "package:" URI opens this app's page in system
										// settings. The new-task flag lets the settings screen
										// start from any context.
										Uri packUri = Uri.parse("package:"+mContext.getPackageName());
										Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packUri); 
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
										mContext.startActivity(intent);
									} catch (Exception e) {
										// If settings cannot be opened, a short toast is shown and
										// the dialog still closes.
										showShortMsg("跳转失败");
									}
									dialog.dismiss();
								}
							}).create().show();
				} catch (Exception e) {
				}
			}
		});
	}
	/**
	 * 检查文件是否存在
	 * @param filePath
	 * @return
	 */
	public boolean isFileExit(String filePath)
	{
		// A null or empty path counts as not existing; otherwise File.exists answers, and it is
		// true for directories too.
		if(filePath == null || filePath.length() == 0)
		{
			return false;
		}
		File file = new File(filePath);
		return file.exists();
	}
	
}
