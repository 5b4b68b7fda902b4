/*
 * Singleton whose server time is simply the device's wall clock in milliseconds.
 */
package app.billing;

public class TimeSync {
    private static final TimeSync instance = new TimeSync();

    public static TimeSync getInstance() {
        return instance;
    }

    public long getServerTimeMillis() {
        return System.currentTimeMillis();
    }
}
