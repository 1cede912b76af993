/*
 * Runs after the user agrees to the terms. On API 23 or later it asks for READ_PHONE_STATE if that
 * permission is not yet granted. Otherwise it records the agreement with the platform SDK and
 * starts login.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

final class UserAgreementTask implements Runnable {

    UserAgreementTask() {
    }

    @Override
    public final void run() {
        Log.e(AppActivity.TAG, "用户同意");
        // Below API 23 the permission is granted at install, so only API 23 and up ask for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(AppActivity.app, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Returning here skips onUserAgreed and login for this run; request code 0
                // identifies this request in the permission result callback.
                ActivityCompat.requestPermissions(AppActivity.app, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
                return;
            }
        }
        MiCommplatform.getInstance().onUserAgreed(AppActivity.app);
        AppActivity.login();
    }
}
