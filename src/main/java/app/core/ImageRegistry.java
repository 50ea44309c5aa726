package app.core;

import java.util.ArrayList;

/**
 * What the image loader can load, as Preconditions.createRegistry registers it: the header
 * parsers, and in order of registration the model loaders (model class, data class, factory),
 * decoders (bucket, data class, resource class, decoder), encoders, resource encoders, rewinders
 * and transcoders (resource class, transcoded class, transcoder).
 */
public final class ImageRegistry {
    public final ParserList headerParsers = new ParserList();
    public final ArrayList models = new ArrayList();
    public final ArrayList decoders = new ArrayList();
    public final ArrayList encoders = new ArrayList();
    public final ArrayList resourceEncoders = new ArrayList();
    public final ArrayList rewinders = new ArrayList();
    public final ArrayList transcoders = new ArrayList();

    public final void registerHeaderParser(HeaderParser parser) {
        synchronized (this.headerParsers) {
            this.headerParsers.items.add(parser);
        }
    }

    /** A copy of the header parsers; throws when none is registered. */
    public final ArrayList getHeaderParsers() {
        ArrayList parsers;
        synchronized (this.headerParsers) {
            parsers = new ArrayList(this.headerParsers.items);
        }
        if (parsers.isEmpty()) {
            throw new IllegalStateException("Failed to find image header parser.");
        }
        return parsers;
    }

    public final void appendModel(Class modelClass, Class dataClass, Object factory) {
        this.models.add(new Object[]{modelClass, dataClass, factory});
    }

    public final void appendDecoder(String bucket, Class dataClass, Class resourceClass, Object decoder) {
        this.decoders.add(new Object[]{bucket, dataClass, resourceClass, decoder});
    }

    public final void appendEncoder(Class dataClass, Object encoder) {
        this.encoders.add(new Object[]{dataClass, encoder});
    }

    public final void appendResourceEncoder(Class resourceClass, Object encoder) {
        this.resourceEncoders.add(new Object[]{resourceClass, encoder});
    }

    public final void registerRewinder(Object factory) {
        this.rewinders.add(factory);
    }

    public final void registerTranscoder(Class resourceClass, Class transcodeClass, Object transcoder) {
        this.transcoders.add(new Object[]{resourceClass, transcodeClass, transcoder});
    }
}
