/*
 * Request body naming the order to consume; it serializes as {"data":{"orderId":...}}.
 */
package request;

public class ConsumeRequest {
    public Data data = new Data();

    public static class Data {
        public String orderId;
    }
}
