/*
 * Stand-in for the cocos2d-x engine's activity: the engine is not part of this repository. It only
 * initialises Cocos2dxHelper with itself, as the engine's activity does; no GL view, no Lua VM.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }
}
