/*
 * Getter that builds one Media3 playback component bound to a BackgroundAudioService. Kind 0
 * yields a DefaultRenderersFactory, and any other kind yields a DefaultMediaSourceFactory. Each
 * get() call creates a new instance rather than caching one.
 */
package app.core;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.extractor.DefaultExtractorsFactory;

import com.elvetix.bt.BackgroundAudioService;

public final class PlayerFactory implements Getter {
    public final int kind;
    public final BackgroundAudioService service;

    public PlayerFactory(final BackgroundAudioService service, final int kind) {
        super();
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                final DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.service);
                return renderersFactory;
            default:
                // The media source factory gets the default extractor set so it can parse the
                // standard container formats.
                final DefaultExtractorsFactory decoderRegistry = new DefaultExtractorsFactory();
                final BackgroundAudioService backgroundAudioService = this.service;
                return new DefaultMediaSourceFactory(backgroundAudioService, decoderRegistry);
        }
    }
}
