/*
 * Stand-in for the cocos2d-x engine's Lua-Java bridge: the engine and its Lua VM are not part of
 * this repository. A call that would reach a Lua global function is logged instead.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    /**
     * The engine's version is a native method that returns an int status; this one returns
     * nothing.
     */
    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.d(TAG, luaFunctionName + " " + value);
    }
}
