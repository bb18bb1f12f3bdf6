/*
 * A lazily created singleton whose init stores the given Context in mContext; it has no other
 * behaviour.
 */
package com.pro.networker;

import android.content.Context;

public class AsynHttpUploader {
	//************************* UR 单例对象 start**********************************
	private static AsynHttpUploader instance = null;
	
	public static  AsynHttpUploader getInstance() {
		// The first call creates the instance; later calls return it until the static field is
		// reset, as GameTestCase does.
		if (instance == null) {
			instance = new AsynHttpUploader();
		}
		return instance;
	}

	//************************* UR 单例对象 end**********************************
	
	private Context mContext;
	
	public AsynHttpUploader()
	{}
	/**
	 * 
	 * @param context
	 * 在游戏启动时调用，传入当前游戏的活动Activity对象
	 */
	public void init(Context context)
	{
		mContext = context;
	}
}
