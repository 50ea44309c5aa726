package app.core;

/**
 * A set of request options on its own, to apply to a request with ImageRequest2.apply.
 */
public final class RequestOptions extends BaseRequestOptions {
}
