/*
 * Platform init listener that logs a fixed line under the application's TAG when init finishes,
 * whatever list or code is passed, and does nothing when the splash ends.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.xiaomi.gamecenter.sdk.OnInitProcessListener;

import java.util.List;

final class MiInitCallback implements OnInitProcessListener {

    private MiApplication application;

    MiInitCallback(MiApplication application) {
        this.application = application;
    }

    @Override
    public void finishInitProcess(List<String> list, int code) {
        Log.i(application.TAG, "Init success");
    }

    @Override
    public void onMiSplashEnd() {
    }
}
