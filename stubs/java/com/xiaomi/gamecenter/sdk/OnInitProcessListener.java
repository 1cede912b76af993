// Stand-in for the game-center sign-in SDK's init listener (com.xiaomi.gamecenter.sdk), which is
// not rebuilt here.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> list, int code);

    void onMiSplashEnd();
}
