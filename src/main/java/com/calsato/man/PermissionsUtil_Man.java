/*
 * Checks Android runtime permissions and reacts when they are missing. On API 23 and later, it
 * asks the system again when a rationale should be shown; otherwise it can offer a dialog that
 * leads to the app's settings page. A single shared instance holds the Context passed to init, so
 * init must run first. That Context must be an Activity, because the request and rationale calls
 * cast it. It also backs the toasts and the dialog. Request outcomes are handled by
 * onRequestPermissionsResult, which has to be handed the results by whoever receives them.
 */
package com.calsato.man;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PermissionsUtil_Man {
	
	private static PermissionsUtil_Man instance = null;
	
	/**
	 * Returns the one shared instance, created on the first call, so the Context stored by init is
	 * seen by every caller.
	 */
	public static  PermissionsUtil_Man  getInstance(){
		if(instance==null){
			instance = new PermissionsUtil_Man();
		}
		return instance;
	}
	
	private Context mContext = null;
	/**
	 * Until this runs, mContext is null: on API 23+ isPermission_Granted then throws inside its
	 * try and returns false, and toasts or the dialog cannot be built.
	 */
	public void init (Context context){
		this.mContext = context;
	}
	
	
	// 检测权限   ： true 获得了权限
	public boolean isPermission_Granted(String premiss_name , int questCode , String title_msg  , String guider_msg){
		boolean result = false;
		try {
			// Below API 23 permissions are granted at install, so the method returns true without
			// looking at mContext.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int hasPermision = mContext.checkSelfPermission(premiss_name);
			    if (hasPermision == PackageManager.PERMISSION_GRANTED) {
			    	System.out.println(" xxxx //权限可用 " + premiss_name );
			    	return true;
			    }else{
			    	System.out.println(" xxxx //权限不可用" + premiss_name);
			    	// When a rationale should be shown, the permission is requested again with
			    	// questCode, and the answer comes back through onRequestPermissionsResult; the
			    	// method still returns false for now.
			    	if (((Activity)mContext).shouldShowRequestPermissionRationale(premiss_name)) {
			    		System.out.println( " xxxx // 结果 权限不可用 用户拒绝 " );
			    		((Activity)mContext).requestPermissions(new String[]{premiss_name}, questCode);
			    		return false;
			    	}else{
			    		System.out.println( " xxxx // 结果 权限不可用 用户拒绝(不在提示) or 设备禁止了 " );
			    		// Callers pass null texts to check without any dialog; only guider_msg is
			    		// displayed, since the dialog's title is fixed.
			    		if(title_msg!=null && guider_msg !=null){
			    			popAlterDialog(title_msg, guider_msg);
			    		}
			    		return false;
			    	}
			    } 
			}else{//2.0 - 6.0 等版本的权限判断
				System.out.println(" xxxx //2.0 - 6.0 等版本的权限判断 ");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(" xxxx // 权限操作出现异常 ");
			result = false;
		}
		return result;
	} 
	
	
	
	
	
	
	
@TargetApi(23)	
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only request code 1 is handled. grantResults[0] assumes a single-permission request; an
    // interrupted request gives empty results, which count as not granted.
    switch (requestCode) {
        // Code 1 is the questCode used for the fine-location check in the GPS class.
        case 1:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	showShortMsg("已经授予位置权限");
            } else {
            	showShortMsg("未授予位置权限,部分功能将无法正常使用");
            }
            break;
    }
}






///////////////////////////////////////////////////////////////////////////////////
	
	// 通过反射调用 AppOpsManager.checkOp 检查权限
	private int check_permission_Low_Api(Context mcontext , int opeCode){
		// Starts as denied, so API levels below 19 and the four caught reflection failures return
		// PERMISSION_DENIED; otherwise the value is the raw mode returned by checkOp.
		int result  = PackageManager.PERMISSION_DENIED;
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 try {
			  Object object = mcontext.getSystemService(Context.APP_OPS_SERVICE);
			  Class c = object.getClass();
			  Class[] cArg = new Class[3];
			  cArg[0] = int.class;
			  cArg[1] = int.class;
			  cArg[2] = String.class;
			  // getDeclaredMethod finds only a checkOp(int, int, String) declared on the service's
			  // own runtime class.
			  Method lMethod = c.getDeclaredMethod("checkOp", cArg);
			  result = (Integer) lMethod.invoke(object, opeCode, Binder.getCallingUid(),
			                mcontext.getPackageName());
			  
			  } catch (NoSuchMethodException e) {
			   e.printStackTrace();
			  } catch (IllegalAccessException e) {
			   e.printStackTrace();
			  } catch (IllegalArgumentException e) {
			   e.printStackTrace();
			  } catch (InvocationTargetException e) {
			   e.printStackTrace();
			  }
		 }
		return result;
	}

	private void showShortMsg (String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Only msgInfo reaches the dialog; the title is a fixed string.
	 */
	private void popAlterDialog(String msgFlg, String msgInfo) {
		new AlertDialog.Builder(mContext)
		.setTitle("使用警告")
		.setMessage(msgInfo)
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Uri packUri = Uri.parse("package:" + mContext.getPackageName());
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packUri);
					// NEW_TASK lets the settings screen open even when mContext is not an
					// Activity; if starting fails, a toast reports it and the dialog still closes.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} catch (Exception e) {
					showShortMsg("跳转失败");
				}
				dialog.dismiss();
			}
		}).create().show();
	}
	
	


}
