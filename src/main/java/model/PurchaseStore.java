/*
 * Holds purchase records, each with a product id, an order id and an expiry value.
 */
package model;

import java.util.List;

public class PurchaseStore {
    public List<PurchaseRecord> records;

    public static class PurchaseRecord {
        public String id;
        public String orderId;
        public long expireSec;
    }
}
