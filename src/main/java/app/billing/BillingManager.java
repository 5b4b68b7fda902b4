/*
 * Keeps store purchases in step with a server over a socket and pushes product and ownership data
 * to a plugin dispatcher. After bindActivity registers it, onEvent routes socket messages, socket
 * events and owned-item syncs to their handlers, while store callbacks arrive through onMessage
 * and onPendingRequest. Pending requests live in a map keyed by a payload field. They are sent at
 * once, resent on each product sync, dropped when the server answers 200 or -1, written to a file
 * on pause and read back on resume. Unexpired subscriptions sit in a list that clearExpired prunes
 * against server time, and consumed in-app order ids persist in a separate file.
 */
package app.billing;

import store.BillingHelper;
import store.SocketListener;

import model.ProductCache;
import model.ProductCache.ProductItem;
import model.ProductCache.ProductList;
import model.PurchaseStore.PurchaseRecord;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.BillingIapUnconsumedItem;
import com.appsflyer.BillingItemDetails;
import com.appsflyer.BillingSubscriptionItem;
import com.appsflyer.GameSdk;
import com.appsflyer.LogTools;
import com.appsflyer.events.Events;

import decoder.StringDecoder;
import state.AppState;
import state.SessionManager;
import state.UserSession;
import net.SocketMessage;
import request.ConsumeRequest;
import request.PendingRequest;
import request.PurchaseReport;
import com.google.gson.reflect.TypeToken;
import util.AppUtils;
import events.EventBus;
import events.EventKey;
import events.Subscriber;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the store helper's listener and as an event bus subscriber, and all its state is
 * held in instance fields of the single object from getInstance.
 */
public class BillingManager implements SocketListener, Subscriber {
    private static BillingManager instance;
    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Set from the session in syncProducts and null until then, so onItemDetailsUpdated does
     * nothing before the first sync.
     */
    public ProductCache.ProductList skuDetails;
    /**
     * Requests awaiting a server answer, keyed by a field read from each payload; a later request
     * with the same key replaces the earlier one.
     */
    private Map<String, PendingRequest> pendingRequests = new HashMap<>();
    /**
     * Subscription records that had not expired when tracked; clearExpired removes them once
     * server time passes their expiry.
     */
    private final List<PurchaseRecord> expiringPurchases = new LinkedList<>();

    /**
     * Creates the instance lazily on the first call, and later calls return the same object.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * Must run before socket or sync events can reach this object, since onEvent only receives the
     * three keys registered here.
     */
    public void bindActivity(Activity activity) {
        BillingHelper.bindListener(activity, this);
        EventBus.getInstance().register(this, EventKey.SOCKET_MESSAGE);
        EventBus.getInstance().register(this, EventKey.SOCKET_EVENT);
        EventBus.getInstance().register(this, EventKey.SYNC_OWNED);
    }

    // expireSec is in seconds; only purchases that have not expired yet are tracked
    private void trackExpiring(PurchaseRecord purchaseRecord) {
        // The L suffix makes the multiply run in long arithmetic, so 1,700,000,000 s becomes
        // 1,700,000,000,000 ms without int overflow; a record expiring exactly at server time
        // still counts as live.
        if (purchaseRecord.expireSec * 1000L >= TimeSync.getInstance().getServerTimeMillis()) {
            // Removing before adding keeps at most one equal entry and moves it to the end, so
            // repeated syncs don't pile up duplicates.
            this.expiringPurchases.remove(purchaseRecord);
            this.expiringPurchases.add(purchaseRecord);
            LogTools.d(TAG, StringDecoder.decode(new byte[]{}, "") + purchaseRecord.id);
            return;
        }
        LogTools.d(TAG, StringDecoder.decode(new byte[]{}, "") + purchaseRecord.id);
    }

    @Override
    public void onMessage(String purchaseData) {
        // Reports the purchase unless a matching stored record is still unexpired. For example, an
        // empty store, an unknown id, or a record whose expiry in ms is before server time all
        // lead to reportPurchase, while a live match is only re-tracked.
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            // getString throws when the id field is missing, which skips all handling through the
            // catch below.
            String purchaseId = purchase.getString(StringDecoder.decode(new byte[]{72, 22, 88, 81, 19, 7, 76, 45, 83}, ""));
            List<PurchaseRecord> list = AppState.getInstance().purchaseStore.records;
            if (list == null || list.size() == 0) {
                reportPurchase(purchase);
            } else {
                PurchaseRecord purchaseRecord = findItemById(purchaseId);
                if (purchaseRecord == null) {
                    reportPurchase(purchase);
                } else if (purchaseRecord.expireSec * 1000L < TimeSync.getInstance().getServerTimeMillis()) {
                    reportPurchase(purchase);
                } else {
                    trackExpiring(purchaseRecord);
                }
            }
            LogTools.d(TAG, StringDecoder.decode(new byte[]{}, "") + (list == null || list.size() == 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onPendingRequest(String payload, String signature) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Delegating here means the request is both sent now and kept for later retry.
        queueRequest(payload, signature);
    }

    @Override
    public void onItemDetailsUpdated() {
        // Builds one details list for in-app items and one for subscriptions, keeping only items
        // whose store price is non-empty. Each list goes to the dispatcher. A null item list skips
        // its dispatcher call, while a list with no priced items is sent empty.
        ProductCache.ProductList productList = this.skuDetails;
        if (productList != null) {
            List<BillingItemDetails> list;
            if (productList.iapItems != null) {
                list = new LinkedList<>();
                for (ProductItem productItem : productList.iapItems) {
                    String price = BillingHelper.getPrice(productItem.sku);
                    if (!TextUtils.isEmpty(price)) {
                        BillingItemDetails billingItemDetails = new BillingItemDetails();
                        billingItemDetails.id = productItem.sku;
                        billingItemDetails.price = price;
                        billingItemDetails.originalPrice = BillingHelper.getOriginalPrice(productItem.sku);
                        billingItemDetails.type = StringDecoder.decode(new byte[]{}, "");
                        list.add(billingItemDetails);
                    }
                }
                com.appsflyer.plugin.PluginDispatcher.getInstance().onBillingIapItemDetails(list);
            }
            if (productList.subscriptionItems != null) {
                list = new LinkedList<>();
                for (ProductItem productItem : productList.subscriptionItems) {
                    String price = BillingHelper.getPrice(productItem.sku);
                    if (!TextUtils.isEmpty(price)) {
                        BillingItemDetails billingItemDetails = new BillingItemDetails();
                        billingItemDetails.id = productItem.sku;
                        billingItemDetails.price = price;
                        billingItemDetails.originalPrice = BillingHelper.getOriginalPrice(productItem.sku);
                        billingItemDetails.type = StringDecoder.decode(new byte[]{}, "");
                        list.add(billingItemDetails);
                    }
                }
                com.appsflyer.plugin.PluginDispatcher.getInstance().onBillingSubscribeItemDetails(list);
            }
        }
    }

    private void handleSocketEvent(com.appsflyer.socket.SocketEvent.Type socketEvent) {
        // Only the UO event triggers a product sync; every other event type is ignored.
        switch (socketEvent) {
            case UO:
                syncProducts();
                break;
            default:
                break;
        }
    }

    private void syncProducts() {
        // Reloads the product list from the session, passes its SKU arrays and the user id to the
        // store helper, then refreshes and resends pending requests.
        this.skuDetails = SessionManager.getInstance().getData().productCache.productList;
        ProductList productList = this.skuDetails;
        String[] iapSkus = null;
        String[] subscriptionIds = null;
        String[] subscriptionSkus;
        if (productList != null) {
            List<ProductItem> list = productList.subscriptionItems;
            if (list != null) {
                // Arrays are sized from the lists, so an empty list gives an empty array while a
                // null list passes null to setSkuLists.
                subscriptionIds = new String[list.size()];
                for (int i = 0; i < this.skuDetails.subscriptionItems.size(); i++) {
                    subscriptionIds[i] = this.skuDetails.subscriptionItems.get(i).sku;
                }
                subscriptionSkus = subscriptionIds;
            } else {
                subscriptionSkus = null;
            }
            list = this.skuDetails.iapItems;
            if (list != null) {
                iapSkus = new String[list.size()];
                for (int i = 0; i < this.skuDetails.iapItems.size(); i++) {
                    iapSkus[i] = this.skuDetails.iapItems.get(i).sku;
                }
            }
            // The user id and SKU lists are set only when a product list exists.
            BillingHelper.setUserId(UserSession.getInstance().getUser().uid);
            BillingHelper.setSkuLists(iapSkus, subscriptionSkus);
        }
        // Refresh and retryPending run even without a product list, so pending requests are resent
        // on every UO event.
        BillingHelper.refresh();
        retryPending();
    }

    private void reportPurchase(JSONObject purchase) {
        // Logs one event before sending and a second only when the socket send reports success;
        // optString turns missing fields into empty strings instead of throwing.
        Events.logUserEvent(StringDecoder.decode(new byte[]{}, ""), 1);
        PurchaseReport purchaseReport = new PurchaseReport();
        purchaseReport.data.orderId = purchase.optString(StringDecoder.decode(new byte[]{}, ""), "");
        purchaseReport.data.packageName = purchase.optString(StringDecoder.decode(new byte[]{}, ""), "");
        purchaseReport.data.productId = purchase.optString(StringDecoder.decode(new byte[]{}, ""), "");
        purchaseReport.data.purchaseToken = purchase.optString(StringDecoder.decode(new byte[]{}, ""), "");
        if (com.appsflyer.socket.SocketClient.getInstance().send(purchaseReport)) {
            Events.logUserEvent(StringDecoder.decode(new byte[]{}, ""), 1);
        }
    }

    private void queueRequest(String payload, String signature) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        Events.logUserEvent(StringDecoder.decode(new byte[]{}, ""), 1);
        // The request is stored for retry only when the payload parses and yields a non-empty key.
        // An unparseable payload is still sent once below but never retried.
        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.data.payload = payload;
        pendingRequest.data.signature = signature;
        pendingRequest.data.packageName = com.appsflyer.AppContext.get().getPackageName();
        try {
            // pending requests are keyed by a value read from the payload, so they can be retried later
            String requestKey = new JSONObject(pendingRequest.data.payload).optString(StringDecoder.decode(new byte[]{}, ""), "");
            if (!TextUtils.isEmpty(requestKey)) {
                this.pendingRequests.put(requestKey, pendingRequest);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (com.appsflyer.socket.SocketClient.getInstance().send(pendingRequest)) {
            Events.logUserEvent(StringDecoder.decode(new byte[]{}, ""), 1);
        }
    }

    /**
     * Linear scan that returns the first record with an equal id, or null for a null or empty
     * store; TextUtils.equals treats two nulls as equal.
     */
    PurchaseRecord findItemById(String id) {
        List<PurchaseRecord> list = AppState.getInstance().purchaseStore.records;
        if (!(list == null || list.size() == 0)) {
            for (PurchaseRecord purchaseRecord : list) {
                if (TextUtils.equals(purchaseRecord.id, id)) {
                    return purchaseRecord;
                }
            }
        }
        return null;
    }

    public void init() {
    }

    @Override
    public void onEvent(EventKey eventKey, Object event) {
        // Casts the event object according to its key, so each key's publisher must post the type
        // expected here or a ClassCastException follows.
        switch (eventKey) {
            case SOCKET_MESSAGE:
                dispatchResult((SocketMessage) event);
                break;
            case SOCKET_EVENT:
                handleSocketEvent((com.appsflyer.socket.SocketEvent.Type) event);
                break;
            case SYNC_OWNED:
                syncOwnedItems();
                break;
            default:
                break;
        }
    }

    private void syncOwnedItems() {
        // Splits stored records into subscriptions, reported with expiry in ms and tracked, and
        // in-app purchases, reported only when their order id is not in the consumed set. Example:
        // records A (subscription), B (order 1) and C (order 2) with consumed set {1, 9} report A
        // and C, then save {1}, since 9 is no longer owned. A null record list leaves the saved
        // set alone and dispatches nothing.
        List<PurchaseRecord> list = AppState.getInstance().purchaseStore.records;
        if (list != null) {
            List<BillingSubscriptionItem> subscriptionItems = new LinkedList<>();
            List<BillingIapUnconsumedItem> unconsumedItems = new LinkedList<>();
            HashSet<String> consumedOrderIds = loadConsumedSet();
            Set<String> ownedOrderIds = new HashSet<>();
            for (PurchaseRecord purchaseRecord : list) {
                if (BillingHelper.isSubscription(purchaseRecord.id)) {
                    BillingSubscriptionItem billingSubscriptionItem = new BillingSubscriptionItem();
                    billingSubscriptionItem.id = purchaseRecord.id;
                    billingSubscriptionItem.expireTime = purchaseRecord.expireSec * 1000L;
                    subscriptionItems.add(billingSubscriptionItem);
                    trackExpiring(purchaseRecord);
                } else {
                    ownedOrderIds.add(purchaseRecord.orderId);
                    if (!consumedOrderIds.contains(purchaseRecord.orderId)) {
                        BillingIapUnconsumedItem billingIapUnconsumedItem = new BillingIapUnconsumedItem();
                        billingIapUnconsumedItem.id = purchaseRecord.id;
                        billingIapUnconsumedItem.orderId = purchaseRecord.orderId;
                        unconsumedItems.add(billingIapUnconsumedItem);
                    }
                }
            }
            // drop consumed order ids that are no longer owned
            Iterator<String> it = consumedOrderIds.iterator();
            while (it.hasNext()) {
                if (!ownedOrderIds.contains(it.next())) {
                    it.remove();
                }
            }
            // Saved before dispatching, so the pruned set is what consumeBillingIapPurchase loads
            // next.
            saveConsumedSet(consumedOrderIds);
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            com.appsflyer.plugin.PluginDispatcher.getInstance().onBillingIapUnconsumedItemUpdated(unconsumedItems);
            com.appsflyer.plugin.PluginDispatcher.getInstance().onBillingSubscribeUpdated(subscriptionItems);
        }
    }

    private void dispatchResult(SocketMessage socketMessage) {
        String type = socketMessage.type;
        // Stays -1 for any type without a matching hash and string, and the second switch then
        // ignores the message.
        int i = -1;
        // string switch: match on hash code first, then confirm with equals
        switch (type.hashCode()) {
            case -2143118239:
                if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    i = 2;
                    break;
                }
                break;
            case -181021032:
                if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    i = 0;
                    break;
                }
                break;
            case 1055950126:
                if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    i = 1;
                    break;
                }
                break;
            case 2058727989:
                if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    i = 3;
                    break;
                }
                break;
            default:
                break;
        }
        switch (i) {
            case 0:
                handleStatusCheck(socketMessage);
                return;
            case 1:
                handleEventCheck(socketMessage);
                return;
            case 2:
                clearExpired(socketMessage.body);
                return;
            case 3:
                handleCodeResponse(socketMessage);
                return;
            default:
                return;
        }
    }

    private void handleStatusCheck(SocketMessage socketMessage) {
        try {
            new JSONObject(socketMessage.body).has(StringDecoder.decode(new byte[]{}, ""));
        } catch (JSONException unused) {
        }
    }

    /**
     * Logs an event only when the body holds a nested result object whose integer field equals 0;
     * malformed JSON or a non-integer field ends silently in the catch.
     */
    private void handleEventCheck(SocketMessage socketMessage) {
        try {
            JSONObject json = new JSONObject(socketMessage.body);
            if (json.has(StringDecoder.decode(new byte[]{}, ""))) {
                JSONObject result = json.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                if (result.has(StringDecoder.decode(new byte[]{}, "")) && result.getInt(StringDecoder.decode(new byte[]{}, "")) == 0) {
                    Events.logUserEvent(StringDecoder.decode(new byte[]{}, ""), 1);
                }
            }
        } catch (JSONException unused) {
        }
    }

    /**
     * A code of 200 logs success and drops the matching pending request, and -1 drops it without
     * logging. Any other code is only logged, which leaves the request in the map to be resent by
     * the next retryPending. Missing keys or bad JSON leave the map unchanged.
     */
    private void handleCodeResponse(SocketMessage socketMessage) {
        try {
            JSONObject json = new JSONObject(socketMessage.body);
            if (json.has(StringDecoder.decode(new byte[]{}, ""))) {
                JSONObject result = json.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                if (result.has(StringDecoder.decode(new byte[]{}, ""))) {
                    int code = result.getInt(StringDecoder.decode(new byte[]{}, ""));
                    if (code == 200) {
                        Events.logUserEvent(StringDecoder.decode(new byte[]{}, ""), 1);
                        String requestKey = result.optString(StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(requestKey)) {
                            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
                            this.pendingRequests.remove(requestKey);
                        }
                    } else if (code == -1) {
                        String requestKey = result.optString(StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(requestKey)) {
                            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
                            this.pendingRequests.remove(requestKey);
                        }
                    } else {
                        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
                    }
                }
            }
        } catch (JSONException unused) {
        }
    }

    private void retryPending() {
        // Each entry is removed under its map key, then queueRequest sends it again and re-stores
        // it under the key read from its payload, so a request stays pending until a 200 or -1
        // reply arrives.
        if (this.pendingRequests != null && !this.pendingRequests.isEmpty()) {
            // iterate over a copy, since queueRequest puts entries back into the map
            Iterator<Map.Entry<String, PendingRequest>> iterator = new HashMap<>(this.pendingRequests).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, PendingRequest> entry = iterator.next();
                this.pendingRequests.remove(entry.getKey());
                PendingRequest pendingRequest = entry.getValue();
                Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                queueRequest(pendingRequest.data.payload, pendingRequest.data.signature);
                // Removes the entry from the copy only; the live map was already updated above.
                iterator.remove();
            }
        }
    }

    /**
     * Restoring on resume and persisting on pause keeps the pending map on disk while the activity
     * is in the background.
     */
    public void onResume(Activity activity) {
        restorePending();
    }

    public void onPause(Activity activity) {
        persistPending();
    }

    private void restorePending() {
        // Merges the saved map into the current one, with saved entries replacing entries of the
        // same key. An empty file leaves the map as it is, and any exception is swallowed.
        try {
            String json = AppUtils.readFile(com.appsflyer.AppContext.get(), StringDecoder.decode(new byte[]{}, ""), true);
            if (!TextUtils.isEmpty(json)) {
                HashMap<String, PendingRequest> restored = GameSdk.getGson().fromJson(json, new TypeToken<HashMap<String, PendingRequest>>() {
                }.getType());
                if (restored != null && !restored.isEmpty()) {
                    this.pendingRequests.putAll(restored);
                }
            }
        } catch (Exception unused) {
        }
    }

    private void persistPending() {
        // The in-memory map is cleared only after the write call returns, so a throwing write
        // keeps the requests in memory. An empty map serializes to {} and overwrites any older
        // file.
        try {
            if (this.pendingRequests != null) {
                String json = GameSdk.getGson().toJson(this.pendingRequests);
                if (!TextUtils.isEmpty(json)) {
                    AppUtils.writeFile(com.appsflyer.AppContext.get(), StringDecoder.decode(new byte[]{}, ""), json, true);
                    this.pendingRequests.clear();
                }
            }
        } catch (Exception unused) {
        }
    }

    public boolean isBillingInitSuccess() {
        return BillingHelper.isBillingInitSuccess();
    }

    private void clearExpired(String body) {
        // Returns early when the body has the checked key. Otherwise, including when the body is
        // not valid JSON, it drops every tracked subscription whose expiry in ms is before server
        // time and refreshes the store helper only if at least one was dropped.
        boolean removed = false;
        try {
            if (new JSONObject(body).has(StringDecoder.decode(new byte[]{}, ""))) {
                return;
            }
        } catch (JSONException unused) {
        }
        Iterator<PurchaseRecord> iterator = this.expiringPurchases.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().expireSec * 1000L < TimeSync.getInstance().getServerTimeMillis()) {
                iterator.remove();
                removed = true;
            }
        }
        if (removed) {
            BillingHelper.refresh();
        }
    }

    private HashSet<String> loadConsumedSet() {
        // Falls back to a new empty set when Gson returns null or any read or parse step throws,
        // so callers never receive null.
        try {
            String json = AppUtils.readFile(com.appsflyer.AppContext.get(), StringDecoder.decode(new byte[]{}, ""), true);
            Type type = new TypeToken<Set<String>>() {
            }.getType();
            HashSet<String> consumedOrderIds = GameSdk.getGson().fromJson(json, type);
            if (consumedOrderIds == null) {
                return new HashSet<>();
            }
            return consumedOrderIds;
        } catch (Exception unused) {
            return new HashSet<>();
        }
    }

    private boolean saveConsumedSet(HashSet<String> consumedOrderIds) {
        // Reports failure as false instead of throwing; the file holds the whole set as JSON and
        // is overwritten each time.
        try {
            AppUtils.writeFile(com.appsflyer.AppContext.get(), StringDecoder.decode(new byte[]{}, ""), GameSdk.getGson().toJson(consumedOrderIds), true);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public void consumeBillingIapPurchase(String orderId) {
        // Sends a consume request only for an order id not yet recorded, and records it only when
        // the send succeeds. A failed send can be tried again, while a repeat call for a recorded
        // id sends nothing.
        HashSet<String> consumedOrderIds = loadConsumedSet();
        if (!consumedOrderIds.contains(orderId)) {
            ConsumeRequest consumeRequest = new ConsumeRequest();
            consumeRequest.data.orderId = orderId;
            if (com.appsflyer.socket.SocketClient.getInstance().send(consumeRequest)) {
                consumedOrderIds.add(orderId);
                saveConsumedSet(consumedOrderIds);
            }
        }
    }
}
