package probing;

import androidx.annotation.Nullable;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import decoder.StringDecoder;

public class ParallelStrategy extends ProbeStrategy {

  @Override
  String getName() {
    return StringDecoder.decode(new byte[]{}, "");
  }

  // position in time when connection succeeded
  private int orderCounter = 0;

  // counter of successful connections
  private int connectedCount;

  // Indicates if not worth to wait for all connections
  private boolean finished;

  ParallelStrategy(HostSelector owner) {
    super(owner);
  }

  WebSocketListener socketListener = new WebSocketListener() {
    @Override
    public void onOpen(WebSocket webSocket, Response response) {
      // find the probe that is successful and record the order in which it succeeded
      for (int i = 0; i < probes.length; i++) {
        Probe probe = probes[i];
        if (probe == null || probe.connection == null) { continue; }
        if (probe.connection == webSocket) {
          connectedCount++;
          // order of success
          probe.order = ++orderCounter;
          if (connected) continue;

          connected = true;
          winner = probe;

          owner.onProbeSuccess(ParallelStrategy.this, (Connection) webSocket, response);
        }
      }
      maybeFinish();
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
      maybeFinish();
      onAllProbesFinished();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
      maybeFinish();
      onAllProbesFinished();
    }
  };

  private void maybeFinish() {
    if (finished) return;

    // count connections that are still connecting
    int connectionsLeft = 0;
    for (Probe probe : probes) {
      if (probe.connection.getState() == Connection.State.CONNECTING) {
        connectionsLeft++;
      }
    }
    if (connected && connectionsLeft <= 1 || connectionsLeft == 0) {
      finished = true;
      for (Probe probe : probes) {
        // weight depends on the order of success
        if (probe.order != 0 && probe.order != probes.length) {
          probe.historyEntry.setWeight(probes.length * 2 - probe.order - connectedCount - 1);
        }
        // cancel every probe except the winner
        if (probe != winner)
          probe.connection.cancel();
      }
      owner.saveHistory();
    }
  }

  @Override
  public void sortProbes() {
    super.sortProbes();
    // open all connections at once
    for (Probe probe : probes) {
      probe.connection = new Connection(probe.url, socketListener);
    }
  }
}
