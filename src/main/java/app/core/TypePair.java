package app.core;

/**
 * Pairs two classes with the Transformer that handles them.
 */
public final class TypePair {
    public final Class firstType;
    public final Class secondType;
    public final Transformer handler;

    public TypePair(Class firstType, Class secondType, Transformer handler) {
        this.firstType = firstType;
        this.secondType = secondType;
        this.handler = handler;
    }
}
