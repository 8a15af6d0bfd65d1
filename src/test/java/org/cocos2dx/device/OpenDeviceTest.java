/*
 * Robolectric tests for openDevice's static helpers. Each runs against an AppActivity whose
 * creation sets openDevice's context. Picked images, installed apps, network state and build
 * fields come from shadows or a fake media provider, and the tests read back the intents
 * openDevice starts.
 */
package org.cocos2dx.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.net.NetworkInterface;
import java.util.Collections;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class OpenDeviceTest {
    private AppActivity app;

    /** The media store: answers the file path of any image it is asked for. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers with one row in whatever column is asked for. The path is built from the URI's
         * last segment, so …/media/7 gives "/sdcard/DCIM/7.jpg".
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void startApp() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void testFunAnswersBridge() {
        assertEquals("123241", openDevice.testFun());
    }

    @Test
    public void openPhotoPicksImageAndReturnsPathHeldBefore() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // openPhoto returns the path held before this call, none yet, and starts the picker. The
        // picked path comes in later through AppActivity.onActivityResult.
        assertNull(openDevice.openPhoto());
        IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Code 1 is the only code AppActivity.onActivityResult acts on.
        assertEquals(1, pick.requestCode);

        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // Goes through AppActivity.onActivityResult, which queries MediaProvider and stores the
        // path. The next openPhoto returns it.
        shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("/sdcard/DCIM/7.jpg", openDevice.openPhoto());
        // A cancelled pick leaves the stored path as it was.
        shadowOf(app).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("/sdcard/DCIM/7.jpg", openDevice.openPhoto());
    }

    @Test
    public void deviceIdIsMacOfAnInterfaceOrRandom() throws Exception {
        String id = openDevice.getDeviceID();
        boolean isMac = false;
        // Rebuilds the hex form of every interface's MAC. With %02x, Java formats a negative byte
        // as unsigned, so -1 gives "ff" and each byte stays two digits.
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = ni.getHardwareAddress();
            if (mac == null) {
                continue;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : mac) {
                hex.append(String.format("%02x", b));
            }
            isMac |= id.equals(hex.toString());
        }
        // && binds tighter than ||. The ID passes as 12 hex digits matching some interface, or as
        // a 36-character UUID shape followed by "_Random".
        assertTrue(id, isMac && id.matches("[0-9a-f]{12}") || id.matches("[0-9a-f-]{36}_Random"));
    }

    @Test
    public void macReadersAgreeOnWlan0() throws Exception {
        String mac = openDevice.getMac();
        assertEquals(mac, openDevice.getMacFromNetwork());
        // The MAC is null exactly when no wlan0 interface exists.
        assertEquals(NetworkInterface.getByName("wlan0") == null, mac == null);
    }

    @Test
    public void psuedoIdIsStableAndFollowsBuildFieldLengths() {
        String id = openDevice.getUniquePsuedoID();
        // The same build fields give the same ID. Appending one character changes MODEL's length,
        // and the ID changes with it.
        assertEquals(id, openDevice.getUniquePsuedoID());
        ShadowBuild.setModel(Build.MODEL + "x");
        assertNotEquals(id, openDevice.getUniquePsuedoID());
    }

    @Test
    public void marketDownloadOpensStoreListing() {
        openDevice.startMarketDownload("com.other.game");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.other.game", view.getDataString());
    }

    @Test
    public void installedAppsAreFoundAndLaunched() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        // The package has to own an activity with a MAIN/LAUNCHER filter before the package
        // manager reports it as launchable.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        assertTrue(openDevice.isAppInstalled("com.other.game"));
        assertFalse(openDevice.isAppInstalled("com.not.there"));
        // Found apps are started and answered with "lunch: " plus the package name. Unknown ones
        // give "" and start nothing, as the null check below shows.
        assertEquals("lunch: com.other.game", openDevice.startApp("com.other.game"));
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals("", openDevice.startApp("com.not.there"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void networkStateIsWifiOtherOrNone() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
        // WiFi gives 1 and another connected type gives 2. An unavailable network or no active
        // network gives 0.
        assertEquals(1, openDevice.checkNetworkState());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals(2, openDevice.checkNetworkState());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, false));
        assertEquals(0, openDevice.checkNetworkState());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, openDevice.checkNetworkState());
    }

    private static NetworkInfo network(int type, boolean available) {
        // Always built as CONNECTED with subtype 0, so only the type and availability differ
        // between cases.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                available, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void versionNameComesFromManifest() {
        // Comes from the versionName in the manifest the tests run with.
        assertEquals("7.2.2", openDevice.getVersionName());
    }

    @Test
    public void deviceNameIsModel() {
        ShadowBuild.setModel("Pixel Test");
        assertEquals("Pixel Test", openDevice.getDeviceName());
    }
}
