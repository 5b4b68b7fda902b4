/*
 * Connects to the game server and relays its traffic through the event bus. connect reads a
 * comma-separated URL list from manifest meta-data and hands it to HostSelector. The winning
 * connection is stored and rewired to this client's listener, and SOCKET_EVENT is posted. Each
 * incoming text frame is parsed as a SocketMessage and posted under SOCKET_MESSAGE. A close or
 * failure drops the stored connection, so send returns false until a later connect succeeds.
 */
package com.appsflyer.socket;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appsflyer.GameSdk;
import com.appsflyer.LogTools;

import events.EventBus;
import events.EventKey;
import net.SocketMessage;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import probing.Connection;
import probing.HostSelector;
import util.AppUtils;

/** The socket client: connects to the game server, sends requests and posts what comes back. */
public class SocketClient {
    /** Manifest meta-data with the game server URLs, comma separated. */
    static final String SERVERS_SETTING = "game_servers";
    private static final String TAG = "SocketClient";
    private static final SocketClient instance = new SocketClient();
    private Connection connection;

    public static SocketClient getInstance() {
        return instance;
    }

    public void connect(Context context) {
        String servers = AppUtils.getMetaDataString(context, SERVERS_SETTING);
        if (TextUtils.isEmpty(servers)) {
            LogTools.d(TAG, "no game servers set");
            return;
        }
        HostSelector.getInstance().start(servers.split(","), new HostSelector.Listener() {
            @Override
            public void onSuccess(Connection winner, Response response) {
                connection = winner;
                // Moves the winner's later messages, closes and failures to messageListener.
                winner.setListener(messageListener);
                LogTools.d(TAG, "connected to " + winner.request().url());
                EventBus.getInstance().post(EventKey.SOCKET_EVENT, SocketEvent.Type.UO);
            }

            @Override
            public void onFailure() {
                LogTools.d(TAG, "no game server answered");
            }
        });
    }

    private final WebSocketListener messageListener = new WebSocketListener() {
        @Override
        public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
            // Runs on the main looper, where Connection posts it; malformed JSON makes Gson throw
            // here.
            SocketMessage message = GameSdk.getGson().fromJson(text, SocketMessage.class);
            EventBus.getInstance().post(EventKey.SOCKET_MESSAGE, message);
        }

        @Override
        public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
            connection = null;
        }

        @Override
        public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, Response response) {
            connection = null;
        }
    };

    /** Sends the request as JSON; false when not connected. */
    public boolean send(Object request) {
        // Reads the field once, so a close that clears it on another thread cannot null it between
        // the check and the send.
        Connection current = connection;
        return current != null && current.getState() == Connection.State.OPEN
                && current.send(GameSdk.getGson().toJson(request));
    }
}
