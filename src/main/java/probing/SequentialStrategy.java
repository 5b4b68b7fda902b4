/*
 * Launches probes one at a time in score order, each after a growing delay on the main thread, and
 * takes the first connection that opens as the winner, canceling the rest and recording a weight
 * from the winner's launch position.
 */
package probing;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import decoder.StringDecoder;

public class SequentialStrategy extends ProbeStrategy{

    @Override
    String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Bound to the main looper, so every delayed launch runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int nextProbeIndex = 0;

    SequentialStrategy(HostSelector owner) {
        super(owner);
    }

    WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (connected) return;

            connected = true; // like in ParallelStrategy
            // Removing the pending runnable stops URLs not yet launched; those keep a null
            // connection and are skipped below.
            mHandler.removeCallbacks(mRunnable); // cancel all probes that have not been fired yet
            for (int i = 0; i < probes.length; i++) {
                Probe probe = probes[i];
                if (probe == null || probe.connection == null) continue;
                if (probe.connection == webSocket) { // the connection we've succeeded with
                    winner = probe;
                    // weight depends on the launch position
                    if (probe.attempt != 0) {
                        // A winner launched at index 2 gets 3 * 2 - 1 = 5; the first-launched
                        // winner keeps weight 0.
                        probe.historyEntry.setWeight(3 * probe.attempt - 1);
                    }
                } else {
                    probe.connection.cancel();
                    probes[i] = null;
                }
            }
            owner.saveHistory();
            owner.onProbeSuccess(SequentialStrategy.this, (Connection)webSocket, response);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            onAllProbesFinished();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            onAllProbesFinished();
        }
    };

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (nextProbeIndex > probes.length - 1) return;
            Probe probe = probes[nextProbeIndex];
            probe.attempt = nextProbeIndex;
            probe.connection = new Connection(probe.url, socketListener);
            // The last probe schedules no further launch.
            if (nextProbeIndex >= probes.length - 1) return;
            nextProbeIndex++;
            // Delays grow with the index: the probe at index 1 is launched 2000 ms after index 0,
            // index 2 another 3000 ms later.
            mHandler.postDelayed(mRunnable, (nextProbeIndex + 1) * 1000);
        }
    };

    @Override
    public void sortProbes() {
        super.sortProbes();
        mRunnable.run();
    }
}
