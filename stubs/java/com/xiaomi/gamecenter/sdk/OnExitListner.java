// Stand-in for the game-center sign-in SDK's exit listener (com.xiaomi.gamecenter.sdk), which is
// not rebuilt here.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
