/*
 * Static helpers that read device, app, display, locale and network-interface facts from Android
 * system services and system properties, turning most failures into sentinel values such as null,
 * "", -1 or "UNKNOWN". Several results are computed once and kept in static fields. The IMEI and
 * the hashed MAC are also written to a lazily created PrefStore and read back from it first.
 * Screen sizes and the web user agent are held in memory only. The private getPackageInfo backs
 * the version and install checks, while getImei and getMacAddress feed the hashed identifier
 * getters, which hash through HashUtil before returning.
 */
package app.sdk.android;

import ad.landing.remote.ActionHandler;
import app.sdk.AppContext;
import app.sdk.HashUtil;
import app.sdk.Logger;
import app.sdk.PrefStore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.miui.zeus.mimo.sdk.FileProvider;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

public final class AndroidUtils {

    /**
     * Raw device id cached by getImei; volatile so a value written by one thread is seen by
     * others, though two threads may still both run the lookup.
     */
    private static volatile String imei;
    /**
     * Hash of the wlan MAC, cached by getHashedMac after it is read from prefs or computed.
     */
    private static volatile String hashedMac;
    /**
     * Created on first use by getPrefs with double-checked locking; volatile is what lets that
     * pattern publish a fully built object to other threads.
     */
    private static volatile PrefStore prefs;
    /**
     * An empty string means not yet resolved, so getWebUserAgent tries again on every call until
     * it gets a non-empty agent.
     */
    private static String webUserAgent = "";
    /**
     * 0 means not yet measured; the first getMaxScreenSize call stores the larger display
     * dimension in pixels here for the rest of the process.
     */
    private static volatile int maxScreenSize;
    /**
     * 0 means not yet measured; filled once by getMinScreenSize with the smaller display dimension
     * in pixels.
     */
    private static volatile int minScreenSize;


    private AndroidUtils() {
    }

    /**
     * Returns -1 when the package is missing or the lookup throws, -2 when it is installed but
     * disabled, and otherwise its versionCode, so callers can tell the three cases apart.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName, 0);
        if (packageInfo == null) {
            return -1;
        }

        if (!packageInfo.applicationInfo.enabled) {
            return -2;
        }

        return packageInfo.versionCode;
    }

    /**
     * Prefers the application context so a caller that stores it does not hold an Activity; a null
     * context comes back as null.
     */
    public static Context getAppContext(Context context) {

        if (context != null && context.getApplicationContext() != null) {
            return context.getApplicationContext();
        }

        return context;

    }

    /**
     * Any failure, including a package that is not installed, maps to null, which the callers
     * treat as "not found".
     */
    private static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }

    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }


    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The outer check skips locking once the store exists; the inner check stops two threads that
     * both saw null from creating two stores.
     */
    private static PrefStore getPrefs() {
        if (prefs == null) {
            synchronized (AndroidUtils.class) {
                if (prefs == null) {
                    prefs = new PrefStore("_m_rec");
                }
            }
        }

        return prefs;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context, context.getPackageName(), 0);
        return packageInfo != null ? packageInfo.versionName : null;
    }

    /**
     * Unlike getVersionCode this ignores the enabled flag, so a disabled app still counts as
     * installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName, 0);
        return packageInfo != null && packageInfo.applicationInfo != null;
    }

    public static int getAppVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    public static String getBuildIncremental() {
        // Falls back to "UNKNOWN" so callers never receive null or an empty string.
        return TextUtils.isEmpty(Build.VERSION.INCREMENTAL) ? "UNKNOWN" : Build.VERSION.INCREMENTAL;
    }

    /**
     * Returns false when the package has no launch intent or when startActivity throws; the
     * exception is logged, not propagated.
     */
    public static boolean launchApp(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            Logger.error("AndroidUtils", "startAppWithPackageName exception", e);
        }

        return false;

    }

    public static String getMiuiVersionName() {
        return ActionHandler.getSystemProperty("ro.miui.ui.version.name", "UNKNOWN");
    }


    /**
     * Null when no raw IMEI is available, which includes a missing permission or an API level
     * above 28; otherwise the HashUtil hash of it.
     */
    public static String getHashedImei(Context context) {
        String im = getImei(context);
        return !TextUtils.isEmpty(im) ? HashUtil.hash(im) : null;
    }


    public static void installApk(Context context, String path) {
        try {
            Logger.info("AndroidUtils", "installApkIntently.");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From N on, the file is exposed through a FileProvider content Uri instead of a file
            // Uri, and the installer gets read permission on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // The authority is the package name plus ".fileprovider", so a provider with
                    // that exact authority must be declared for the app.
                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",new File(path));
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } catch (Exception e) {
                    Logger.error("AndroidUtils", "Unable to get content uri", e);
                    // If the content Uri cannot be built, nothing is started.
                    return;
                }
            } else {
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                // NEW_TASK is set on both paths because the context passed in may not be an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.info("AndroidUtils", "installApkIntently.", e);
        }
    }


    /**
     * Returns "android" only when both the version name and version code properties are empty; if
     * either is set, the other label is returned. Each property is read once for logging and again
     * for the check.
     */
    public static String getRomType() {
        Logger.info("AndroidUtils", "ro.miui.ui.version.name = ", ActionHandler.getSystemProperty("ro.miui.ui.version.name", ""));
        Logger.info("AndroidUtils", "ro.miui.ui.version.code = ", ActionHandler.getSystemProperty("ro.miui.ui.version.code", ""));
        if (TextUtils.isEmpty(ActionHandler.getSystemProperty("ro.miui.ui.version.name", "")) && TextUtils.isEmpty(ActionHandler.getSystemProperty("ro.miui.ui.version.code", ""))) {
            return "android";
        }
        return "xiaomi";
    }

    /**
     * Lookup order is the in-memory value, then the stored "wlan_mac" entry, then the live MAC,
     * which is hashed and stored. When no MAC can be read nothing is stored, so later calls retry
     * the hardware lookup.
     */
    public static String getHashedMac(Context context) {
        if (TextUtils.isEmpty(hashedMac)) {
            hashedMac = getPrefs().getString("wlan_mac", null);
            if (TextUtils.isEmpty(hashedMac)) {
                String mac = getMacAddress(context);
                if (!TextUtils.isEmpty(mac)) {
                    hashedMac = HashUtil.hash(mac);
                    getPrefs().putString("wlan_mac", hashedMac);
                }
            }
        }
        Logger.debug("AndroidUtils", "hashedMac: " + hashedMac);
        return hashedMac;
    }

    public static String getLocaleString() {
        // Gives the Locale.toString form, for example "en_US".
        return Locale.getDefault() != null ? Locale.getDefault().toString() : "";
    }

    /**
     * Returns "" if reading or hashing the id throws.
     */
    public static String getHashedAndroidId(Context context) {

        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return HashUtil.hash(androidId);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * -1 signals failure, a value no real density can take.
     */
    public static float getDeviceDensity(Context context) {
        try {
            return context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            Logger.error("AndroidUtils", "getDeviceDensity exception", e);
            return -1.0F;
        }
    }

    /**
     * Prefers the persist.sys.language property and falls back to the default locale's language
     * code, for example "en".
     */
    public static String getSystemLanguage() {
        String systemLanguage = ActionHandler.getSystemProperty("persist.sys.language", "");
        return TextUtils.isEmpty(systemLanguage) ? Locale.getDefault().getLanguage() : systemLanguage;
    }

    /**
     * From KitKat on, getRealMetrics reads the full display size; older releases fall back to
     * resource metrics. A 1080x2340 panel gives 1080. Because the first non-zero result is kept,
     * later display changes are not seen.
     */
    public static int getMinScreenSize(Context context) {
        if (minScreenSize == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
                minScreenSize = Math.min(metrics.heightPixels, metrics.widthPixels);
            } else {
                minScreenSize = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
            }
        }

        return minScreenSize;
    }

    /**
     * A Looper is prepared only when the thread has none, because Looper.prepare throws on a
     * thread that already has one, and the WebView path needs a Looper on the calling thread. A
     * failure leaves the agent empty, so the next call tries again.
     */
    public static String getWebUserAgent() {
        if (!TextUtils.isEmpty(webUserAgent)) {
            return webUserAgent;
        }

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // JELLY_BEAN_MR1 and later read the default agent without creating a WebView.
                webUserAgent = WebSettings.getDefaultUserAgent(AppContext.getContext());
            } else {
                WebView webview = new WebView(AppContext.getContext());
                webUserAgent = webview.getSettings().getUserAgentString();
            }
        } catch (Exception e) {
            Logger.error("AndroidUtils", "getWebUA error:", e);
        }

        return webUserAgent;
    }

    /**
     * Same measuring rule as getMinScreenSize but keeps the larger side: a 1080x2340 panel gives
     * 2340.
     */
    public static int getMaxScreenSize(Context context) {
        if (maxScreenSize == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
                maxScreenSize = Math.max(metrics.heightPixels, metrics.widthPixels);
            } else {
                maxScreenSize = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
            }
        }

        return maxScreenSize;
    }

    /**
     * Order: the region system property, then on N and later the country of the first LocaleList
     * entry, then the default locale's country. If an exception occurs, it is logged and whatever
     * value is held so far is returned, which may be empty.
     */
    public static String getRegion() {
        String country = ActionHandler.getSystemProperty("ro.miui.region", "");
        try {
            if (!TextUtils.isEmpty(country)) {
                return country;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // LocaleList is reached through reflection; an empty list or a non-String country
                // leaves the value empty, so the default locale is used next.
                Class<?> localeListClass = Class.forName("android.os.LocaleList");
                Method getDefaultMethod = localeListClass.getMethod("getDefault");
                Object localeListObject = getDefaultMethod.invoke(null);

                Method sizeMethod = localeListObject.getClass().getMethod("size");
                Object size = sizeMethod.invoke(localeListObject);
                if (size instanceof Integer && ((int) size) > 0) {
                    Method getMethod = localeListObject.getClass().getMethod("get", int.class);
                    Object localeObject = getMethod.invoke(localeListObject, 0);

                    Method getCountry = localeObject.getClass().getMethod("getCountry");
                    Object countryObject = getCountry.invoke(localeObject);
                    if (countryObject instanceof String) {
                        country = (String) countryObject;
                    }
                }
            }
            if (TextUtils.isEmpty(country)) {
                country = Locale.getDefault().getCountry();
            }
        } catch (Exception e) {
            Logger.error("AndroidUtils", "getRegion e : ", e);
        }
        return country;
    }

    public static String getCarrierName() {
        return ActionHandler.getSystemProperty("ro.carrier.name", "");
    }

    /**
     * Returns null early, without caching, when there is no context or no permission, so every
     * later call repeats those checks.
     */
    private static String getImei(Context context) {
        if (TextUtils.isEmpty(imei)) {
            PrefStore prefStore = getPrefs();
            imei = prefStore.getString("imei", null);
            if (TextUtils.isEmpty(imei)) {
                if (context == null) {
                    return null;
                }

                try {
                    int sdk = Build.VERSION.SDK_INT;
                    boolean hasPermission;
                    if (sdk > Build.VERSION_CODES.P) {
                        // the device id is not read above API 28
                        hasPermission = false;
                    } else {
                        // On P, when the restrict property equals "1", the privileged phone-state
                        // permission is checked instead of the normal one.
                        if (sdk == Build.VERSION_CODES.P && "1".equals(ActionHandler.getSystemProperty("ro.miui.restrict_imei_p", ""))) {
                            hasPermission = context.checkPermission("android.permission.READ_PRIVILEGED_PHONE_STATE", Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
                        } else {
                            hasPermission = context.checkPermission("android.permission.READ_PHONE_STATE", Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
                        }
                    }
                    if (!hasPermission) {
                        return null;
                    }
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    imei = telephonyManager.getDeviceId();
                    // Only a non-empty id is stored; any exception from the telephony call is
                    // swallowed, and the value read from prefs is returned.
                    if (!TextUtils.isEmpty(imei)) {
                        prefStore.putString("imei", imei);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return imei;
    }

    public static String getModDevice() {
        return ActionHandler.getSystemProperty("ro.product.mod_device", "");
    }

    /**
     * Below M the MAC comes from the Wi-Fi connection info; from M on it is read from the wlan0
     * interface instead.
     */
    private static String getMacAddress(Context context) {
        String macAddress = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                macAddress = wifiManager.getConnectionInfo().getMacAddress();
            } else {
                macAddress = getWlanMacFromInterfaces();
            }
        } catch (Exception e) {
            Logger.error("AndroidUtils", "Get the mac exception", e);
        }
        return macAddress;
    }

    public static String getCustomizedRegion() {
        return ActionHandler.getSystemProperty("ro.miui.customized.region", "");
    }

    /**
     * Formats the wlan0 hardware address as upper-case hex pairs joined by colons, for example
     * bytes 0xAC, 0x1F, 0x00 give "AC:1F:00". Formatting a Byte with %X treats negative bytes as
     * unsigned. A wlan0 without an address is skipped, and null is returned if none qualifies.
     */
    private static String getWlanMacFromInterfaces() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            if (en == null) {
                return null;
            }

            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                if (nif == null) {
                    continue;
                }
                if (TextUtils.equals("wlan0", nif.getName())) {
                    byte[] mac = nif.getHardwareAddress();
                    if (mac == null || mac.length <= 0) {
                        continue;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        buf.append(String.format("%02X:", aMac));
                    }
                    if (buf.length() > 0) {
                        // Removes the trailing colon left by the loop.
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception e) {
            Logger.error("AndroidUtils", "Get the mac address on android M failed.", e);
        }
        return null;
    }

}
