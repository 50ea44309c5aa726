/*
 * Copies a RequestBuilder's URL, method, headers, body and tags into a request; toString shows
 * only method, URL and tags.
 */
package app.core;

import app.core.Hg;

import java.util.Collections;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {

    public final String method;
    public final HeaderList headers;

    public final RequestPayload body;

    public final RequestUrl url;

    public volatile CachePolicy cacheControl;

    public final Map tags;

    public Request(RequestBuilder builder) {
        this.url = (RequestUrl) builder.url;
        this.method = (String) builder.method;
        Hg headerSource = (Hg) builder.headers;
        // Throws NullPointerException when the builder has no headers.
        headerSource.getClass();
        this.headers = new HeaderList(headerSource);
        this.body = (RequestPayload) builder.body;

        Map requestTags = (Map) builder.tags;

        byte[] emptyBytes = HeaderChars.EMPTY_BYTES;
        // Empty tags share Collections.EMPTY_MAP; otherwise tags are copied into an
        // insertion-ordered map wrapped read-only, so later builder changes do not reach the
        // request.
        this.tags = requestTags.isEmpty() ? Collections.EMPTY_MAP : Collections.unmodifiableMap(new LinkedHashMap<>(requestTags));

    }

    public final String toString() {
        return "Request{method=" + this.method + ", url=" + this.url + ", tags=" + this.tags + '}';
    }
}
