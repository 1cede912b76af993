// Stand-in for the game-center sign-in SDK's login listener (com.xiaomi.gamecenter.sdk), which is
// not rebuilt here.
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
