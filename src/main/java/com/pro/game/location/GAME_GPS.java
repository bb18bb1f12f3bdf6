/*
 * Drives location updates from the Baidu location SDK for a Cocos2d-x Lua game through one shared
 * instance. START_GPS checks fine-location permission via PermissionsUtil_Man. If it is granted,
 * START_GPS builds a LocationClient with the cached default options and starts it. If not, a
 * background thread polls until the permission appears and then calls START_GPS again. Each fix is
 * stored, converted by bd_decrypt into jing_du and wei_du, and sent as a "lng,lat" string to the
 * Lua function set by setCallback_lua.
 */
package com.pro.game.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calsato.man.PermissionsUtil_Man;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GAME_GPS {
	private static GAME_GPS instance = null;

	public static GAME_GPS getInstance() {
		if (instance == null) {
			instance = new GAME_GPS();
		}
		return instance;
	}

	private Context mContext = null;

	public void initGPS(Context context) {
		this.mContext = context;
	}
	
	public void onDestory(Context context){
	}

	// ================================================================================
	// 提示状态 0=不提示 1=提示
	private int start_tips_count = 1;
	// 正在等待系统打开GPS
	private volatile boolean isWaitting = false;
	// 是否处于定位状态
	private boolean location_Started = false;
	// LUA 回调地址
	private int callback_lua = 0;

	// ================================================================================
	// 位置管理
	
	private LocationClientOption mOption;
	/**
	 * Null until START_GPS first succeeds; STOP_GPS and the restart path touch it only while
	 * location_Started is true.
	 */
	public  LocationClient mLocationClient = null;
	
	/**
	 * jing_du and wei_du hold the converted values sent to Lua and stay -1 until the first fix
	 * arrives.
	 */
	private double jing_du = -1;
	private double wei_du = -1;
	/**
	 * Raw coordinates from the SDK, in the gcj02 type chosen in the default options; bd_decrypt
	 * reads them.
	 */
	private double longitude = -1;
	private double latitude = -1;



	private String TAG = "demo_gps";
    
    
    /**
     * The SDK calls this for each result, at the 5000 ms scan span; the type checks only log, so
     * every result, failed ones included, is stored and forwarded to Lua.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			String _time = location.getTime();
            String _ID = location.getLocationID();
            int _locType = location.getLocType();
            double _latitude = location.getLatitude();//获取纬度信息
            double _longitude = location.getLongitude();//获取经度信息 
            float _radius = location.getRadius();//获取定位精准度
			if (location.getLocType() == BDLocation.TypeGpsLocation){
				Log.i(TAG, "gps 定位结果");
			}else if(location.getLocType() == BDLocation.TypeNetWorkLocation) {
			}else if (location.getLocType() == BDLocation.TypeOffLineLocation){
				Log.i(TAG, "网络定位结果");
			}else if (location.getLocType() == BDLocation.TypeServerError){
				Log.i(TAG, "当前网络定位失败");
			}else if (location.getLocType() == BDLocation.TypeNetWorkException){
				Log.i(TAG, "当前网络不通");
			}else if (location.getLocType() == BDLocation.TypeCriteriaException){
				Log.i(TAG, "定位失败 可能用户没授权等等原因");
			}
			
			// 在这儿处理数据
			longitude = _longitude;
			latitude = _latitude;
			// Conversion must come before the callback so Lua receives this fix rather than the
			// previous one.
			bd_decrypt();
			do_Callback_LUA(getLastUpdateLocation());
			Log.i(TAG,String.format("转换后坐标 经度:%s 纬度:%s 时间:%s" , String.valueOf(jing_du) , String.valueOf(wei_du) , String.valueOf(_time)));
		}
		
		@Override
		public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
			if (diagnosticType == 1){
				Log.i(TAG, "建议打开GPS");
			}else if (diagnosticType == 2){
				Log.i(TAG, "建议打开WIFI");
			}else if (diagnosticType == 4){
				Log.i(TAG, "建议授予权限");
			}else if (diagnosticType == 3){
				Log.i(TAG, "网络异常");
			}else if (diagnosticType == 7){
				Log.i(TAG, "飞行模式导致定位失败");
			}else if (diagnosticType == 6){
				Log.i(TAG, "无法获取任何定位依据，建议用户打开wifi或者插入sim卡重试！");
			}else if (diagnosticType == 5){
				Log.i(TAG, "无法获取有效定位依据，建议用户打开手机设置里的定位开关后重试！！");
			}else if (diagnosticType == 8){
				Log.i(TAG, "百度定位服务端定位失败 建议反馈location.getLocationID()和大体定位时间到loc-bugs@baidu.com");
			}else if (diagnosticType == 9){
				Log.i(TAG, "无法获取有效定位依据，但无法确定具体原因");
			}
		}
	};
 
    
	// ================================================================
	
	public LocationClientOption getDefaultLocationClientOption(){
        // Built once and cached, so every client created later receives this same option object.
        if(mOption == null){
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
            mOption.setCoorType("gcj02");//可选，设置返回经纬度坐标类型，默认gcj02gcj02：国测局坐标；
            mOption.setScanSpan(5000);//可选，设置发起定位请求的间隔，int类型，单位ms
            mOption.setIsNeedAddress(false);//可选，设置是否需要地址信息，默认不需要
            mOption.setIsNeedLocationDescribe(false);//可选，设置是否需要地址描述
            mOption.setNeedDeviceDirect(false);//可选，设置是否需要设备方向结果
            mOption.setLocationNotify(false);//可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
            mOption.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死  
            mOption.setIsNeedLocationDescribe(false);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
            mOption.setIsNeedLocationPoiList(false);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
            mOption.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
            mOption.setIsNeedAltitude(false);//可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
        }
        return mOption;
    }
	
	
	
	
	
	/*
	 * 0 开启GPS
	 */
	public synchronized void START_GPS() {

		Log.i(TAG, "开启GPS");
		// Clearing the flag makes any polling thread leave its loop at the next check; that thread
		// then calls START_GPS itself.
		isWaitting = false;

		// A running client is only restarted, not rebuilt.
		if (location_Started) {
			mLocationClient.start();
			System.out.println( " xxxx // 位置服务已开启 无需重启" );
			return;
		}

		// start_tips_count starts at 1 and drops on every call, so only the first call passes a
		// non-null title and guide.
		if (isGps_Enable_With_Tips(start_tips_count > 0)) {
			// 开启
			try {
				mLocationClient = new LocationClient(mContext); //声明LocationClient类
				mLocationClient.registerLocationListener(locationListener);
		        
				LocationClientOption option = getDefaultLocationClientOption();
		        
				mLocationClient.setLocOption(option);
		        mLocationClient.start();
		        
				// Set only after start returns, so an exception above leaves it false and the next
				// call builds a new client.
				location_Started = true;
			}catch(Exception e){
				Log.i(TAG, "GPS功能开启失败");
				e.printStackTrace();
			}
		} else {
			wait_For_Location_Server();
		}

		// The early return above skips this, so restarting a running client does not use up the
		// tip.
		start_tips_count--;

	}

	/*
	 * 1 关闭GPS
	 */
	public void STOP_GPS() {
		if (location_Started) {
			System.out.println( " xxxx// 停止GPS" );
			try{
				mLocationClient.stop();
				location_Started = false;
				// -1 fails the positive-id test in do_Callback_LUA, so no fixes reach Lua until
				// setCallback_lua is called again.
				callback_lua = -1;
			}catch(Exception e){
				System.out.println( " xxxx // 停止GPS失败" );
				e.printStackTrace();
			}
		}
	}

	
	/*
	 * 2 查询是否获得了定位权限 true ： 权限可用； false ： 权限不可用
	 */
	public boolean isGps_Enable_With_Tips(boolean isTips) {
		try {
			// With isTips false, both texts are null, so a refused permission raises no settings
			// dialog.
			if (PermissionsUtil_Man.getInstance().isPermission_Granted(Manifest.permission.ACCESS_FINE_LOCATION, 1, (isTips ? "位置" : null) , (isTips ? "请在设置中开启位置权限" : null))) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/*
	 * 3 等待系统定位权限开启
	 */
	public void wait_For_Location_Server() {
		isWaitting = true;
		// Polls every 1.5 s off the main thread, only checking, so no prompt is raised again.
		// When permission appears or isWaitting is cleared, it calls START_GPS from this
		// background thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isWaitting) {
					if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						break;
					} else {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							System.out.println(" xxxx // wait_Location_Server thread sleep err ");
							e.printStackTrace();
						}
					}
				}
				System.out.println(" xxxx // wait_Location_Server finish ");
				// Reached when the permission appears or when isWaitting is cleared; START_GPS is
				// synchronized, so this call waits for any other caller.
				START_GPS();
			}
		}).start();
	}

	
	/*
	 * 4 当前是否处于定位状态
	 */
	public boolean isLocationServerOpened() {
		return location_Started;
	}

	public String getLastUpdateLocation() {
		// Longitude comes first, e.g. jing_du 116.4 and wei_du 39.9 give "116.4,39.9"; before any
		// fix the result is "-1.0,-1.0".
		return String.format("%s,%s", String.valueOf(jing_du), String.valueOf(wei_du));
	}
	
	

	
	/*
	 * 5 设置回调地址
	 */
	public void setCallback_lua(int lua_callfunc) {
		// Only values above zero lead to a Lua call.
		callback_lua = lua_callfunc;
	}


	/***
	 * 6 回调 LUA 
	 */
	public void do_Callback_LUA(final String msg_value) {
		System.out.println( " xxxx // LUA  " +msg_value) ;
		// Both the initial 0 and the -1 set by STOP_GPS suppress the call.
		if (callback_lua > 0 && msg_value != null) {
			try {
				// The Lua function is run on the Cocos2d-x GL thread, not on the SDK's callback
				// thread.
				Cocos2dxHelper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback_lua, msg_value);
					}
				});
			} catch (Exception e) {
				System.out.println(" UR Localtion Change Call Back Faile xxxxx");
				e.printStackTrace();
			}
		}
	}
	
	
	/*
	 * 7  定位器是否真实开启
	 */
	public boolean isLocation_Started(){
		return location_Started;
	}
	
    // GCJ-02 坐标转换为 WGS-84 坐标
    public void bd_decrypt(){
    	// loc[0] is read as longitude and loc[1] as latitude, the same order as the arguments.
    	Double[] loc = GCJTOWGS.GCJ02ToWGS84(longitude, latitude);
    	jing_du = loc[0];
    	wei_du = loc[1];
    } 
}
