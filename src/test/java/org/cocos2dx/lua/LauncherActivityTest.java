/*
 * Each test writes a throwaway APK zip holding one entry, points the app's sourceDir at it and
 * runs LauncherActivity. It then creates AppActivity from the intent the launcher started. This
 * checks the channel read together with AppActivity's registrations.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.device.openDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /** Starts the launcher on an APK holding the given entry and creates the activity it opens. */
    private AppActivity launch(String entry) throws Exception {
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.closeEntry();
        }
        // LauncherActivity reads sourceDir in onCreate, so this must be set before it is built.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        // Built from the launcher's own intent, which mirrors the real start order: channel first,
        // then the game activity.
        return Robolectric.buildActivity(AppActivity.class, next).setup().get();
    }

    @Test
    public void launcherReadsChannelAndOpensApp() throws Exception {
        AppActivity app = launch("META-INF/channel_bbfriend");
        // Set by AppActivity.onCreate, so openDevice holds the activity just created.
        assertSame(app, openDevice.mContext);
        Application application = RuntimeEnvironment.getApplication();
        // The first broadcast is the WeChat app registration from WeChatMgr.register.
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER",
                shadowOf(application).getBroadcastIntents().get(0).getAction());
        assertEquals("bbfriend", openDevice.getChannle());
    }

    @Test
    public void apkWithoutChannelGivesNull() throws Exception {
        launch("assets/main.lua");
        // With no channel entry, getChannle gives the string "null" rather than a null reference.
        assertEquals("null", openDevice.getChannle());
    }
}
