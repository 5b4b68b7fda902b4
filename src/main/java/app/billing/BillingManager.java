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

public class BillingManager implements SocketListener, Subscriber {
    private static BillingManager instance;
    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    public ProductCache.ProductList skuDetails;
    private Map<String, PendingRequest> pendingRequests = new HashMap();
    private final List<PurchaseRecord> expiringPurchases = new LinkedList();

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public void bindActivity(Activity activity) {
        BillingHelper.bindListener(activity, this);
        EventBus.getInstance().register(this, EventKey.SOCKET_MESSAGE);
        EventBus.getInstance().register(this, EventKey.SOCKET_EVENT);
        EventBus.getInstance().register(this, EventKey.SYNC_OWNED);
    }

    // expireSec is in seconds; only purchases that have not expired yet are tracked
    private void trackExpiring(PurchaseRecord purchaseRecord) {
        if (purchaseRecord.expireSec * 1000L >= TimeSync.getInstance().getServerTimeMillis()) {
            this.expiringPurchases.remove(purchaseRecord);
            this.expiringPurchases.add(purchaseRecord);
            LogTools.d(TAG, StringDecoder.decode(new byte[]{}, "") + purchaseRecord.id);
            return;
        }
        LogTools.d(TAG, StringDecoder.decode(new byte[]{}, "") + purchaseRecord.id);
    }

    @Override
    public void onMessage(String purchaseData) {
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            String string = purchase.getString(StringDecoder.decode(new byte[]{72, 22, 88, 81, 19, 7, 76, 45, 83}, ""));
            List list = AppState.getInstance().purchaseStore.records;
            if (list == null || list.size() == 0) {
                reportPurchase(purchase);
            } else {
                PurchaseRecord findItemById = findItemById(string);
                if (findItemById == null) {
                    reportPurchase(purchase);
                } else if (findItemById.expireSec * 1000L < TimeSync.getInstance().getServerTimeMillis()) {
                    reportPurchase(purchase);
                } else {
                    trackExpiring(findItemById);
                }
            }
            String tag = TAG;
            StringBuilder sb = new StringBuilder();
            sb.append(StringDecoder.decode(new byte[]{}, ""));
            boolean z = true;
            if (list != null && list.size() != 0) {
                z = false;
            }
            sb.append(z);
            LogTools.d(tag, sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(int i) {
    }

    @Override
    public void onPendingRequest(String payload, String signature) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        queueRequest(payload, signature);
    }

    @Override
    public void onItemDetailsUpdated() {
        ProductCache.ProductList productList = this.skuDetails;
        if (productList != null) {
            List list;
            if (productList.iapItems != null) {
                list = new LinkedList();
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
                list = new LinkedList();
                for (ProductItem productItem2 : productList.subscriptionItems) {
                    String price2 = BillingHelper.getPrice(productItem2.sku);
                    if (!TextUtils.isEmpty(price2)) {
                        BillingItemDetails billingItemDetails2 = new BillingItemDetails();
                        billingItemDetails2.id = productItem2.sku;
                        billingItemDetails2.price = price2;
                        billingItemDetails2.originalPrice = BillingHelper.getOriginalPrice(productItem2.sku);
                        billingItemDetails2.type = StringDecoder.decode(new byte[]{}, "");
                        list.add(billingItemDetails2);
                    }
                }
                com.appsflyer.plugin.PluginDispatcher.getInstance().onBillingSubscribeItemDetails(list);
            }
        }
    }

    private void handleSocketEvent(com.appsflyer.socket.SocketEvent.Type socketEvent) {
        switch (socketEvent) {
            case UO:
                syncProducts();
                break;
            default:
                break;
        }
    }

    private void syncProducts() {
        this.skuDetails = SessionManager.getInstance().getData().productCache.productList;
        ProductList productList = this.skuDetails;
        String[] iapSkus = null;
        String[] subscriptionIds = null;
        String[] subscriptionSkus;
        if (productList != null) {
            List list = productList.subscriptionItems;
            if (list != null) {
                subscriptionIds = new String[list.size()];
                for (int i = 0; i < this.skuDetails.subscriptionItems.size(); i++) {
                    subscriptionIds[i] = ((ProductItem) this.skuDetails.subscriptionItems.get(i)).sku;
                }
                subscriptionSkus = subscriptionIds;
            } else {
                subscriptionSkus = null;
            }
            list = this.skuDetails.iapItems;
            if (list != null) {
                iapSkus = new String[list.size()];
                for (int i2 = 0; i2 < this.skuDetails.iapItems.size(); i2++) {
                    iapSkus[i2] = ((ProductItem) this.skuDetails.iapItems.get(i2)).sku;
                }
            }
            BillingHelper.setUserId(UserSession.getInstance().getUser().uid);
            BillingHelper.setSkuLists(iapSkus, subscriptionSkus);
        }
        BillingHelper.refresh();
        retryPending();
    }

    private void reportPurchase(JSONObject purchase) {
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
    public void onEvent(EventKey eventKey, Object obj) {
        switch (eventKey) {
            case SOCKET_MESSAGE:
                dispatchResult((SocketMessage) obj);
                break;
            case SOCKET_EVENT:
                handleSocketEvent((com.appsflyer.socket.SocketEvent.Type) obj);
                break;
            case SYNC_OWNED:
                syncOwnedItems();
                break;
            default:
                break;
        }
    }

    private void syncOwnedItems() {
        List<PurchaseRecord> list = AppState.getInstance().purchaseStore.records;
        if (list != null) {
            List linkedList = new LinkedList();
            List linkedList2 = new LinkedList();
            HashSet loadConsumedSet = loadConsumedSet();
            Set hashSet = new HashSet();
            for (PurchaseRecord purchaseRecord : list) {
                if (BillingHelper.isSubscription(purchaseRecord.id)) {
                    BillingSubscriptionItem billingSubscriptionItem = new BillingSubscriptionItem();
                    billingSubscriptionItem.id = purchaseRecord.id;
                    billingSubscriptionItem.expireTime = purchaseRecord.expireSec * 1000L;
                    linkedList.add(billingSubscriptionItem);
                    trackExpiring(purchaseRecord);
                } else {
                    hashSet.add(purchaseRecord.orderId);
                    if (!loadConsumedSet.contains(purchaseRecord.orderId)) {
                        BillingIapUnconsumedItem billingIapUnconsumedItem = new BillingIapUnconsumedItem();
                        billingIapUnconsumedItem.id = purchaseRecord.id;
                        billingIapUnconsumedItem.orderId = purchaseRecord.orderId;
                        linkedList2.add(billingIapUnconsumedItem);
                    }
                }
            }
            // drop consumed order ids that are no longer owned
            Iterator it = loadConsumedSet.iterator();
            while (it.hasNext()) {
                if (!hashSet.contains(it.next())) {
                    it.remove();
                }
            }
            saveConsumedSet(loadConsumedSet);
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            com.appsflyer.plugin.PluginDispatcher.getInstance().onBillingIapUnconsumedItemUpdated(linkedList2);
            com.appsflyer.plugin.PluginDispatcher.getInstance().onBillingSubscribeUpdated(linkedList);
        }
    }

    private void dispatchResult(SocketMessage socketMessage) {
        String type = socketMessage.type;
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

    private void handleCodeResponse(SocketMessage socketMessage) {
        try {
            JSONObject json = new JSONObject(socketMessage.body);
            if (json.has(StringDecoder.decode(new byte[]{}, ""))) {
                JSONObject result = json.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                if (result.has(StringDecoder.decode(new byte[]{}, ""))) {
                    int code = result.getInt(StringDecoder.decode(new byte[]{}, ""));
                    String tag;
                    StringBuilder stringBuilder;
                    if (code == 200) {
                        Events.logUserEvent(StringDecoder.decode(new byte[]{}, ""), 1);
                        String optString = result.optString(StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(optString)) {
                            tag = TAG;
                            stringBuilder = new StringBuilder();
                            stringBuilder.append(StringDecoder.decode(new byte[]{}, ""));
                            stringBuilder.append(code);
                            Log.v(tag, stringBuilder.toString());
                            this.pendingRequests.remove(optString);
                        }
                    } else if (code == -1) {
                        String optString2 = result.optString(StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(optString2)) {
                            tag = TAG;
                            stringBuilder = new StringBuilder();
                            stringBuilder.append(StringDecoder.decode(new byte[]{}, ""));
                            stringBuilder.append(code);
                            Log.v(tag, stringBuilder.toString());
                            this.pendingRequests.remove(optString2);
                        }
                    } else {
                        tag = TAG;
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(StringDecoder.decode(new byte[]{}, ""));
                        stringBuilder.append(code);
                        Log.v(tag, stringBuilder.toString());
                    }
                }
            }
        } catch (JSONException unused) {
        }
    }

    private void retryPending() {
        Map map = this.pendingRequests;
        if (map != null && !map.isEmpty()) {
            // iterate over a copy, since queueRequest puts entries back into the map
            Iterator iterator = new HashMap(this.pendingRequests).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                this.pendingRequests.remove(entry.getKey());
                PendingRequest pendingRequest = (PendingRequest) entry.getValue();
                Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                queueRequest(pendingRequest.data.payload, pendingRequest.data.signature);
                iterator.remove();
            }
        }
    }

    public void onResume(Activity activity) {
        restorePending();
    }

    public void onPause(Activity activity) {
        persistPending();
    }

    private void restorePending() {
        try {
            String readFile = AppUtils.readFile(com.appsflyer.AppContext.get(), StringDecoder.decode(new byte[]{}, ""), true);
            if (!TextUtils.isEmpty(readFile)) {
                HashMap hashMap = (HashMap) GameSdk.getGson().fromJson(readFile, new TypeToken<HashMap<String, PendingRequest>>() {
                }.getType());
                if (hashMap != null && !hashMap.isEmpty()) {
                    this.pendingRequests.putAll(hashMap);
                }
            }
        } catch (Exception unused) {
        }
    }

    private void persistPending() {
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
        try {
            String readFile = AppUtils.readFile(com.appsflyer.AppContext.get(), StringDecoder.decode(new byte[]{}, ""), true);
            Type type = new TypeToken<Set<String>>() {
            }.getType();
            HashSet<String> hashSet = (HashSet) GameSdk.getGson().fromJson(readFile, type);
            if (hashSet == null) {
                return new HashSet();
            }
            return hashSet;
        } catch (Exception unused) {
            return new HashSet();
        }
    }

    private boolean saveConsumedSet(HashSet<String> hashSet) {
        try {
            AppUtils.writeFile(com.appsflyer.AppContext.get(), StringDecoder.decode(new byte[]{}, ""), GameSdk.getGson().toJson(hashSet), true);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public void consumeBillingIapPurchase(String orderId) {
        HashSet loadConsumedSet = loadConsumedSet();
        if (!loadConsumedSet.contains(orderId)) {
            ConsumeRequest consumeRequest = new ConsumeRequest();
            consumeRequest.data.orderId = orderId;
            if (com.appsflyer.socket.SocketClient.getInstance().send(consumeRequest)) {
                loadConsumedSet.add(orderId);
                saveConsumedSet(loadConsumedSet);
            }
        }
    }
}
