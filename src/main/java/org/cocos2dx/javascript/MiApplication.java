/*
 * Application subclass whose onCreate starts both SDKs when the process starts: first the ad SDK
 * with debug and staging turned off, then the game-center platform with an app id and key.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.util.Log;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class MiApplication extends Application {
    String TAG = "mifucker";


    @Override
    public void onCreate() {
        super.onCreate();
        // The callbacks receive this Application so they can log under its TAG.
        MimoSdk.init(this, new MimoInitCallback(this));
        MimoSdk.setDebugOn(false);
        MimoSdk.setStagingOn(false);
        Log.d(TAG, "MimoSdk set done");

        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId("YOUR_APP_ID");
        appInfo.setAppKey("YOUR_APP_KEY");
        MiCommplatform.Init(this, appInfo, new MiInitCallback(this));
    }
}
