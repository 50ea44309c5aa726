/*
 * Builds ProgressiveMediaSource instances from MediaItems. Each source combines the given Loader
 * with a ForwardingAction over the extractors, a per-item object looked up from ValueWrapper, a
 * SubtitleCodecFactory(15) policy and the value 1048576. All of these except the per-item lookup
 * are fixed in the constructor and reused for every source created.
 */
package app.core;

public final class CacheFactory implements RequestBuilder2 {
    public final Loader factory;
    public final ForwardingAction decoder;
    public final ValueWrapper parser;
    public final SubtitleCodecFactory policy;
    public final int bufferSize;

    public CacheFactory(Loader mediaFactory, DecoderRegistry extractorsFactory) {
        ForwardingAction decoderFactory = new ForwardingAction(17, extractorsFactory);
        ValueWrapper parserFactory = new ValueWrapper();
        SubtitleCodecFactory defaultPolicy = new SubtitleCodecFactory(15);
        this.factory = mediaFactory;
        this.decoder = decoderFactory;
        this.parser = parserFactory;
        this.policy = defaultPolicy;
        this.bufferSize = 1048576;
    }

    /**
     * Falls back to a new DecoderRegistry when no extractors are given.
     */
    public CacheFactory(Loader mediaFactory) {
        this(mediaFactory, new DecoderRegistry());
    }

    @Override
    public RequestBuilder2 setInterceptor(SubtitleCodecFactory loadErrorHandlingPolicy) {
        return this;
    }

    @Override
    public RequestBuilder2 setCacheable(boolean cacheable) {
        return this;
    }

    @Override
    public MediaSourceBase create(MediaItem mediaItem) {
        // getClass() throws NullPointerException when localConfiguration is null, so such items
        // fail before any source is built.
        mediaItem.localConfiguration.getClass();
        MediaPipeline drmSessionManager = this.parser.lookup(mediaItem);
        SubtitleCodecFactory policy = this.policy;
        int bufferSize = this.bufferSize;
        Loader factory = this.factory;
        ForwardingAction decoderFactory = this.decoder;
        return new ProgressiveMediaSource(mediaItem, factory, decoderFactory, drmSessionManager, policy, bufferSize);
    }
}
