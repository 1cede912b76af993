/*
 * Classifies the active connection and reads local network facts; instances also carry an HTTP
 * status, elapsed time and body stream. getNetworkType returns a raw int code, and toNetworkType
 * folds it into NetworkType. isWifi, isNetworkAllowed and getNetworkTypeName each recompute the
 * code from the live connection state rather than caching it.
 */
package app.sdk.network;

import app.sdk.Logger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;

public class NetworkUtils {

    /**
     * Response state set once in the constructor; statusCode and stream are exposed through
     * getters.
     */
    private int statusCode;
    private InputStream stream;
    private long elapsedMs = 0;

    private static String logTag = "NetworkUtils";
    public NetworkUtils(int statusCode, long elapsedMs, InputStream stream) {
        this.statusCode = statusCode;
        this.stream = stream;
        this.elapsedMs = elapsedMs;
    }

    // -1 stands for an unmetered (Wi-Fi) connection, other values are telephony network types
    private static NetworkType toNetworkType(int type) {
        // Codes not listed, including 0 for no connection, map to NONE; for example
        // NETWORK_TYPE_LTE gives MN4G and NETWORK_TYPE_HSPA gives MN3G.
        switch (type) {
            case -1:
                return NetworkType.WIFI;

            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.MN2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MN4G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.MN3G;
            default:
                return NetworkType.NONE;
        }
    }

    // Base64-encoded local IPv4 address
    public static String getLocalIpBase64() {
        String ip = getLocalIp();
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        // Starts empty, so a failed encoding returns "" while a missing address returns null.
        String encodedIp = "";
        try {
            encodedIp = Base64.encodeToString(ip.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.error(logTag, "getEncryptIP:", e);
        }
        return encodedIp;
    }

    /**
     * True for any unmetered network, because -1 is the code that maps to WIFI.
     */
    public static boolean isWifi(Context context) {
        NetworkType networkType = toNetworkType(getNetworkType(context));
        return NetworkType.WIFI.equals(networkType);
    }


    /**
     * No connection always gives false; otherwise the decision goes to the NetworkPolicy check
     * that matches the connection class.
     */
    public static boolean isNetworkAllowed(Context context, int netPolicy) {
        NetworkType net = toNetworkType(getNetworkType(context));
        if (net == NetworkType.NONE) {
            return false;
        }
        // Any unmetered network counts as WIFI here, because getNetworkType reports -1 for it.
        if (net == NetworkType.WIFI) {
            return NetworkPolicy.allowWifi(netPolicy);
        }
        if (net == NetworkType.MN2G) {
            return NetworkPolicy.allowMn2g(netPolicy);
        }
        if (net == NetworkType.MN3G) {
            return NetworkPolicy.allowMn3g(netPolicy);
        }
        if (net == NetworkType.MN4G) {
            return NetworkPolicy.allowMn4g(netPolicy);
        }
        return false;
    }

    public static boolean isNetworkReady(Context context) {
        toNetworkType(getNetworkType(context));
        return true;
    }

    /**
     * For example "WIFI" or "MN3G"; "NONE" when disconnected or the code is not recognised.
     */
    public static String getNetworkTypeName(Context context) {
        return toNetworkType(getNetworkType(context)).name();
    }

    /**
     * Returns the first five characters of the subscriber id, or null when it is unavailable,
     * shorter than five, or the read throws, as it does without phone-state permission.
     */
    public static String getMccMnc(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = telephonyManager.getSubscriberId();
            if (!TextUtils.isEmpty(imsi) && imsi.length() >= 5) {
                return imsi.substring(0, 5);
            }
        } catch (Exception e) {
            Logger.error(logTag, "Get MCC/MNC exception", e);
        }
        return null;
    }

    /**
     * @return 0 on failure or without connection, -1 for an unmetered (Wi-Fi) network, otherwise the telephony network type
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A connection that is still connecting is treated as connected.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                boolean unlimited = true;
                // From JELLY_BEAN on, the metered flag alone decides: a metered network falls
                // through to the telephony type and an unmetered one returns -1. Before that, only
                // TYPE_WIFI counts as unmetered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    unlimited = !connectivityManager.isActiveNetworkMetered();
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    unlimited = true;
                } else {
                    unlimited = false;
                }
                if (unlimited) {
                    return -1;
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    return telephonyManager.getNetworkType();
                }
            } else {
                return 0;
            }
        } catch (Exception e) {
            Logger.error(logTag, "get net type exception", e);
        }
        return 0;
    }

    private static String getLocalIp() {
        try {
            for (Iterator<NetworkInterface> en = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); en.hasNext(); ) {
                NetworkInterface intf = en.next();
                for (Iterator<InetAddress> enumIpAddr = Collections.list(intf.getInetAddresses()).iterator(); enumIpAddr.hasNext(); ) {
                    InetAddress inetAddress = enumIpAddr.next();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(logTag, "Get local IP exception", ex);
        }
        return null;
    }

    public InputStream getStream() {
        return stream;
    }

    /**
     * Only 200 counts as success; other 2xx codes such as 204 return false.
     */
    public boolean isSuccess() {
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
