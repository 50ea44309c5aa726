/*
 * Map-exposing interface whose shared default header set is built once from a new builder's
 * headers.
 */
package app.core;

import java.util.Map;

public interface CacheProvider {
    HeaderSet defaultStore = HeaderBuilder();

    static HeaderSet HeaderBuilder() {
        HeaderSetBuilder builder = new HeaderSetBuilder();
        return new HeaderSet(builder.headers);
    }

    Map asMap();
}
