// Stand-in for the game-center sign-in SDK's app info (com.xiaomi.gamecenter.sdk.entry), which is
// not rebuilt here.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
    private String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
    }

    public String getAppId() {
        return appId;
    }
}
