/*
 * Request body reporting one purchase, with order, package, product and purchase token nested
 * under data.
 */
package request;

public class PurchaseReport {
    public Data data = new Data();

    public static class Data {
        public String orderId;
        public String packageName;
        public String productId;
        public String purchaseToken;
    }
}
