package com.appsflyer.plugin;

import com.appsflyer.GameSdk;

import java.util.List;

/** Sends billing lists to the game as JSON through the registered bridge. */
public class a_2 {
    private static final a_2 instance = new a_2();
    private c_2 bridge;

    public static a_2 mE() {
        return instance;
    }

    public void register(c_2 bridge) {
        this.bridge = bridge;
    }

    private boolean send(String name, List list) {
        return bridge != null && bridge.k(name, GameSdk.getGson().toJson(list));
    }

    public boolean onBillingIapItemDetails(List list) {
        return send("onBillingIapItemDetails", list);
    }

    public boolean onBillingSubscribeItemDetails(List list) {
        return send("onBillingSubscribeItemDetails", list);
    }

    public boolean onBillingIapUnconsumedItemUpdated(List list) {
        return send("onBillingIapUnconsumedItemUpdated", list);
    }

    public boolean onBillingSubscribeUpdated(List list) {
        return send("onBillingSubscribeUpdated", list);
    }
}
