package app.sdk;

import app.sdk.android.AndroidUtils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The device identifiers and switches that go into the ad request and the trackers. What this
 * device offers nothing for is empty (or false).
 */
public final class DeviceIdHelper {

    private DeviceIdHelper() {
    }

    public static boolean isGuidEnabled() {
        return false;
    }

    public static String getDeviceExtra() {
        return "";
    }

    /**
     * A device whose region (AndroidUtils.getRegion) is known and not mainland China.
     */
    public static boolean isInternational() {
        String region = AndroidUtils.getRegion();
        return !TextUtils.isEmpty(region) && !"CN".equalsIgnoreCase(region);
    }

    public static boolean isPersonalizedAdEnabled(Context context) {
        return false;
    }

    public static String getAaid(Context context) {
        return "";
    }

    public static String getExtraIdentifier(Context context) {
        return "";
    }

    public static String getAlternateIdentifier(Context context) {
        return "";
    }

    /**
     * The OAID, the supplementary device identifier, from the open device identifier service.
     */
    public static String getSupplementaryIdentifier(Context context) {
        return com.xiaomi.onetrack.h.a.a.OaidHelper.getOaid(context);
    }
}
