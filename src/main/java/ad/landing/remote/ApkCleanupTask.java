/*
 * Deletes the APK that was downloaded for the handler's current ad, using the path built from the
 * download directory and the hash of the ad's action URL.
 */
package ad.landing.remote;

import app.sdk.HashUtil;

import android.text.TextUtils;

import java.io.File;

public final class ApkCleanupTask implements Runnable {

    private ActionHandler handler;

    public ApkCleanupTask(ActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        String filePath = ActionHandler.getDownloadDirectory(ActionHandler.getContext(handler))
                + "/" + HashUtil.hash(ActionHandler.getAdInfo(handler).getActionUrl()) + ".apk";
        if (!TextUtils.isEmpty(filePath))
        {
            ActionHandler.deleteRecursively(new File(filePath));
        }
    }
}
