package com.appsflyer;

import android.content.Context;

/** Holds the application Context, set by the start. */
public class AppContext {
    private static Context context;

    public static void set(Context context) {
        AppContext.context = context.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
