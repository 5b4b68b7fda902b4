package com.appsflyer.plugin;

/** The game's side of the plugin: takes an event by name with its value. */
public abstract class GameBridge {
    protected abstract boolean sendToGame(String name, String value);
}
