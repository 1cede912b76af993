/*
 * Lazily creates one shared holder of the float-card manager, using double-checked locking on a
 * volatile field so concurrent first calls still create only one instance.
 */
package app.cardcache;

import com.market.sdk.FloatCardManager;
import com.market.sdk.MarketManager;

public class FloatCardHelper {

    private FloatCardManager manager;

    private FloatCardHelper() {
        manager = MarketManager.getManager().getFloatCardManager();
    }

    private volatile static FloatCardHelper instance = null;

    public static FloatCardHelper getInstance() {

        if (instance == null) {
            synchronized (FloatCardHelper.class) {
                if (instance == null) {
                    instance = new FloatCardHelper();
                }
            }
        }

        return instance;
    }
}
