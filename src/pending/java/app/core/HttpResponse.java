/*
 * Immutable HTTP response whose fields are copied from a ResponseBuilder, linking to its request,
 * to the network, cache and prior responses recorded in the builder, and to an optional body that
 * close releases.
 */
package app.core;

import java.io.Closeable;

/* An HTTP response. */
public final class HttpResponse implements Closeable {

  public final HttpResponse cacheResponse;
  public final int code;
  public final Handshake handshake;
  public final SourceHolder body;
  public final HttpResponse networkResponse;

  public final String message;
  public final Request request;
  public final long sentRequestAtMillis;
  public final HeaderSet headers;
  public final Protocol protocol;
  public final HttpResponse priorResponse;
  public final long receivedResponseAtMillis;

  public HttpResponse(ResponseBuilder builder) {
    this.request = builder.request;
    this.protocol = builder.protocol;
    this.code = builder.code;
    this.message = builder.message;
    this.handshake = builder.handshake;
    Headers headers = builder.headers;
    // Fails with NullPointerException when the builder holds no headers; otherwise they are
    // wrapped in a HeaderSet.
    headers.getClass();
    this.headers = new HeaderSet(headers);
    this.body = builder.body;
    this.networkResponse = builder.networkResponse;
    this.cacheResponse = builder.cacheResponse;
    this.priorResponse = builder.priorResponse;
    this.sentRequestAtMillis = builder.sentRequestAtMillis;
    this.receivedResponseAtMillis = builder.receivedResponseAtMillis;
  }

  @Override
  public final void close() {
    SourceHolder source = this.body;
    if (source == null) {
      // A response built without a body cannot be closed; closing it throws IllegalStateException
      // rather than doing nothing.
      throw new IllegalStateException("response is not eligible for a body and must not be closed");
    } else {
      source.close();
    }
  }

  public final String header(String str) {
    // Returns null when the header is absent.
    String value = this.headers.get(str);
    if (value != null) {
      return value;
    }
    return null;
  }

  public final String toString() {
    // Reads request.url, so request must be non-null for toString to succeed.
    return "Response{protocol="
        + this.protocol
        + ", code="
        + this.code
        + ", message="
        + this.message
        + ", url="
        + this.request.url
        + "}";
  }
}
