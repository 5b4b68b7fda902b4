package com.appsflyer.plugin;

/** The game's side of the plugin: takes an event by name with its value. */
public abstract class c_2 {
    protected abstract boolean k(String name, String value);
}
