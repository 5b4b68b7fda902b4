package store;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app store's billing client: no store is reached here. It keeps the
 * listener, the user id and the SKU lists, and answers unpaid: no prices, no purchases.
 */
public class BillingHelper {
    private static SocketListener listener;
    private static String userId;
    private static String[] iapSkus = new String[0];
    private static String[] subscriptionSkus = new String[0];
    /** Prices by SKU; the store stand-in knows none. */
    static final Map<String, String> prices = new HashMap<>();

    public static void bindListener(Activity activity, SocketListener socketListener) {
        listener = socketListener;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setSkuLists(String[] iap, String[] subscriptions) {
        iapSkus = iap == null ? new String[0] : iap;
        subscriptionSkus = subscriptions == null ? new String[0] : subscriptions;
    }

    /** Asks the store for item details; the listener hears when they are in. */
    public static void refresh() {
        if (listener != null) {
            listener.onItemDetailsUpdated();
        }
    }

    public static String getPrice(String sku) {
        return prices.get(sku);
    }

    public static String getOriginalPrice(String sku) {
        return prices.get(sku);
    }

    public static boolean isSubscription(String id) {
        return Arrays.asList(subscriptionSkus).contains(id);
    }

    public static boolean isBillingInitSuccess() {
        return listener != null;
    }
}
