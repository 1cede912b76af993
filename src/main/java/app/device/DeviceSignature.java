/*
 * Builds a JSON object holding the OS API level, a comma-separated ABI list and a fixed SDK
 * version code and name. It also fetches a device token through a content provider call and caches
 * it in a static field. getDeviceSignature relies on getAbis, which reads the package's primary
 * ABI and three system properties. The instance fields separately hold an error code and message.
 */
package app.device;

import ad.landing.remote.ActionHandler;
import app.sdk.AppContext;
import app.sdk.Logger;
import app.sdk.config.SdkError;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds a JSON description of the device and caches a device token from a content provider.
 * Instances only carry a code and message copied from SdkError.
 */
public class DeviceSignature {

    /**
     * Cleared before the first provider query, so a failed or empty query is not retried in this
     * process.
     */
    private static boolean tokenNotRequested = true;
    /**
     * Stays null if the query failed, returned no JSON or the JSON had no token.
     */
    private static String deviceToken;
    private int code;
    private String message;

    /**
     * A code of -1 and an empty message mark a signature built without an SdkError.
     */
    public DeviceSignature() {
        this.code = -1;
        this.message = "";
    }

    public DeviceSignature(SdkError error) {
        this.code = error.code;
        this.message = error.message;
    }

    /**
     * Any failure while filling fields is logged, and the partly filled object is still returned,
     * so callers never get null.
     */
    public static JSONObject getDeviceSignature(Context context) {
        JSONObject signature = new JSONObject();
        try {
            int version = Build.VERSION.SDK_INT;
            signature.put("ov", version);

            String abis = getAbis(context);
            signature.put("abis", abis);
            // A fixed version code, 513, paired with the dotted version name 5.1.3.
            signature.put("advc", 513);
            signature.put("advn", "5.1.3");

        } catch (Throwable th) {
            Logger.error("DeviceSignature", "getMiuiDeviceSignature Throwable:", th);
        }
        if (AppContext.isDebug()) {
            Logger.debug("DeviceSignature", "ds: " + signature.toString());
        }
        return signature;
    }

    public static String getDeviceToken(Context context) {
        // The analytics provider is asked for the token only once per process.
        if (TextUtils.isEmpty(deviceToken) && tokenNotRequested) {
            tokenNotRequested = false;

            ContentResolver contentResolver = context.getContentResolver();
            ContentProviderClient client = null;
            try {
                // If no such provider exists, acquireContentProviderClient returns null and the
                // call below throws a NullPointerException, which the catch logs.
                client = contentResolver.acquireContentProviderClient(Uri.parse("content://com.miui.analytics" + ".server" + ".AnalyticsProvider"));

                Bundle bundle = client.call("getDeviceValidationToken", "", new Bundle());
                String tokenJson = bundle.getString("device_token_json");
                // Only a non-empty JSON string is parsed; getString throws if the token key is
                // missing, which leaves deviceToken unset.
                if (!TextUtils.isEmpty(tokenJson)) {
                    JSONObject tokenObject = new JSONObject(tokenJson);
                    deviceToken = tokenObject.getString("token");
                }
            } catch (Exception e) {
                Logger.error("DeviceSignature", "getDeviceToken Exception:", e);
            } finally {
                if (client != null) {
                    // On API 24 (N) and later the client is released through close; older levels
                    // use release.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        client.close();

                    } else {
                        client.release();
                    }
                }
            }
        }
        return deviceToken;
    }

    /**
     * Joins ABIs in priority order: the primary ABI, ro.product.cpu.abi, ro.product.cpu.abi2, each
     * entry of ro.product.cpu.abilist, then armeabi, keeping duplicates. Example: primary
     * arm64-v8a, abi arm64-v8a, empty abi2 and abilist arm64-v8a,armeabi-v7a give
     * arm64-v8a,arm64-v8a,arm64-v8a,armeabi-v7a,armeabi.
     */
    private static String getAbis(Context context) {
        List<String> abis = new ArrayList();
        String abiStr = null;

        String primaryAbi = ActionHandler.getPrimaryCpuAbi(context);
        if (!TextUtils.isEmpty(primaryAbi)) {
            abis.add(primaryAbi);
        }

        String cpuAbi = ActionHandler.getSystemProperty("ro.product.cpu.abi", "");
        if (!TextUtils.isEmpty(cpuAbi)) {
            abis.add(cpuAbi);
        }

        String cpuAbi2 = ActionHandler.getSystemProperty("ro.product.cpu.abi2", "");
        if (!TextUtils.isEmpty(cpuAbi2)) {
            abis.add(cpuAbi2);
        }

        String abiList = ActionHandler.getSystemProperty("ro.product.cpu.abilist", "");
        if (!TextUtils.isEmpty(abiList)) {
            // Empty entries produced by doubled commas are skipped by the check below.
            String[] abiArray = abiList.split(",");
            for (int i = 0; abiArray != null && i < abiArray.length; i++) {
                if (!TextUtils.isEmpty(abiArray[i])) {
                    abis.add(abiArray[i]);
                }
            }
        }

        // Because armeabi is always appended, the list is never empty and the result is never
        // null.
        abis.add("armeabi");
        if (abis.size() > 0) {
            boolean isFirstTime = true;
            for (String abi : abis) {
                if (isFirstTime) {
                    abiStr = abi;
                    isFirstTime = false;
                } else {
                    abiStr = abiStr + "," + abi;
                }
            }
        }

        return abiStr;
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
