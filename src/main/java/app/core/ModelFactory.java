package app.core;

/**
 * The image loader's model loaders without state, told apart by kind: 7 loads a data: Uri or
 * string as a stream; 21 loads a GlideUrl over HTTP as a stream.
 */
public final class ModelFactory {
    public final int kind;

    public ModelFactory(int kind) {
        this.kind = kind;
    }
}
