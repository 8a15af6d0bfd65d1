/*
 * Static helpers expose device identity, network state, installed apps, the photo picker and the
 * app store. Every method that opens an activity or queries the package manager or connectivity
 * service reads the static mContext, which starts null and must be assigned an AppActivity before
 * those calls. Identity comes in several forms: getDeviceID turns the MAC of an interface with a
 * usable IPv4 address into a colon-free hex string or falls back to a random UUID, getMac and
 * getMacFromNetwork read wlan0's address, and getUniquePsuedoID hashes Build fields into a UUID.
 */
package org.cocos2dx.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LauncherActivity;

public final class openDevice {
    public static AppActivity mContext;
    public static final String START_FLAG = "META-INF/channel_";
    private static final String SP_KEY = "device_channel";
    private static String TAG = "openDevice";
 
    public static String testFun(){
        System.out.println("test-------------------111111111");
        return "123241";
    }
    
    public static String openPhoto(){
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
        // startActivityForResult returns at once and the picked image comes back later to the
        // activity under request code 1, so the path returned here is whatever imagePath held
        // before this pick.
        mContext.startActivityForResult(openAlbumIntent, 1);  
        return mContext.imagePath;
    }
    
    public static String getDeviceID(){
    	StringBuffer deviceUniqueIdentifier =new StringBuffer();  
        
    	byte [] mac=null;  
        try {  
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();  
                NetworkInterface networkInterface;  
                while (interfaces.hasMoreElements()) {  
                        networkInterface = interfaces.nextElement();  
                        // loop all ips  
                        Enumeration<InetAddress> inetAddresses =networkInterface.getInetAddresses();  
                        while (inetAddresses.hasMoreElements()) {  
                                InetAddress inetAddress = inetAddresses.nextElement();  
                                // Only IPv4 addresses that are neither wildcard nor loopback
                                // count: a site-local one (10.x, 172.16–31.x, 192.168.x) records
                                // the MAC and scanning goes on, a link-local one is skipped, and
                                // any other records the MAC and breaks out of this interface's
                                // address loop only, so a later interface with a qualifying
                                // address can still overwrite mac.
                                if (!inetAddress.isAnyLocalAddress() && inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {// 去除回环接口的影响  
                                        if (inetAddress.isSiteLocalAddress()) {  
                                                mac = networkInterface.getHardwareAddress();  
                                        }else if (inetAddress.isLinkLocalAddress()) {  
                                                continue;  
                                        } else {  
                                                mac = networkInterface.getHardwareAddress();  
                                                break;  
                                        }  
                                }  
                        }  
                }  
        } catch (SocketException e) {  
                e.printStackTrace();  
        }  
        if (mac != null) {  
                // get mac string  
                for (int i = 0;i < mac.length;i++) {  
                        deviceUniqueIdentifier.append(parseByte(mac[i]));  
                }  
                // Each byte becomes "xx:", the trailing colon is cut, then all colons are removed;
                // bytes 0A and FF give "0a:ff:", then "0a:ff", then "0aff". Without a MAC the
                // result below is a new random value on every call.
                return deviceUniqueIdentifier.substring(0,deviceUniqueIdentifier.length() - 1).replace(":", "");  
        }  
        return UUID.randomUUID() + "_Random";
    }
    
    
    private static String parseByte(byte b) {
        // toHexString sign-extends the byte, so -1 gives "ffffffff" and 10 gives "a"; prefixing
        // "00" and keeping the last three characters yields "ff:" and "0a:".
        String str = Integer.toHexString(b);
        str = "00" + str + ":";
        return str.substring(str.length() - 3);
	}

	public static String getMac(){

        String macSerial = null;
        String str = "";
        try {
            // The address is read by running cat on the sysfs file; macSerial stays null if the
            // output has no line or the read throws.
            Process process = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader streamReader = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(streamReader);
 
            for (; null != str;) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            process.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }
 
   /*
    * 通过网络接口读取wlan0的MAC
    */
	public static  String getMacFromNetwork(){
        try {
                try {
                         NetworkInterface nif = NetworkInterface.getByName("wlan0");
                         // getHardwareAddress returns null when the address cannot be read, so the
                         // loop throws and the outer handler returns null.
                         byte[] mac = nif.getHardwareAddress();
                         // Lowercase hex pairs joined by ':', as getMac gives them. A missing interface
                         // ends in the Throwable handler and null.
                         StringBuffer address = new StringBuffer();
                         for (int i = 0; i < mac.length; i++) {
                                 address.append(parseByte(mac[i]));
                         }
                         // Unlike getDeviceID, only the trailing colon is cut, so the colons
                         // between pairs stay.
                         return address.substring(0, address.length() - 1);
                } catch (IOException e) {
                        e.printStackTrace();
                }
        } catch (Throwable e) {
        }
        return null;
    }
	
	public static String getUniquePsuedoID() { 
		// The ID is built from the Android device information; collisions 
		// can happen. 
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + 
		(Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + 
		(Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + 
		(Build.PRODUCT.length() % 10); 
		// m_szDevIDShort is "35" followed by seven digits, the last digit of each Build field's
		// length; a BOARD of length 7 and six fields of length 5 give "357555555".
		String serial = null; 
		try 
		{ 
			// SERIAL is read by reflection, so a missing field or a null value throws and the
			// fixed "serial" below is used instead.
			serial = android.os.Build.class.getField("SERIAL").get(null).toString(); 
			// The prefix's int hash fills the high 64 bits and the serial's hash the low 64 bits,
			// both sign-extended, so the same field values give the same UUID on every call.
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString(); 
		} 
		catch (Exception e) 
		{ 
			// String needs to be initialized 
		serial = "serial"; // some value 
		} 
		// Combine the values into a UUID
		return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString(); 
	} 

    public static void baiduEvent(String e){
    
    }
    
    public static void initBaiduEvent(String paramString1, String paramString2)
    { 
    
    }
    public static void baiduPage(String paramString1, String paramString2)
    {
      if (paramString1.equals("start"));
    }
    
    public static String startMarketDownload(String appid) {
	    try {
	        // Any failure, such as no app handling market: links, is only logged, and the same
	        // fixed string is returned whether or not the store opened.
	        Uri uri = Uri.parse("market://details?id=" + appid); 
	        Intent backtomarket = new Intent(Intent.ACTION_VIEW, uri); 
	        mContext.startActivity(backtomarket);
	    }catch(Exception e) {
	        Log.e("startMarketDownload", e.getMessage());
	    }
	    return "startMarketDownload...................";
	}
    
    public static boolean isAppInstalled(String pkg) {
	    PackageManager pkManager = mContext.getPackageManager();
	    boolean installed = false;
	    try {
	        pkManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
	        installed = true;
	        
	    }catch(PackageManager.NameNotFoundException e) {
	        installed = false;
	        
	    }
	    
	    return installed;
	}
    
    /**
     * Returns 0 when there is no active network or it is unavailable, 1 for Wi-Fi, and 2 for every
     * other type, such as mobile data.
     */
    public static int checkNetworkState() {  
        boolean available = false;  
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo(); 
        if(activeNetwork!=null) {
	        available = activeNetwork.isAvailable();
	  
	        if (available) {  
	                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {  
	                        return 1;  
	                } else {  
	                        return 2;  
	                }  
	        }  
        }
        return 0; 
   }
    
    public static String startApp(String app)
    { 
    	Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(app);
    	// The launch intent is null when the package is absent or has no launcher activity; then
    	// "" is returned and nothing starts.
    	if (launchIntent == null) {
    		return "";
    	}
        mContext.startActivity(launchIntent);
    
    	return "lunch: " + app;
    
    }
    
    public static String getVersionName() {
        String strVersionName="";
        try {
			strVersionName=mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0 ).versionName;
			if(strVersionName == null || strVersionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			 Log.e("getVersionName","Exception",e);
		}
       
        return strVersionName;
    }
    
    public static String getChannle() {
    	String channel = LauncherActivity.getChannelName();
    
    	// Concatenating with "" turns a null channel into the string "null" instead of returning
    	// null.
    	return channel+"";
    
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }
}
