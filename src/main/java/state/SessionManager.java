/*
 * Singleton whose Data holds the ProductCache. getData returns the same mutable object on every
 * call, so all callers share its product lists, which start out null.
 */
package state;

import model.ProductCache;

public class SessionManager {
    private static final SessionManager instance = new SessionManager();
    private final Data data = new Data();

    public static SessionManager getInstance() {
        return instance;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        public final ProductCache productCache = new ProductCache();
    }
}
