/*
 * Keeps one process-wide map from upId to reward video interaction listener.
 * RewardVideoAdImpl.showAd stores the caller's listener here before starting the ad activity.
 * Storing under an existing upId replaces the earlier listener, and clear drops every entry.
 */
package ad.reward.impl;

import com.miui.zeus.mimo.sdk.RewardVideoAd;

import java.util.HashMap;

public class RewardVideoCache {
    private static RewardVideoCache instance;
    private HashMap<String, RewardVideoAd.RewardVideoInteractionListener> listenerMap;

    private RewardVideoCache() {
        this.listenerMap = new HashMap<>();
    }

    /**
     * Created on the first call.
     */
    public static RewardVideoCache getInstance() {
        if (instance == null) {
            synchronized (RewardVideoCache.class) {
                instance = new RewardVideoCache();
            }
        }
        return instance;
    }

    public final RewardVideoAd.RewardVideoInteractionListener getListener(String upId) {
        return this.listenerMap.get(upId);
    }

    public final void putListener(String upId, RewardVideoAd.RewardVideoInteractionListener rewardVideoInteractionListener) {
        this.listenerMap.put(upId, rewardVideoInteractionListener);
    }

    public final void clear() {
        this.listenerMap.clear();
    }
}
