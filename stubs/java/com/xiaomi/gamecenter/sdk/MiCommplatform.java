// Stand-in for the game-center sign-in SDK (com.xiaomi.gamecenter.sdk), which is not rebuilt here:
// there is no account service and no dialog. Each call answers later on the main thread: init at
// once, login with the next queued code (0 when none, with an account made from the app id), exit
// with the next queued code (10001 when none).
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.UUID;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static final Deque<Integer> nextLoginCodes = new ArrayDeque<>();
    private static final Deque<Integer> nextExitCodes = new ArrayDeque<>();
    private static MiCommplatform instance;

    private final MiAppInfo appInfo;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean userAgreed;

    private MiCommplatform(MiAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public static void Init(Context context, MiAppInfo appInfo, final OnInitProcessListener listener) {
        instance = new MiCommplatform(appInfo);
        Log.i(TAG, "Init " + appInfo.getAppId());
        instance.mainHandler.post(() -> {
            listener.finishInitProcess(new ArrayList<String>(), 0);
            listener.onMiSplashEnd();
        });
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    /** For tests: the codes the next logins answer with, one each, in order. */
    public static synchronized void setNextLoginCodes(Integer... codes) {
        nextLoginCodes.clear();
        nextLoginCodes.addAll(Arrays.asList(codes));
    }

    /** For tests: the codes the next exits answer with, one each, in order. */
    public static synchronized void setNextExitCodes(Integer... codes) {
        nextExitCodes.clear();
        nextExitCodes.addAll(Arrays.asList(codes));
    }

    private static synchronized int next(Deque<Integer> codes, int fallback) {
        Integer code = codes.poll();
        return code != null ? code : fallback;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
        Log.i(TAG, "onUserAgreed");
    }

    public boolean isUserAgreed() {
        return userAgreed;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code = next(nextLoginCodes, 0);
        final MiAccountInfo account = code == 0
                ? new MiAccountInfo("uid_" + appInfo.getAppId(), UUID.randomUUID().toString()) : null;
        Log.i(TAG, "miLogin answers " + code);
        mainHandler.post(() -> listener.finishLoginProcess(code, account));
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        final int code = next(nextExitCodes, 10001);
        Log.i(TAG, "miAppExit answers " + code);
        mainHandler.post(() -> listener.onExit(code));
    }
}
