/*
 * A lazily created singleton that only keeps the Context given to initYunCeng; onDestory takes a
 * Context and does nothing with it.
 */
package com.pro.game.tools;

import android.content.Context;

public class GAMEYunCeng {
	//************************* UR 单例对象 start**********************************
	private static GAMEYunCeng instance = null;
	
	public static  GAMEYunCeng getInstance() {
		// The first call creates the object; later calls return the same one.
		if (instance == null) {
			instance = new GAMEYunCeng();
		}
		return instance;
	}

	//************************* UR 单例对象 end**********************************
	
	private Context mContext;
	
	public GAMEYunCeng()
	{}
	/**
	 * 
	 * @param context
	 * 在游戏启动时调用，传入当前游戏的活动Activity对象
	 */
	public void initYunCeng(Context context)
	{
		mContext = context;
	}
	
	public void onDestory(Context context)
	{
		
	}
}
