package com.appsflyer.socket;

/** The socket client's events. */
public class b_2 {
    public enum a_2 {
        /** connected */
        UO
    }
}
