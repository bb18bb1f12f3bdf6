/*
 * A lazily created singleton whose init stores the given Context in mContext; onDestory takes a
 * Context and does nothing with it.
 */
package com.pro.networker;

import android.content.Context;

public class GAMENETWorker {
	//************************* UR 单例对象 start**********************************
	private static GAMENETWorker instance = null;
	
	public static  GAMENETWorker getInstance() {
		// The first call creates the instance; later calls return the same object.
		if (instance == null) {
			instance = new GAMENETWorker();
		}
		return instance;
	}

	//************************* UR 单例对象 end**********************************
	
	private Context mContext;
	
	public GAMENETWorker()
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
	
	public void onDestory(Context context)
	{
		
	}
}
