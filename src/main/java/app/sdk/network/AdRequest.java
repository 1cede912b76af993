/*
 * Carries an ad request's slot id, ad count and listener, plus static helpers for dp-to-pixel
 * conversion and shared bitmap decode options.
 */
package app.sdk.network;

import ads.dispatch.AdListener;
import app.sdk.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import org.json.JSONObject;

public class AdRequest {
    private static BitmapFactory.Options decodeOptions;

    public String upId;

    public int adCount = 1;


    public AdListener listener;

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, which becomes 28.
     */
    public static int dpToPx(Context context, int dimensionDp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dimensionDp * density);
    }


    /**
     * One Options instance is created lazily and shared by all callers. RGB_565 uses half the
     * memory per pixel of ARGB_8888, and KitKat and older also decode at half width and height.
     */
    public static BitmapFactory.Options getDecodeOptions() {
        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                decodeOptions.inSampleSize = 2;
            }
        }
        return decodeOptions;
    }

    @Override
    public String toString() {
        // A null upId leaves the key out, since org.json removes a mapping when it is given null.
        try {
            JSONObject jsonRoot = new JSONObject();
            jsonRoot.put("upId", upId);
            jsonRoot.put("adCount", adCount);
            return jsonRoot.toString();
        } catch (Exception e) {
            Logger.error("AdRequest", "toString():", e);
            return null;
        }
    }
}
