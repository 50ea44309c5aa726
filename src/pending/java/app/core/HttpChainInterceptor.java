/*
 * Interceptor step in a request chain. Kind 0 fills in missing request headers, proceeds, and
 * inflates a gzip reply it asked for itself. Any other kind finds a healthy connection, creates a
 * codec for it and proceeds with that codec. Both read the request, timeouts and connectionFinder
 * from the chain and return its result, rebuilt in the gzip case. Headers the caller already set
 * are kept, except Content-Length and Transfer-Encoding, which are always recomputed when there is
 * a body.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Runs one of two steps picked by kind: 0 treats target as a MediaHelper and fills in request
 * headers; any other value treats target as an HttpClientBuilder and opens the connection. The target
 * cast is only checked when intercept runs.
 */
public final class HttpChainInterceptor implements HttpInterceptor {
    public final int kind;
    public final Object target;

    public HttpChainInterceptor(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final HttpResponse intercept(InterceptorChain chain) throws IOException {
        switch (kind) {
            case 0: return intercept0((MediaHelper) target, chain);
            default: return intercept1((HttpClientBuilder) target, chain);
        }
    }

    private static HttpResponse intercept0(MediaHelper cookieJar, InterceptorChain chain) throws IOException {
        boolean gzipping = false;
        Request request = chain.request;
        RequestUrl url = request.url;
        HeaderList headers = request.headers;
        // Changes go to a builder copied from the request, and the untouched original is put back
        // on the response at the end.
        RequestBuilder newRequestBuilder = new RequestBuilder(request);
        FileRequestBody fileRequestBody = request.body;
        if (fileRequestBody != null) {
            long gotContentLength = fileRequestBody.contentLength();
            // A known length such as 512 sets Content-Length: 512 and drops Transfer-Encoding,
            // while -1 switches to chunked and drops Content-Length, so the two headers never go
            // out together.
            if (gotContentLength != -1) {
                ((HeaderListBuilder) newRequestBuilder.headers).set("Content-Length", Long.toString(gotContentLength));
                newRequestBuilder.removeHeader("Transfer-Encoding");
            } else {
                ((HeaderListBuilder) newRequestBuilder.headers).set("Transfer-Encoding", "chunked");
                newRequestBuilder.removeHeader("Content-Length");
            }
        }
        String s = headers.get("Host");
        if (s == null) {
            ((HeaderListBuilder) newRequestBuilder.headers).set("Host", HeaderChars.hostHeader(url, false));
        }
        String s1 = headers.get("Connection");
        if (s1 == null) {
            ((HeaderListBuilder) newRequestBuilder.headers).set("Connection", "Keep-Alive");
        }
        // gzip is added only when the caller set neither Accept-Encoding nor Range, and gzipping
        // records that, so only replies to encoding this step requested get inflated.
        if (headers.get("Accept-Encoding") == null && headers.get("Range") == null) {
            gzipping = true;
            ((HeaderListBuilder) newRequestBuilder.headers).set("Accept-Encoding", "gzip");
        }
        List cookies = Collections.EMPTY_LIST;
        if (!cookies.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, size = cookies.size(); i < size; i++) {
                if (i > 0) {
                    sb.append("; ");
                }
                CookieEntry cookie = (CookieEntry) cookies.get(i);
                sb.append(cookie.name).append('=').append(cookie.value);
            }
            ((HeaderListBuilder) newRequestBuilder.headers).set("Cookie", sb.toString());
        }
        if (headers.get("User-Agent") == null) {
            ((HeaderListBuilder) newRequestBuilder.headers).set("User-Agent", "okhttp/3.12.13");
        }
        HttpResponse gottenResponse = chain.proceed(newRequestBuilder.build());
        HeaderList responseHeaders = gottenResponse.headers;
        // Response headers are handed, with the request's url, to HttpHeaderUtils.receiveHeaders
        // along with the MediaHelper target before the response is rebuilt.
        HttpHeaderUtils.receiveHeaders(cookieJar, url, responseHeaders);
        ResponseBuilder responseBuilder = new ResponseBuilder(gottenResponse);
        // The rebuilt response reports the caller's original request, not the copy with the added
        // headers.
        responseBuilder.request = request;
        // Inflation happens only if gzip was added here, the server answered with gzip and the
        // response has a body; Content-Encoding and Content-Length are then stripped, and the new
        // body is given length -1.
        if (gzipping
                && "gzip".equalsIgnoreCase(gottenResponse.header("Content-Encoding"))
                && HttpHeaderUtils.hasBody(gottenResponse)) {
            ByteSource bodySource = gottenResponse.body.source();
            InflatingSource gzippingSource = new InflatingSource(bodySource);
            HeaderListBuilder strippedHeaders = responseHeaders.newBuilder();
            strippedHeaders.removeAll("Content-Encoding");
            strippedHeaders.removeAll("Content-Length");
            ArrayList namesAndValues = strippedHeaders.namesAndValues;
            // The stripped header pairs are copied into a fresh HeaderListBuilder, which replaces
            // the response builder's headers.
            String[] copied = (String[]) namesAndValues.toArray(new String[namesAndValues.size()]);
            HeaderListBuilder copiedHeaders = new HeaderListBuilder(1);
            Collections.addAll(copiedHeaders.namesAndValues, copied);
            responseBuilder.headers = copiedHeaders;
            gottenResponse.header("Content-Type");
            Logger logger = SourceUtils.logger;
            BufferedInput source = new BufferedInput(gzippingSource);
            SourceHolder realResponseBody = new SourceHolder(-1L, source);
            responseBuilder.body = realResponseBody;
        }
        return responseBuilder.build();
    }

    private static HttpResponse intercept1(HttpClientBuilder client, InterceptorChain chain) throws IOException {
        Request request = chain.request;
        ConnectionFinder realInterceptorChain = chain.connectionFinder;
        // Any method other than GET asks for extensive health checks on the connection.
        boolean doExtensiveHealthChecks = !request.method.equals("GET");
        int connectTimeout = chain.connectTimeout;
        int readTimeout = chain.readTimeout;
        int writeTimeout = chain.writeTimeout;
        boolean retryOnFailure = client.retryOnConnectionFailure;
        HttpCodec codec;
        try {
            codec = realInterceptorChain.findHealthyConnection(connectTimeout, readTimeout, writeTimeout, retryOnFailure, doExtensiveHealthChecks).newCodec(client, chain, realInterceptorChain);
            // The codec is published on the finder while holding the lock of the finder's pool.
            synchronized (realInterceptorChain.pool) {
                realInterceptorChain.codec = codec;
            }
        } catch (IOException e) {
            // IOException from finding the connection or creating the codec is rethrown wrapped in
            // IoWrapperException; exceptions from proceedWithCodec pass through unwrapped.
            throw new IoWrapperException(e);
        }
        return chain.proceedWithCodec(request, realInterceptorChain, codec, realInterceptorChain.getConnection());
    }
}
