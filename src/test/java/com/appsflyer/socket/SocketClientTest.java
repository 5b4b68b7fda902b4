/*
 * Runs the socket client against a local game server on a free port, whose URL is injected as the
 * servers meta-data through Robolectric's package manager shadow. It checks four things: send
 * refuses before a connection exists, connecting posts the connected event, a request arrives as
 * its JSON, and a server frame comes back on the bus as a SocketMessage.
 */
package com.appsflyer.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.appsflyer.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import events.EventBus;
import events.EventKey;
import net.SocketMessage;
import request.ConsumeRequest;
import server.GameServer;
import support.MainLoop;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    @Test
    public void connectsToTheSetServerSendsRequestsAndPostsWhatComesBack() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AppContext.set(context);
        GameServer server = new GameServer();
        // Port 0 lets the server pick a free port, read back later through getPort.
        server.start(0);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString(SocketClient.SERVERS_SETTING, "ws://localhost:" + server.getPort() + "/");
        List<Object> posted = new ArrayList<>();
        EventBus.getInstance().register((key, value) -> posted.add(value), EventKey.SOCKET_EVENT);
        EventBus.getInstance().register((key, value) -> posted.add(value), EventKey.SOCKET_MESSAGE);
        ConsumeRequest request = new ConsumeRequest();
        request.data.orderId = "order-1";

        // There is no connection before connect, so send returns false and nothing is sent.
        assertFalse(SocketClient.getInstance().send(request));
        SocketClient.getInstance().connect(context);
        assertTrue(MainLoop.until(() -> !posted.isEmpty()));
        assertEquals(SocketEvent.Type.UO, posted.get(0));

        // Succeeds now because the connected event is posted only after the winner has been
        // stored.
        assertTrue(SocketClient.getInstance().send(request));
        assertEquals("{\"data\":{\"orderId\":\"order-1\"}}", server.received.poll(5, TimeUnit.SECONDS));

        server.send("result", "{\"code\":200}");
        // The server frame is the second thing posted, after the connected event.
        assertTrue(MainLoop.until(() -> posted.size() == 2));
        SocketMessage message = (SocketMessage) posted.get(1);
        assertEquals("result", message.type);
        assertEquals("{\"code\":200}", message.body);
        server.shutdown();
    }
}
