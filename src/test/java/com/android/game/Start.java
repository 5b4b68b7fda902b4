/*
 * Drives one end-to-end run. It starts a local game server on the port of the first configured URL
 * and registers bus subscribers that print the connect and message events. It then sets the
 * activity up, waits for the connect event and reports anything the main loop caught. Last, it
 * sends a consume request and a server notice before tearing everything down. Each step prints
 * instead of asserting, so the run is read by eye.
 */
package com.android.game;

import android.view.ViewGroup;

import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.billing.BillingManager;
import events.EventBus;
import events.EventKey;
import net.SocketMessage;
import server.GameServer;
import support.MainLoop;
import util.AppUtils;

/** The start: runs MainActivity under Robolectric against the game server stand-in and prints what happened. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        String servers = AppUtils.getMetaDataString(controller.get(), "game_servers");
        GameServer server = new GameServer();
        server.start(URI.create(servers.split(",")[0]).getPort());
        say("game server stand-in listening at " + servers);

        AtomicBoolean connected = new AtomicBoolean();
        EventBus.getInstance().register((key, value) -> {
            connected.set(true);
            say("app posted " + key + " " + value);
        }, EventKey.SOCKET_EVENT);
        EventBus.getInstance().register((key, value) -> say("app posted " + key + " type=" + ((SocketMessage) value).type
                + " body=" + ((SocketMessage) value).body), EventKey.SOCKET_MESSAGE);

        MainLoop.run(controller::setup);
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        say("launch mask shown: " + (content.getChildCount() > 0));

        // Waits for the SOCKET_EVENT subscriber, which sets connected when the winning connection
        // is posted.
        MainLoop.until(connected::get);
        for (Throwable t : MainLoop.thrown) {
            say("the app threw " + t + (t.getCause() == null ? "" : ", caused by " + t.getCause()));
        }

        // Sent only once connected; the poll then waits up to five seconds for what the server
        // received.
        BillingManager.getInstance().consumeBillingIapPurchase("order-1");
        say("game server got: " + server.received.poll(5, TimeUnit.SECONDS));

        server.send("notice", "{\"hello\":1}");
        // Waits for the launch mask to leave the content before the lifecycle is wound down.
        MainLoop.until(() -> content.getChildCount() == 0);
        say("launch mask shown: " + (content.getChildCount() > 0));
        MainLoop.run(() -> controller.pause().stop().destroy());
        server.shutdown();
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
