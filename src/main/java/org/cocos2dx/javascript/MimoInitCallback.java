/*
 * Receives the ad SDK's init result and only logs it under the application's TAG: a failure with
 * its code and message, a success with a fixed line.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.miui.zeus.mimo.sdk.MimoSdk;

final class MimoInitCallback implements MimoSdk.InitCallback {
    private MiApplication application;

    MimoInitCallback(MiApplication application) {
        this.application = application;
    }

    @Override
    public void fail(int code, String msg) {
        Log.e(application.TAG, "fail code=" + code +
                ",msg=" + msg);
    }

    @Override
    public void success() {
        Log.d(application.TAG, "success");
    }
}
