// Stand-in for the Xiaomi app market client SDK (com.market.sdk.MarketManager): one manager per
// process that hands out its float-card manager.
package com.market.sdk;

public class MarketManager {

    private static MarketManager manager;

    private final FloatCardManager floatCardManager = new FloatCardManager();

    private MarketManager() {
    }

    public static synchronized MarketManager getManager() {
        if (manager == null) {
            manager = new MarketManager();
        }
        return manager;
    }

    public FloatCardManager getFloatCardManager() {
        return floatCardManager;
    }
}
