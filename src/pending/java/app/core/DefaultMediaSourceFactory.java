/*
 * Builds playable media sources from MediaItems by choosing a factory per content type, filling
 * unset live-playback fields with its own defaults and wrapping the result for clipping. A
 * RendererBuilder holds the shared state: the loader, the decoder registry, the interceptor, the
 * cacheable flag and a map of factories created lazily by content type. setInterceptor and
 * setCacheable update the holder, the registry under its lock and every factory already cached,
 * while a factory created later in create() gets the current values before it is cached, so all
 * factories stay in step.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DefaultMediaSourceFactory implements RequestBuilder2 {
    /**
     * Mirrors the last setCacheable value and starts true.
     */
    public boolean enabled;
    public final float maxSpeed;
    public final float minSpeed;
    /**
     * Shared state; its factories map is keyed by the content type from
     * inferContentTypeWithMimeType.
     */
    public final RendererBuilder holder;
    public final Loader loaderFactory;
    public final long durationUs;
    public final long startPositionUs;
    public final long targetOffsetUs;

    public DefaultMediaSourceFactory(Loader loader, DecoderRegistry decoderRegistry) {
        this.loaderFactory = loader;
        SubtitleCodecFactory interceptor = new SubtitleCodecFactory(16);
        this.holder = new RendererBuilder(decoderRegistry, interceptor);
        // A new loader invalidates every cached factory
        if (loader != (Loader) this.holder.loaderFactory) {
            this.holder.loaderFactory = loader;
            ((HashMap) this.holder.factorySuppliers).clear();
            ((HashMap) this.holder.factories).clear();
        }
        // Each default equals the sentinel that create() tests for, Long.MIN_VALUE + 1 for the
        // times and -Float.MAX_VALUE for the floats, so with these values a filled live field
        // keeps its sentinel.
        this.startPositionUs = -9223372036854775807L;
        this.durationUs = -9223372036854775807L;
        this.targetOffsetUs = -9223372036854775807L;
        this.minSpeed = -3.4028235E38f;
        this.maxSpeed = -3.4028235E38f;
        this.enabled = true;
    }

    /**
     * Uses a new DecoderRegistry.
     */
    public DefaultMediaSourceFactory(Loader loader) {
        this(loader, new DecoderRegistry());
    }

    /**
     * Builds the loader from the context as an EncodingResult.
     */
    public DefaultMediaSourceFactory(Context context, DecoderRegistry decoderRegistry) {
        this(new EncodingResult(context, new TrackOutputState2(0)), decoderRegistry);
    }

    /**
     * The content type comes from the URI and the title field, which is passed as the MIME type;
     * the factory for that type is fetched or created, the item is rebuilt only if filling its
     * live configuration changed it, and the resulting source is wrapped for clipping when an end
     * time is set.
     */
    @Override // app.core.RequestBuilder2
    public final BaseMediaSource2 create(MediaItem mediaItem) {
        MediaItem resolvedItem = mediaItem;
        String scheme = mediaItem.localConfiguration.uri.getScheme();
        if (scheme != null && scheme.equals("ssai")) {
            throw null;
        }
        if (Objects.equals(mediaItem.localConfiguration.title, "application/x-image-uri")) {
            long imageTimeMs = mediaItem.localConfiguration.timeMs;
            int sdkInt = Util.SDK_INT;
            throw null;
        }
        LocalSource mediaSource = mediaItem.localConfiguration;
        int typeFromMimeType = Util.inferContentTypeWithMimeType(mediaSource.uri, mediaSource.title);
        // A timeMs other than the sentinel sets the registry's flags to 1 under the registry's
        // lock before the factory is chosen.
        if (mediaItem.localConfiguration.timeMs != -9223372036854775807L) {
            DecoderRegistry decoderRegistry = (DecoderRegistry) this.holder.decoderRegistry;
            synchronized (decoderRegistry) {
                decoderRegistry.flags = 1;
            }
        }
        RequestBuilder2 requestBuilder2Get;
        try {
            HashMap factories = (HashMap) this.holder.factories;
            requestBuilder2Get = (RequestBuilder2) factories.get(typeFromMimeType);
            // On a cache miss the new factory gets the current interceptor and cacheable flag
            // before it is stored, so it matches the factories the setters already updated; a
            // ClassNotFoundException from getFactory surfaces as IllegalStateException.
            if (requestBuilder2Get == null) {
                requestBuilder2Get = (RequestBuilder2) this.holder.getFactory(typeFromMimeType).get();
                requestBuilder2Get.setInterceptor((SubtitleCodecFactory) this.holder.interceptor);
                requestBuilder2Get.setCacheable(this.holder.cacheable);
                factories.put(typeFromMimeType, requestBuilder2Get);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        PlaybackWindowBuilder playbackWindowBuilder = new PlaybackWindowBuilder(mediaItem.liveConfiguration);
        // Only sentinel fields are filled: timeUs from startPositionUs, speed from minSpeed,
        // volume from maxSpeed, durationUs from durationUs and offsetUs from targetOffsetUs.
        if (mediaItem.liveConfiguration.timeUs == -9223372036854775807L) {
            playbackWindowBuilder.timeUs = this.startPositionUs;
        }
        if (mediaItem.liveConfiguration.speed == -3.4028235E38f) {
            playbackWindowBuilder.speed = this.minSpeed;
        }
        if (mediaItem.liveConfiguration.volume == -3.4028235E38f) {
            playbackWindowBuilder.volume = this.maxSpeed;
        }
        if (mediaItem.liveConfiguration.durationUs == -9223372036854775807L) {
            playbackWindowBuilder.durationUs = this.durationUs;
        }
        if (mediaItem.liveConfiguration.offsetUs == -9223372036854775807L) {
            playbackWindowBuilder.offsetUs = this.targetOffsetUs;
        }
        PlaybackWindow playbackWindowBuild = new PlaybackWindow(playbackWindowBuilder);
        // A new MediaItem is built only when the filled window differs; it keeps the id (null
        // becomes an empty string), the metadata (null becomes MediaMetadata2.EMPTY), the clipping
        // and the local configuration, and takes the new window.
        if (!playbackWindowBuild.equals(mediaItem.liveConfiguration)) {
            new MediaItemBuilder();
            List list = Collections.EMPTY_LIST;
            ImmutableObjectArray emptyAttributes = ImmutableObjectArray.EMPTY;
            Sentinel2 emptyClipping = Sentinel2.EMPTY;
            DefaultLoader defaultLoader = mediaItem.mediaSource;
            Stamp stamp = new Stamp(defaultLoader);
            String id = mediaItem.mediaId;
            MediaMetadata2 mediaMetadata2 = mediaItem.mediaMetadata;
            Sentinel2 clippingProperties = mediaItem.clippingConfiguration;
            LocalSource localConfiguration = mediaItem.localConfiguration;
            Uri uri;
            String title;
            ImmutableList attributes;
            long timeMs;
            if (localConfiguration != null) {
                title = localConfiguration.title;
                uri = localConfiguration.uri;
                list = localConfiguration.entries;
                attributes = localConfiguration.attributes;
                new MediaItemBuilder();
                timeMs = localConfiguration.timeMs;
            } else {
                uri = null;
                title = null;
                attributes = emptyAttributes;
                timeMs = -9223372036854775807L;
            }
            PlaybackWindowBuilder windowBuilder = new PlaybackWindowBuilder(playbackWindowBuild);
            // Without a URI the rebuilt item has no local configuration.
            LocalSource newLocalConfiguration = uri != null ? new LocalSource(uri, title, null, list, attributes, timeMs) : null;
            resolvedItem = new MediaItem(id == null ? "" : id, new DefaultLoader(stamp), newLocalConfiguration, new PlaybackWindow(windowBuilder), mediaMetadata2 == null ? MediaMetadata2.EMPTY : mediaMetadata2, clippingProperties);
        }
        BaseMediaSource2 mediaSourceCreate = requestBuilder2Get.create(resolvedItem);
        List list2 = resolvedItem.localConfiguration.attributes;
        if (!list2.isEmpty()) {
            BaseMediaSource2[] mediaSourceArr = new BaseMediaSource2[list2.size() + 1];
            mediaSourceArr[0] = mediaSourceCreate;
            if (list2.size() > 0) {
                if (this.enabled) {
                    ImmutableListIterator emptyIterator = ImmutableList.EMPTY_ITERATOR;
                    ImmutableObjectArray emptyArray = ImmutableObjectArray.EMPTY;
                    BaseLoader subtitle = (BaseLoader) list2.get(0);
                    throw null;
                }
                BaseLoader subtitle = (BaseLoader) list2.get(0);
                new ArrayList<>(1);
                new HashSet<>(1);
                new CopyOnWriteArrayList<>();
                new CopyOnWriteArrayList<>();
                ImmutableListIterator emptyIterator = ImmutableList.EMPTY_ITERATOR;
                ImmutableObjectArray emptyArray = ImmutableObjectArray.EMPTY;
                List emptyList = Collections.EMPTY_LIST;
                ImmutableObjectArray emptyArray2 = ImmutableObjectArray.EMPTY;
                Sentinel2 emptyClipping = Sentinel2.EMPTY;
                Uri emptyUri = Uri.EMPTY;
                throw null;
            }
            mediaSourceCreate = new CompositeMediaSource(mediaSourceArr);
        }
        long j2 = resolvedItem.mediaSource.endTimeUs;
        // An endTimeUs of Long.MIN_VALUE returns the source as it is; any other value wraps it in
        // a ClippingMediaSource ending there.
        BaseMediaSource2 clippingMediaSource = j2 != Long.MIN_VALUE ? new ClippingMediaSource(mediaSourceCreate, j2, true) : mediaSourceCreate;
        return clippingMediaSource;
    }

    /**
     * Stores the interceptor on the holder, passes it to the registry under its lock and to each
     * cached factory, and returns this for chaining.
     */
    @Override // app.core.RequestBuilder2
    public final RequestBuilder2 setInterceptor(SubtitleCodecFactory subtitleCodecFactory) {
        RendererBuilder holder = this.holder;
        holder.interceptor = subtitleCodecFactory;
        DecoderRegistry decoderRegistry = (DecoderRegistry) holder.decoderRegistry;
        synchronized (decoderRegistry) {
            decoderRegistry.interceptor = subtitleCodecFactory;
        }
        for (RequestBuilder2 factory : (Collection<RequestBuilder2>) ((HashMap) holder.factories).values()) {
            factory.setInterceptor(subtitleCodecFactory);
        }
        return this;
    }

    /**
     * The class needs a public constructor taking a Loader; any failure to find or run it,
     * including an exception thrown inside it, is rethrown as IllegalStateException.
     */
    public static RequestBuilder2 createInstance(Class cls, Loader loader) {
        try {
            return (RequestBuilder2) cls.getConstructor(Loader.class).newInstance(loader);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Follows the same order as setInterceptor and also stores the value in enabled.
     */
    @Override // app.core.RequestBuilder2
    public final RequestBuilder2 setCacheable(boolean z) {
        this.enabled = z;
        RendererBuilder holder = this.holder;
        holder.cacheable = z;
        DecoderRegistry decoderRegistry = (DecoderRegistry) holder.decoderRegistry;
        synchronized (decoderRegistry) {
            decoderRegistry.cacheable = z;
        }
        for (RequestBuilder2 factory : (Collection<RequestBuilder2>) ((HashMap) holder.factories).values()) {
            factory.setCacheable(z);
        }
        return this;
    }
}
