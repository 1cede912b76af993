/*
 * Handles the login result code. Success shows a toast; user cancel (-12) and every unlisted code
 * toast and start login again; -18006 returns silently.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

final class LoginProcessCallback implements OnLoginProcessListener {
    LoginProcessCallback() {
    }

    @Override
    public final void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
        switch (code) {
            case -18006:
                return;
            case 0:
                miAccountInfo.getUid();
                miAccountInfo.getSessionId();
                AppActivity.ShowToastReal("登录成功");
                return;
            case -12:
                AppActivity.ShowToastReal("取消登录");
                AppActivity.login();
                return;
            // -102 only adds a log line before the shared failure path, which toasts and calls
            // login again.
            case -102:
                Log.e(AppActivity.TAG, "登录失败");
                // falls through to the generic failure handling
            default:
                AppActivity.ShowToastReal("登录失败");
                AppActivity.login();
        }
    }
}
