// Stand-in for the Cocos2d-x engine's Lua-Java bridge: there is no Lua here.
// Each call is kept in order in calls, as "function:string", and logged.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;

public class Cocos2dxLuaJavaBridge {

	public static final ArrayList<String> calls = new ArrayList<String>();

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		return call(luaFunctionId + ":" + value);
	}

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		return call(luaFunctionName + ":" + value);
	}

	static int call(String call) {
		Log.d("Cocos2dxLuaJavaBridge", call);
		calls.add(call);
		return 0;
	}
}
