package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x engine's helper (the engine is not part of this project). There is no
 * GL thread here, so runOnGLThread runs the Runnable at once on the calling thread.
 */
public class Cocos2dxHelper {
	/**
	 * Runs the Runnable synchronously, unlike Cocos2d-x, which queues it to the GL thread.
	 */
	public static void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
