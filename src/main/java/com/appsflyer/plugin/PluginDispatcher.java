/*
 * Forwards four kinds of billing lists to the game. Each public method serializes its list with
 * the shared Gson and passes it to the one registered GameBridge, using the method's own name as
 * the event name. The result is false until register has been called; after that it is whatever
 * the bridge returns, and a later register replaces the earlier bridge.
 */
package com.appsflyer.plugin;

import com.appsflyer.GameSdk;

import java.util.List;

/** Sends billing lists to the game as JSON through the registered bridge. */
public class PluginDispatcher {
    private static final PluginDispatcher instance = new PluginDispatcher();
    private GameBridge bridge;

    public static PluginDispatcher getInstance() {
        return instance;
    }

    public void register(GameBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * With no bridge this short-circuits to false, so the list is never serialized.
     */
    private boolean send(String name, List list) {
        return bridge != null && bridge.sendToGame(name, GameSdk.getGson().toJson(list));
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
