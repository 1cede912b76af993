package app.sdk.network;

/**
 * The network policy's bits: which connection types a download may use.
 */
public final class NetworkPolicy {
    private NetworkPolicy() {
    }

    public static boolean allowWifi(int policy) {
        return (policy & 1) != 0;
    }

    public static boolean allowMn2g(int policy) {
        return (policy & 2) != 0;
    }

    public static boolean allowMn3g(int policy) {
        return (policy & 4) != 0;
    }

    public static boolean allowMn4g(int policy) {
        return (policy & 8) != 0;
    }
}
