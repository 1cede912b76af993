package app.action;

import app.sdk.Logger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a URL (a web page or a deep link) with whatever activity handles it.
 */
public final class OpenUrlHandler {

    /**
     * Limited to pkg when it is given. Returns false when no activity opens the URL.
     */
    public final boolean open(Context context, String url, String pkg) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(pkg)) {
                intent.setPackage(pkg);
            }
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                Logger.warn("OpenUrlHandler", "nothing opens ", url);
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("OpenUrlHandler", "open", e);
            return false;
        }
    }
}
