/*
 * Singleton holding one mutable User whose uid starts out null; every getUser call returns that
 * same object.
 */
package state;

public class UserSession {
    private static final UserSession instance = new UserSession();
    private final User user = new User();

    public static UserSession getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public static class User {
        public String uid;
    }
}
