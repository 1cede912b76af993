// Stand-in for the Xiaomi app market client SDK's float-card manager (com.market.sdk.FloatCardManager).
// The app only holds one (FloatCardHelper) and calls none of its members.
package com.market.sdk;

public class FloatCardManager {

    FloatCardManager() {
    }
}
