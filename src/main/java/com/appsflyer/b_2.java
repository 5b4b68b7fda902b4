package com.appsflyer;

import android.content.Context;

/** Holds the application Context, set by the start. */
public class b_2 {
    private static Context context;

    public static void set(Context context) {
        b_2.context = context.getApplicationContext();
    }

    public static Context iz() {
        return context;
    }
}
