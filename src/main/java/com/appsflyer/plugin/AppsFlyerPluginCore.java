/*
 * Process-wide singleton holding the flag that MainActivity sets once the game reports it is up.
 */
package com.appsflyer.plugin;

public class AppsFlyerPluginCore {
    private static final AppsFlyerPluginCore instance = new AppsFlyerPluginCore();
    public boolean gameInitSuccess;

    public static AppsFlyerPluginCore getInstance() {
        return instance;
    }
}
