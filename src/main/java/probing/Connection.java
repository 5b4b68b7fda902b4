/*
 * Wraps an OkHttp websocket that starts connecting in the constructor on a client shared by all
 * instances. Every open, message, close and failure callback is re-posted to the main looper and
 * handed to the listener with this wrapper as the socket, not the raw one. State moves from
 * CONNECTING to OPEN, CLOSED or FAILED only inside those posted tasks, so a main-thread caller
 * sees the same state the listener has heard of. The listener is read when each task runs, so
 * setListener applies to every callback not yet delivered. Sending, closing and cancelling go
 * straight to the underlying socket.
 */
package probing;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A websocket that opens at once and hands each callback to its listener on the main looper,
 * with itself as the socket; its state changes there too, as its listener hears of it.
 */
public class Connection implements WebSocket {

    public enum State {CONNECTING, OPEN, CLOSED, FAILED}

    /**
     * One client for all connections shares its connection pool and threads across the probes.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final WebSocket socket;
    /**
     * Written only inside tasks posted to the main looper.
     */
    private State state = State.CONNECTING;
    private volatile WebSocketListener listener;

    public Connection(String url, WebSocketListener listener) {
        this.listener = listener;
        this.socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(@NonNull WebSocket webSocket, @NonNull Response response) {
                handler.post(() -> {
                    state = State.OPEN;
                    Connection.this.listener.onOpen(Connection.this, response);
                });
            }

            @Override
            public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
                handler.post(() -> Connection.this.listener.onMessage(Connection.this, text));
            }

            @Override
            public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
                // Echoes the peer's close code and reason, which completes the close handshake so
                // that onClosed follows.
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
                handler.post(() -> {
                    state = State.CLOSED;
                    Connection.this.listener.onClosed(Connection.this, code, reason);
                });
            }

            @Override
            public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, @Nullable Response response) {
                handler.post(() -> {
                    // FAILED can follow OPEN; the socket client treats it the same as a close.
                    state = State.FAILED;
                    Connection.this.listener.onFailure(Connection.this, t, response);
                });
            }
        });
    }

    public State getState() {
        return state;
    }

    /** Hands the later callbacks to another listener, as the socket client does with the winner. */
    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Request request() {
        return socket.request();
    }

    @Override
    public long queueSize() {
        return socket.queueSize();
    }

    @Override
    public boolean send(@NonNull String text) {
        // Ignores the state field; OkHttp itself returns false once the socket is closing or
        // closed, or its outgoing queue is full.
        return socket.send(text);
    }

    @Override
    public boolean send(@NonNull ByteString bytes) {
        return socket.send(bytes);
    }

    @Override
    public boolean close(int code, @Nullable String reason) {
        return socket.close(code, reason);
    }

    @Override
    public void cancel() {
        socket.cancel();
    }
}
