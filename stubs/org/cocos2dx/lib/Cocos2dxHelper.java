/*
 * Stand-in for the cocos2d-x engine's helper: the engine is not part of this repository. It keeps
 * the activity it is initialised with and gives that activity's files dir as the writable path.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static String getCocos2dxWritablePath() {
        // Throws NullPointerException if init has not run, whereas the engine's helper returns its
        // stored files-dir field, which is null until init.
        return sActivity.getFilesDir().getAbsolutePath();
    }
}
