package app.core;

/**
 * The per-account login store ({@link AccountStore}) under the name the backup code uses.
 */
public abstract class UserStore extends AccountStore {
    private UserStore() {
    }
}
