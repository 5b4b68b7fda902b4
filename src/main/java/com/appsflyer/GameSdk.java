/*
 * Holds one shared Gson instance, which the socket client and the plugin dispatcher use for all
 * their JSON.
 */
package com.appsflyer;

import com.google.gson.Gson;

public class GameSdk {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
