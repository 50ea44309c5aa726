package app.core;

/** ApiSigner under the name that the login and feedback callers use. */
public final class RequestSigner extends ApiSigner {
    public static final RequestSigner INSTANCE = new RequestSigner();
}
