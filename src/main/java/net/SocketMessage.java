/*
 * Shape of each server text frame, a type and a body string, filled in by Gson.
 */
package net;

public class SocketMessage {
    public String type;
    public String body;
}
