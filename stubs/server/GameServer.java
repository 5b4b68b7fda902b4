package server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the game server: a plain websocket server on this machine. It keeps what the
 * app sends, and sends the app messages of the form {type, body}.
 */
public class GameServer {
    private final MockWebServer server = new MockWebServer();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    public void start(int port) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                        sockets.add(webSocket);
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        received.add(text);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        sockets.remove(webSocket);
                        webSocket.close(code, reason);
                    }
                });
            }
        });
        server.start(port);
    }

    public int getPort() {
        return server.getPort();
    }

    public int getRequestCount() {
        return server.getRequestCount();
    }

    /** Sends a message to every connected app. */
    public void send(String type, String body) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("body", body);
        for (WebSocket socket : sockets) {
            socket.send(message.toString());
        }
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
