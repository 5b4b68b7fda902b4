package com.adjust.sdk;

/** Stand-in for the attribution SDK: no attribution service is reached here, so there is no ad id. */
public class Adjust {
    public static String getAdid() {
        return null;
    }
}
