package store;

/** What the store tells its listener. */
public interface SocketListener {
    void onMessage(String purchaseData);

    void onStatusChanged(int status);

    void onPendingRequest(String payload, String signature);

    void onItemDetailsUpdated();
}
