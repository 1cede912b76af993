package org.cocos2dx.javascript;

import android.util.Log;

import com.xiaomi.gamecenter.sdk.OnInitProcessListener;

import java.util.List;

final class MiInitCallback implements OnInitProcessListener {

    private MiApplication application;

    MiInitCallback(MiApplication originApplication) {
        this.application = originApplication;
    }

    @Override
    public void finishInitProcess(List<String> list, int i) {
        Log.i(application.TAG, "Init success");
    }

    @Override
    public void onMiSplashEnd() {
    }
}
