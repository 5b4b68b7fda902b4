/*
 * Logs a named user event with its integer value at info level under the tag Events.
 */
package com.appsflyer.events;

import android.util.Log;

public class Events {
    public static void logUserEvent(String name, int value) {
        Log.i("Events", name + "=" + value);
    }
}
