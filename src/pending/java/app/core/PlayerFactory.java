package app.core;

import com.elvetix.bt.BackgroundAudioService;

/**
 * kind 0 yields a renderers factory; any other kind yields a media source factory. Every get()
 * builds new objects.
 */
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
                final AudioRenderersFactory renderersFactory = new AudioRenderersFactory(this.service);
                return renderersFactory;
            default:
                final DecoderRegistry decoderRegistry = new DecoderRegistry();
                final BackgroundAudioService backgroundAudioService = this.service;
                return new AudioMediaSourceFactory(backgroundAudioService, decoderRegistry);
        }
    }
}
