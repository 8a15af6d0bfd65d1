/*
 * Holds the WeChat app id that WeChatMgr uses to create and register its API handle.
 */
package air.com.bbfriend.ddsw.wxapi;

public class Const {
	public static final String WX_APPID = "YOUR_WX_APPID";
}
