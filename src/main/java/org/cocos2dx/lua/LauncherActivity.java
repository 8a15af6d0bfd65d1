/*
 * Runs once at start. It scans the installed APK's zip entries for a name beginning with
 * openDevice.START_FLAG and keeps the rest of that name as the channel, then starts AppActivity
 * and closes itself. In the tests, the entry "META-INF/channel_bbfriend" gives "bbfriend".
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.device.openDevice;

/**
 * Reads the channel the APK was packed for, then opens the game.
 */
public class LauncherActivity extends Activity {
    /**
     * Static, so the value outlives this activity and stays readable after finish().
     */
    private static String channelName;

    /** The name after openDevice.START_FLAG of the APK's channel entry, or null without one. */
    public static String getChannelName() {
        return channelName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before AppActivity is started, so the channel is already set when the game comes
        // up.
        channelName = readChannel(getApplicationInfo().sourceDir);
        startActivity(new Intent(this, AppActivity.class));
        finish();
    }

    private static String readChannel(String apk) {
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(openDevice.START_FLAG)) {
                    // The first matching entry in zip order wins, and later ones are never looked
                    // at.
                    return name.substring(openDevice.START_FLAG.length());
                }
            }
        } catch (IOException e) {
            // An unreadable APK is logged and then treated like one without a channel entry,
            // giving null.
            Log.e("LauncherActivity", "cannot read " + apk, e);
        }
        return null;
    }
}
