/*
 * Holds one decoder together with the data class it reads and the resource class it produces, all
 * set once at construction.
 */
package app.core;

public final class DecoderEntry {
    public final Class dataClass;
    public final ResourceDecoder decoder;
    public final Class resourceClass;

    public DecoderEntry(Class cls, Class cls2, ResourceDecoder resourceDecoder) {
        this.dataClass = cls;
        this.resourceClass = cls2;
        this.decoder = resourceDecoder;
    }
}
