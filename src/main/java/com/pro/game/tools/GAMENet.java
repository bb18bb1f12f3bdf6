/*
 * Measures network latency to a host by running the system ping binary and reading its summary
 * line. Ping_ returns the average round-trip time as a whole number. It returns -1 when the host
 * is empty, when no line holds "avg", or when the process cannot be started. initNet only stores
 * the context.
 */
package com.pro.game.tools;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GAMENet {
	//************************* UR 单例对象 start**********************************
	private static GAMENet instance = null;
	
	public static  GAMENet getInstance() {
		if (instance == null) {
			instance = new GAMENet();
		}
		return instance;
	}

	//************************* UR 单例对象 end**********************************
	
	private Context mContext;
	
	public GAMENet()
	{}
	/**
	 * 
	 * @param context
	 * 在游戏启动时调用，传入当前游戏的活动Activity对象
	 */
	public void initNet(Context context)
	{
		mContext = context;
	}
	
	public void onDestory(Context context)
	{
		
	}
	
	
	/**
	 * PING 测试网络性能 
	 * @param ip
	 * @return 平均延迟，失败时为 -1
	 */
	public Long Ping_(String ip)
	{
		System.out.println("UR ping ");
		if(ip == null || ip.equals(""))
		{
			System.out.println("UR ping null ip ");
			return -1L;
		}
		String delay = "";
		Process p = null;
		try {
			// 以参数数组执行，ip 只作为单个参数传给 ping
			p = Runtime.getRuntime().exec(new String[] {"/system/bin/ping", "-c", "2", ip});
     		BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
     		String str;
     		String msg = "";
     		while ((str = buf.readLine()) != null) {
     			msg+=str;
     			// For "rtt min/avg/max/mdev = 10.123/20.456/30.789/1.0 ms", the first slash at or
     			// after index 20 is at 29, before the average. The next dot is at 32, so delay is
     			// "20" and the fraction is dropped.
     			if (str.contains("avg")) {
     				int i = str.indexOf("/", 20);
     				int j = str.indexOf(".", i);
     				System.out.println("延迟:"+str.substring(i+1, j));
     				delay = str.substring(i+1, j);
     			}
     		}
     		p.destroy();
     		System.out.println(" UR MSG : "+msg);
     		if(!delay.equals(""))
     		{
     		    System.out.println(" UR UR :"+ Long.parseLong(delay));
     		    return Long.parseLong(delay);
     		}
     		System.out.println(" UR UR :"+ delay);
         } catch (IOException e) {
             e.printStackTrace();
         }
		// Also reached after an IOException.
		return -1L;
	}
	
}
