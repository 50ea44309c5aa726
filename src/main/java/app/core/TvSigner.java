package app.core;

/** ApiSigner under the name that the TV login uses. */
public final class TvSigner extends ApiSigner {
}
