/*
 * Robolectric tests drive WeChatMgr through a real AppActivity and check what it hands to WeChat's
 * Open SDK and to Lua. Before each test, the manager and a static SDK field are reset, so no state
 * carries over. Outgoing requests are read back as broadcast or started intents, and Lua calls are
 * read from the log written by the bridge stub. Whether WeChat is present is set by installing a
 * package in the shadow package manager.
 */
package air.com.bbfriend.ddsw.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WeChatMgrTest {
    /**
     * Built in startApp. Its onCreate registers it with WeChatMgr, so every test starts already
     * registered.
     */
    private AppActivity app;

    @Before
    public void startApp() {
        // Drops the manager kept from an earlier test before the activity below registers one.
        WeChatMgr.instance = null;
        // The SDK keeps the pay entry class name in this static field across tests. Clearing it
        // lets quickPaySendsPayRequestFromJson get the class installed in that test.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10"), "wxappPayEntryClassname", null);
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Installs WeChat in the package manager, with a pay entry class when one is given. */
    private void installWeChat(String payEntry) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        // This is the meta-data key that the expected pay intent takes its component class from.
        // With null, the key is present but holds no class.
        wechat.applicationInfo.metaData.putString(
                "com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", payEntry);
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** What reached Lua, as the engine stand-in logged it. */
    private static List<String> lua() {
        List<String> calls = new ArrayList<>();
        // The stub logs each call as "name value" under this tag, so each log item is one Lua
        // call.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void registerAnnouncesAppIdAndFindsInstalledWeChat() {
        // The first broadcast is the one sent when the activity registered during setup.
        Intent register = shadowOf(app.getApplication()).getBroadcastIntents().get(0);
        assertEquals("weixin://registerapp?appid=" + Const.WX_APPID,
                register.getStringExtra("_mmessage_content"));
        // With no WeChat package yet this is false. Installing the package, even without a pay
        // entry, makes it true.
        assertFalse(WeChatMgr.getInstance().isWXAppInstalled());
        installWeChat(null);
        assertTrue(WeChatMgr.getInstance().isWXAppInstalled());
    }

    @Test
    public void quickLoginSendsAuthRequest() {
        WeChatMgr.getInstance().quickLogin();
        // The auth request arrives as a started activity intent. Its scope list and the state
        // "none" come from quickLogin itself, not from any argument.
        Intent auth = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", auth.getComponent().getClassName());
        assertEquals("snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact",
                auth.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("none", auth.getStringExtra("_wxapi_sendauth_req_state"));
    }

    @Test
    public void quickPaySendsPayRequestFromJson() {
        installWeChat("com.tencent.mm.plugin.PayEntry");
        WeChatMgr.getInstance().quickPay("{\"appId\":\"wx1\",\"partnerId\":\"p2\"}");
        // The JSON lacks prepayId, nonceStr and the other fields, so no activity is started for
        // it.
        assertNull(shadowOf(app).getNextStartedActivity());

        WeChatMgr.getInstance().quickPay("{\"appId\":\"wx1\",\"partnerId\":\"p2\",\"prepayId\":\"pp3\","
                + "\"nonceStr\":\"n4\",\"timeStamp\":\"5\",\"pkg\":\"Sign=WXPay\",\"paySign\":\"s6\"}");
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.PayEntry", pay.getComponent().getClassName());
        // The JSON key "pkg" ends up in the packagevalue extra. Every other key keeps its name in
        // lower case.
        String[][] extras = {{"appid", "wx1"}, {"partnerid", "p2"}, {"prepayid", "pp3"},
                {"noncestr", "n4"}, {"timestamp", "5"}, {"packagevalue", "Sign=WXPay"}, {"sign", "s6"}};
        for (String[] extra : extras) {
            assertEquals(extra[1], pay.getStringExtra("_wxapi_payreq_" + extra[0]));
        }
    }

    @Test
    public void qrcodeLoginReportsRefusedRequest() throws InterruptedException {
        // The QR login runs off the main thread. The loop polls up to 200 times with 50 ms sleeps,
        // about 10 s, and idles the main looper each time so posted callbacks can run. It stops as
        // soon as Lua has received a call.
        WeChatMgr.getInstance().qrcodeLogin("wx1", "n", "snsapi_login", "sig", "123");
        for (int i = 0; i < 200 && lua().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(List.of("onAuthFinish {\"errCode\":-2,\"paramString\":\"\"}"), lua());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrcodeListenerSavesImageAndReportsToLua() throws Exception {
        WeChatMgr.getInstance().qrcodeLogin("wx1", "n", "snsapi_login", "sig", "123");
        // The SDK singleton keeps its listeners in a List field. The listener registered by
        // qrcodeLogin is taken from it by reflection.
        Object oauth = DiffDevOAuthFactory.getDiffDevOAuth();
        OAuthListener listener = null;
        for (Field field : oauth.getClass().getDeclaredFields()) {
            if (field.getType() == List.class) {
                field.setAccessible(true);
                listener = (OAuthListener) ((List<?>) field.get(oauth)).get(0);
            }
        }
        // Once stopped, only the hand-driven listener calls below reach Lua, as the final assert
        // checks.
        DiffDevOAuthFactory.getDiffDevOAuth().stopAuth();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG encoding needs the native graphics mode set on this test, so the 8x8 bitmap gives
        // real bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        listener.onAuthGotQrcode("url", png.toByteArray());
        // A decodable image is saved as downloadZipFile/<last qrcodeLogin argument>.jpg under the
        // writable path and reported as 1. The bytes {1, 2, 3} cannot be decoded and are reported
        // as 0.
        assertTrue(new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/downloadZipFile/123.jpg").length() > 0);
        listener.onAuthGotQrcode("url", new byte[] {1, 2, 3});
        listener.onQrcodeScanned();
        listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "code7");
        listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, null);

        // onQrcodeScanned passes an empty value, so the stub's "name value" join leaves a trailing
        // space. A null auth code reaches Lua as an empty paramString.
        assertEquals(List.of("onAuthGotQrcode 1", "onAuthGotQrcode 0", "onQrcodeScanned ",
                "onAuthFinish {\"errCode\":0,\"paramString\":\"code7\"}",
                "onAuthFinish {\"errCode\":0,\"paramString\":\"\"}"), lua());
    }
}
