package com.appsflyer.socket;

/** The socket client's events. */
public class SocketEvent {
    public enum Type {
        /** connected */
        UO
    }
}
