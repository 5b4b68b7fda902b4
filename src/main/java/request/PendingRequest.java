/*
 * Request body that carries a payload, its signature and a package name under data.
 */
package request;

public class PendingRequest {
    public Data data = new Data();

    public static class Data {
        public String payload;
        public String signature;
        public String packageName;
    }
}
