package app.core;

/**
 * The result of a cookie login (DispatchTask's loginWithCookies, shown by WorkerTask kind 10 on
 * the profile page): a SuccessResult with the logged-in mid, or one of the AuthStatus failures.
 */
public abstract class AuthResult {
}
