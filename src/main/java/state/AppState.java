/*
 * Process-wide singleton that owns the one PurchaseStore; its records list starts out null.
 */
package state;

import model.PurchaseStore;

public class AppState {
    private static final AppState instance = new AppState();
    public final PurchaseStore purchaseStore = new PurchaseStore();

    public static AppState getInstance() {
        return instance;
    }
}
