package app.core;

/**
 * The failures of a cookie login, each shown with its own message: the pasted cookie text could
 * not be read (COOKIE_MALFORMED), the site says the cookies are not logged in (COOKIE_INVALID),
 * the logged-in mid differs from the one given (MID_MISMATCH), or the check could not reach the
 * site (NETWORK_ERROR).
 */
public final class AuthStatus extends AuthResult {
    public static final AuthStatus COOKIE_MALFORMED = new AuthStatus("COOKIE_MALFORMED");
    public static final AuthStatus COOKIE_INVALID = new AuthStatus("COOKIE_INVALID");
    public static final AuthStatus MID_MISMATCH = new AuthStatus("MID_MISMATCH");
    public static final AuthStatus NETWORK_ERROR = new AuthStatus("NETWORK_ERROR");

    public final String name;

    private AuthStatus(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
