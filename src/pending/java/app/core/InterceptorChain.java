/*
 * Runs a call through its interceptors in order: each proceed builds a chain for index plus one
 * and hands it to the interceptor at index, which continues the call by calling proceed on that
 * new chain. Once a codec is set, the calls counter makes each network step proceed exactly once,
 * and every step must return a non-null response with a body.
 */
package app.core;

import java.io.IOException;
import java.util.List;

/**
 * The position of a call in its list of interceptors. proceed hands the request to the
 * interceptor at index, with a chain for the ones after it. Once a connection step has set the
 * codec, each later step must call proceed exactly once.
 */
public final class InterceptorChain {
    public final List<HttpInterceptor> interceptors;
    public final ConnectionFinder connectionFinder;
    public final HttpCodec codec;
    public final Connection connection;
    public final int index;
    public final Request request;
    public final int connectTimeout;
    public final int readTimeout;
    public final int writeTimeout;
    /**
     * Counts proceed calls made on this chain; it is checked both here and by the chain one step
     * earlier after its interceptor returns.
     */
    public int calls;

    public InterceptorChain(List<HttpInterceptor> interceptors, ConnectionFinder connectionFinder, HttpCodec codec,
            Connection connection, int index, Request request, int connectTimeout, int readTimeout, int writeTimeout) {
        this.interceptors = interceptors;
        this.connectionFinder = connectionFinder;
        this.codec = codec;
        this.connection = connection;
        this.index = index;
        this.request = request;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
    }

    public final HttpResponse proceed(Request request) throws IOException {
        return proceedWithCodec(request, this.connectionFinder, this.codec, this.connection);
    }

    public final HttpResponse proceedWithCodec(Request request, ConnectionFinder connectionFinder, HttpCodec codec, Connection connection) throws IOException {
        // Running past the end is an error, so the last interceptor must return a response instead
        // of calling proceed.
        if (this.index >= this.interceptors.size()) {
            throw new AssertionError();
        }
        this.calls++;
        // With a codec set, a second proceed on the same chain fails; the message names the step
        // before index, which is the one holding this chain.
        if (this.codec != null && this.calls > 1) {
            throw new IllegalStateException("network interceptor " + this.interceptors.get(this.index - 1) + " must call proceed() exactly once");
        }
        InterceptorChain next = new InterceptorChain(this.interceptors, connectionFinder, codec, connection, this.index + 1,
                request, this.connectTimeout, this.readTimeout, this.writeTimeout);
        HttpInterceptor interceptor = this.interceptors.get(this.index);
        HttpResponse response = interceptor.intercept(next);
        // After the step returns, its chain must show exactly one call; the last interceptor is
        // exempt, since it has no step after it.
        if (codec != null && this.index + 1 < this.interceptors.size() && next.calls != 1) {
            throw new IllegalStateException("network interceptor " + interceptor + " must call proceed() exactly once");
        }
        if (response == null) {
            throw new NullPointerException("interceptor " + interceptor + " returned null");
        }
        if (response.body == null) {
            throw new IllegalStateException("interceptor " + interceptor + " returned a response with no body");
        }
        return response;
    }
}
