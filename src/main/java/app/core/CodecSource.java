package app.core;

import java.util.Map;

/**
 * The HTTP source the AI-dub and subtitle lookups of the player read their play-URL answers from.
 */
public final class CodecSource {

    /** GET with the site's timeout; the body, or null on a network or HTTP error. */
    public static String get(String url, Map headers) {
        return BilibiliApi.httpGet(10000, url, headers);
    }
}
