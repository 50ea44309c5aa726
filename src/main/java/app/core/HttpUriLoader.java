/*
 * Adapts http and https Uri models for an inner loader by wrapping the Uri's string in a GlideUrl
 * and passing width, height and options through unchanged.
 */
package app.core;

import android.net.Uri;

import java.util.Collections;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 把 http/https 的 Uri 转成 GlideUrl 交给内部加载器处理.
 */
public final class HttpUriLoader implements ResourceDecoder2 {

    public static final Set<String> schemes =
            Collections.unmodifiableSet(
                    new HashSet<>(Arrays.asList(new String[]{"http", "https"})));

    public final ResourceDecoder2 loader;

    public HttpUriLoader(ResourceDecoder2 loader) {
        this.loader = loader;
    }

    @Override
    public final boolean canHandle(Object model) {
        // The model must be a Uri. Scheme matching is case-sensitive, so "HTTP" is rejected, and a
        // Uri with no scheme yields false.
        Uri uri = (Uri) model;
        return schemes.contains(uri.getScheme());
    }

    @Override
    public final LoadData decode(Object model, int width, int height, Options options) {
        Uri uri = (Uri) model;
        GlideUrl url = new GlideUrl(uri.toString());
        return loader.decode(url, width, height, options);
    }
}
