/*
 * Creates a ContentResolverLoader and passes the factory itself, so the loader can read the
 * resolver, cache flag and variant from these public fields.
 */
package app.core;

import android.content.ContentResolver;

public final class ContentResolverLoaderFactory implements MediaSourceFactory {
    public final boolean cacheEnabled;
    public final int variant;
    public final ContentResolver resolver;

    public  ContentResolverLoaderFactory(ContentResolver resolver, boolean cacheEnabled, int variant) {
        this.variant = variant;

        this.resolver = resolver;
        this.cacheEnabled = cacheEnabled;
    }

    @Override
    public ResourceDecoder2 build(CallDispatcher callDispatcher) {
        // The dispatcher is ignored, and every variant, known or not, yields the same loader type.
        switch (this.variant) {
            case 0:
                return new ContentResolverLoader(this);
            case 1:
                return new ContentResolverLoader(this);
            default:
                return new ContentResolverLoader(this);
        }
    }
}
