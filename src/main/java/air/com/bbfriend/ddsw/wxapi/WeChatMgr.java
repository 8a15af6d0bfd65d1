/*
 * Connects the Lua side to the WeChat Open SDK for in-app login, QR-code login and payment,
 * through one shared instance. register must run first: it creates the IWXAPI handle that
 * isWXAppInstalled, quickLogin and quickPay use, so calling them earlier dereferences a null api.
 * qrcodeLogin drives the SDK's shared DiffDevOAuth object and reports each stage to Lua by calling
 * the global functions onAuthGotQrcode, onQrcodeScanned and onAuthFinish.
 */
package air.com.bbfriend.ddsw.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WeChatMgr {

    private static String TAG = "WeChatMgr>>>>>>";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object, so a
     * thread that reads a non-null instance without the lock never sees it half-constructed.
     */
    protected static volatile WeChatMgr instance;

    private Activity mActivity;

    private IWXAPI api;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance; any Throwable during creation is swallowed and the caller
     * gets null.
     */
    public static WeChatMgr getInstance() {
        try {

            if (null == instance) {
                synchronized (WeChatMgr.class) {
                    if (null == instance)
                        instance = new WeChatMgr();
                }
            }
            return instance;
        } catch (Throwable t) {

        }
        return null;
    }

    private WeChatMgr() {
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    public IWXAPI getWXAPI() {
        return this.api;
    }

    public void register(Activity activity) {
        mActivity = activity;
        // IWXAPI 是第三方app和微信通信的openapi接口
        api = WXAPIFactory.createWXAPI(activity, Const.WX_APPID, false);

        // 将该app注册到微信
        api.registerApp(Const.WX_APPID);

    }

    public void quickLogin() {

        final SendAuth.Req req = new SendAuth.Req();

        // Four scopes go in one comma-joined string, and the fixed state "none" comes back
        // unchanged in the SDK's response.
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
        req.state = "none";

        api.sendReq(req);
    }

    public void qrcodeLogin(String appId, String nonceStr, String scope, String signature,
            String timeStamp) {

        // The DiffDevOAuth object is shared across calls, so the listeners, pending auth and
        // attachment of any earlier session are cleared first; otherwise an old listener could
        // still send callbacks to Lua alongside the new one.
        DiffDevOAuthFactory.getDiffDevOAuth().removeAllListeners();
        DiffDevOAuthFactory.getDiffDevOAuth().stopAuth();
        DiffDevOAuthFactory.getDiffDevOAuth().detach();

        // The saved QR image is named after timeStamp, e.g. "123" gives downloadZipFile/123.jpg.
        OAuthListener listener = new OAuthListener() {

            @Override
            public void onAuthGotQrcode(String qrcodeUrl, byte[] imgBuf) {

                /* 把二维码图片保存为本地jpg文件 */
                try {
                    String path = Cocos2dxHelper.getCocos2dxWritablePath();
                    path = path + "/downloadZipFile/";
                    File f = new File(path);
                    if (!f.exists()) {
                        f.mkdir();

                    }

                    // A null imgBuf, or bytes that cannot be decoded into a bitmap, make this line
                    // or the compress call throw, and the last catch turns that into a "0" report.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);

                    File pic = new File(path + timeStamp + ".jpg");
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pic))) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                    }
                    Log.d("onAuthGotQrcode", "已把二维码保存到了本地:" + path + timeStamp + ".jpg");
                    // Lua gets "1" only after the JPEG is written; every failure branch below
                    // sends "0".
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onAuthGotQrcode", "1");
                } catch (FileNotFoundException e) {
                    Log.d("onAuthGotQrcode", "FileNotFoundException:" + e.toString());
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onAuthGotQrcode", "0");
                } catch (IOException e) {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onAuthGotQrcode", "0");
                } catch (Exception e) {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onAuthGotQrcode", "0");
                }
            }

            @Override
            public void onQrcodeScanned() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onQrcodeScanned", "");
            }

            @Override
            public void onAuthFinish(OAuthErrCode errCode, String authCode) {

                int code = errCode.getCode();

                // JSONObject.put removes a key whose value is null, so a null authCode becomes ""
                // to keep paramString present for Lua.
                String str = authCode == null ? "" : authCode;
                try {

                    JSONObject obj = new JSONObject();
                    obj.put("errCode", code);
                    obj.put("paramString", str);

                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onAuthFinish", obj.toString());
                } catch (Exception e) {

                }

            }
        };

        // The SDK takes scope before nonceStr and timeStamp before signature, which differs from
        // the order of this method's parameters.
        DiffDevOAuthFactory.getDiffDevOAuth().auth(appId, scope, nonceStr, timeStamp, signature, listener);
    }

    public void qrcodePay() {

    }

    public void quickPay(String params) {
        try {
            // If any of the seven keys is missing, getString throws, the exception is only printed
            // and no payment request is sent; the key "pkg" fills packageValue and "paySign" fills
            // sign.
            JSONObject json = new JSONObject(params);

            PayReq req = new PayReq();
            req.appId = json.getString("appId");
            req.partnerId = json.getString("partnerId");
            req.prepayId = json.getString("prepayId");
            req.nonceStr = json.getString("nonceStr");
            req.timeStamp = json.getString("timeStamp");
            req.packageValue = json.getString("pkg");
            req.sign = json.getString("paySign");

            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
