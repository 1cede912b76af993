/*
 * Exit listener that kills the app's own process when the SDK reports code 10001; any other code
 * leaves the process running.
 */
package org.cocos2dx.javascript;

import android.os.Process;

import com.xiaomi.gamecenter.sdk.OnExitListner;

final class ExitCallback implements OnExitListner {
    ExitCallback() {
    }

    @Override
    public final void onExit(int code) {
        if (code == 10001) {
            Process.killProcess(Process.myPid());
        }
    }
}
