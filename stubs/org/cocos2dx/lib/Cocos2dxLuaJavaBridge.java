package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x Lua bridge (the engine is not part of this project). There is no Lua
 * state here: each call prints one line naming the Lua function and the string Lua would receive.
 */
public class Cocos2dxLuaJavaBridge {
	/**
	 * Returns nothing, unlike Cocos2d-x, whose native method returns an int.
	 */
	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		System.out.println("LUA function " + luaFunctionId + " <- " + value);
	}

	public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		System.out.println("LUA global " + luaFunctionName + " <- " + value);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		System.out.println("LUA release " + luaFunctionId);
	}
}
