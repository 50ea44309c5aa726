/*
 * Fluent builder: set caching and the interceptor, then create a media source for an item.
 */
package app.core;

public interface RequestBuilder2 {
    RequestBuilder2 setCacheable(boolean cacheable);

    RequestBuilder2 setInterceptor(SubtitleCodecFactory interceptor);

    BaseMediaSource2 create(MediaItem mediaItem);
}
