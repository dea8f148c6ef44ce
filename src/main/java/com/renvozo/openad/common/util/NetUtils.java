/*
 * Reads the device's network state through Android's connectivity and Wi-Fi services and the Java
 * network-interface list, and turns it into strings and codes: URL-encoded text, an IPv4 address,
 * a MAC address, a connection type label or number, and the Wi-Fi SSID. getLocalIP and
 * getMacAddress share getLocalInetAddress, so the MAC comes from the interface that holds the
 * first non-loopback IPv4 address. getNetWorkTypeNumber builds on getNetworkType, which maps
 * mobile subtypes through getMobileSubType. Several readers answer a null context, a missing
 * permission or an exception with the caller's default instead of failing.
 */
package com.renvozo.openad.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

public class NetUtils {
    /**
     * Placeholder that getMacAddress returns whenever no hardware address can be read, so callers
     * can tell a real address from the fallback.
     */
    public static final String MAC_DEFAULT_VALUE = "02:00:00:00:00:00";
    public static final String NETWORK_TYPE_2G = "2G";
    public static final String NETWORK_TYPE_3G = "3G";
    public static final String NETWORK_TYPE_4G = "4G";
    public static final String NETWORK_TYPE_5G = "5G";
    public static final String NETWORK_TYPE_WIFI = "WIFI";
    /**
     * These private codes follow Android's TelephonyManager subtype numbering, which is what
     * NetworkInfo.getSubtype() reports, and only getMobileSubType reads them.
     */
    private static final int NETWORK_TYPE_1xRTT = 7;
    private static final int NETWORK_TYPE_CDMA = 4;
    private static final int NETWORK_TYPE_EDGE = 2;
    private static final int NETWORK_TYPE_EHRPD = 14;
    private static final int NETWORK_TYPE_EVDO_0 = 5;
    private static final int NETWORK_TYPE_EVDO_A = 6;
    private static final int NETWORK_TYPE_EVDO_B = 12;
    private static final int NETWORK_TYPE_GPRS = 1;
    private static final int NETWORK_TYPE_HSDPA = 8;
    private static final int NETWORK_TYPE_HSPA = 10;
    private static final int NETWORK_TYPE_HSPAP = 15;
    private static final int NETWORK_TYPE_HSUPA = 9;
    private static final int NETWORK_TYPE_IDEN = 11;
    private static final int NETWORK_TYPE_LTE = 13;
    private static final int NETWORK_TYPE_UMTS = 3;
    /**
     * When this holds a value, getMacAddress returns it at once without listing interfaces;
     * volatile makes a value written on one thread visible to readers on other threads.
     */
    private static volatile String sMacAddress;

    /**
     * Trims the input and percent-encodes it as UTF-8 form data, so " a b&c " becomes "a+b%26c".
     * Null stays null, and if the charset were rejected the trimmed text comes back unencoded.
     */
    public static String URLformat(String str) {
        if (str == null) {
            return null;
        }
        String temp = str.trim();
        try {
            temp = URLEncoder.encode(temp, "Utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * local lan ip
     *
     * @return local ip
     */
    public static String getLanIp(Context context, String defValue) {
        // Each guard returns defValue instead of throwing: no context, no ACCESS_WIFI_STATE grant,
        // no Wi-Fi service, no connection info, or an address of 0, which WifiInfo reports when no
        // IPv4 address is assigned.
        if (context == null) {
            return defValue;
        }
        try {
            if (!isPermissionEnable(context, "android.permission.ACCESS_WIFI_STATE")) {
                return defValue;
            }
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr == null) {
                return defValue;
            }
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo == null) {
                return defValue;
            }
            int ipAddress = wifiInfo.getIpAddress();
            if (ipAddress == 0) {
                return defValue;
            }
            return (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
        } catch (Exception ignored) {
        }
        return defValue;
    }

    public static String getLocalIP() {

        InetAddress inetAddress = getLocalInetAddress();

        if (inetAddress != null) {
            return inetAddress.getHostAddress();
        } else {
            return "";
        }
    }

    /**
     * 遍历网络接口（跳过usbnet接口），返回第一个非回环的IPv4地址
     */
    private static InetAddress getLocalInetAddress() {
        // Interfaces are visited in the order the platform lists them and the first match wins, so
        // the result can change as interfaces come and go; a SocketException yields null, the same
        // as finding nothing.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                if (networkInterface == null) {
                    continue;
                }

                if (!TextUtils.isEmpty(networkInterface.getName()) && networkInterface.getName().contains("usbnet")) {
                    continue;
                }

                for (Enumeration<InetAddress> enAddress = networkInterface.getInetAddresses(); enAddress != null && enAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enAddress.nextElement();

                    if (inetAddress != null) {
                        if (!(inetAddress instanceof Inet6Address) && !inetAddress.isLoopbackAddress()) {
                            return inetAddress;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMacAddress() {
        if (sMacAddress != null) {
            return sMacAddress;
        }
        String addr = MAC_DEFAULT_VALUE;
        try {
            InetAddress inetAddress = getLocalInetAddress();
            if (inetAddress != null) {
                // The MAC is read from whichever interface owns the address chosen by
                // getLocalInetAddress, so it follows the same usbnet and IPv4 filtering; with no
                // such address or interface, addr stays MAC_DEFAULT_VALUE.
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
                if (networkInterface != null) {
                    byte[] bytes = networkInterface.getHardwareAddress();
                    if (bytes == null) {
                        return MAC_DEFAULT_VALUE;
                    }
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < bytes.length; i++) {
                        if (i != 0) {
                            sb.append(':');
                        }
                        // Masking turns the signed byte into 0..255, and a single hex digit gets a
                        // leading "0" by string concatenation, so bytes {0x0A, (byte) 0xFF} become
                        // "0a:ff" and then "0A:FF" after upper-casing.
                        String tmp = Integer.toHexString(bytes[i] & 0xFF);
                        sb.append(tmp.length() == 1 ? 0 + tmp : tmp);
                    }
                    addr = sb.toString().toUpperCase();
                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return addr;
    }

    /**
     * Groups a mobile subtype code into a generation label; e.g. HSPA (10) falls into the 3G group
     * and LTE (13) gives "4G". Any code not listed returns networkDefValue unchanged.
     */
    private static String getMobileSubType(int networkType, String networkDefValue) {
        String subNetType;
        switch (networkType) {
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1xRTT:
            case NETWORK_TYPE_IDEN:
                subNetType = NETWORK_TYPE_2G;
                break;
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
                subNetType = NETWORK_TYPE_3G;
                break;
            case NETWORK_TYPE_LTE:
                subNetType = NETWORK_TYPE_4G;
                break;
            default:
                subNetType = networkDefValue;
                break;
        }
        return subNetType;
    }

    public static int getNetWorkTypeNumber(Context context) {
        // With an empty default, every failure path of getNetworkType, as well as other connection
        // types and unmapped subtypes, reaches the default case and gives 0; e.g. an LTE
        // connection gives "4G" and then 4.
        String netWorkType = NetUtils.getNetworkType(context, "");
        int number;

        switch (netWorkType) {
            case NetUtils.NETWORK_TYPE_WIFI:
                number = 1;
                break;
            case NetUtils.NETWORK_TYPE_2G:
                number = 2;
                break;
            case NetUtils.NETWORK_TYPE_3G:
                number = 3;
                break;
            case NetUtils.NETWORK_TYPE_4G:
                number = 4;
                break;
            case NetUtils.NETWORK_TYPE_5G:
                number = 5;
                break;
            default:
                number = 0;
                break;
        }
        return number;
    }

    public static String getNetworkType(Context context, String defValue) {
        // A null default becomes "UNKNOWN", so this method never returns null.
        String defaultValue = defValue == null ? "UNKNOWN" : defValue;
        if (context == null) {
            return defaultValue;
        }
        try {
            // Both ACCESS_NETWORK_STATE and INTERNET must be granted to this package; if either is
            // missing, the default is returned before the connectivity service is touched.
            if (!isPermissionEnable(context, "android.permission.ACCESS_NETWORK_STATE")) {
                return defaultValue;
            }
            if (!isPermissionEnable(context, "android.permission.INTERNET")) {
                return defaultValue;
            }
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return defaultValue;
            }
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Only a network that is both available and connected counts; one that is still
            // connecting gets the default.
            if (info == null || !info.isAvailable() || !info.isConnected()) {
                return defaultValue;
            }

            int type = info.getType();
            switch (type) {
                case ConnectivityManager.TYPE_WIFI:
                    // WiFi
                    return NetUtils.NETWORK_TYPE_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    // Mobile
                    int subType = info.getSubtype();
                    return NetUtils.getMobileSubType(subType, defaultValue);
                default:
                    break;
            }
        } catch (Exception ignored) {
            LogUtils.printStackTrace(ignored);
        }
        return defaultValue;
    }

    /**
     * 获取当前连接wifi的SSID
     *
     * @param context 上下文
     * @return wifi 的ssid
     */
    public static String getWifiSSID(Context context) {
        String wifiSSID;
        // On API 27 the SSID comes from the active network's extra info with double quotes
        // removed; a missing service, no connected active network or null extra info all give
        // "wifi". A null context throws NullPointerException on either branch.
        if (Build.VERSION.SDK_INT == 27) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                    wifiSSID = mNetworkInfo.getExtraInfo() == null ? "wifi" : mNetworkInfo.getExtraInfo().replaceAll("" +
                            "\"", "");
                } else {
                    wifiSSID = "wifi";
                }
            } else {
                wifiSSID = "wifi";
            }
        } else {
            // Other API levels read WifiInfo.getSSID() and strip its surrounding quotes; a missing
            // service or missing connection info gives "wifi".
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                wifiSSID = wifiInfo == null ? "wifi" : wifiInfo.getSSID().replaceAll("\"", "");
            } else {
                wifiSSID = "wifi";
            }
        }
        return wifiSSID;
    }

    /**
     * 判定是否连接网络
     *
     * @param context 上下文
     * @return true已连接，false未连接
     */
    public static boolean isConnectNet(Context context) {
        // Reports online when an active network exists and is available. It does not require
        // isConnected(), so a network that is still connecting passes here but not in
        // getNetworkType.
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = con.getActiveNetworkInfo();
        return netInfo != null && netInfo.isAvailable();
    }

    private static boolean isPermissionEnable(final Context context, String permission) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        // The grant is checked for this app's own package; 0 is PackageManager.PERMISSION_GRANTED,
        // and any other result counts as denied.
        int ret = packageManager.checkPermission(permission, context.getPackageName());
        return ret == 0;
    }

    /**
     * 判断wifi是否已连接
     *
     * @param context 上下文
     * @return true已连接 false未连接
     */
    public static boolean isWifiEnable(Context context) {
        // Queries the Wi-Fi network itself rather than the active one, so the answer does not
        // depend on which network is the default; it needs the same two permissions as
        // getNetworkType, and any exception gives false.
        if (context == null) {
            return false;
        }
        boolean result = false;
        try {
            if (!isPermissionEnable(context, "android.permission.ACCESS_NETWORK_STATE")) {
                return false;
            }
            if (!isPermissionEnable(context, "android.permission.INTERNET")) {
                return false;
            }
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            }
            NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            result = networkInfo != null && networkInfo.isConnected();
        } catch (Exception ignored) {
        }
        return result;
    }
}
