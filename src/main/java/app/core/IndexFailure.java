package app.core;

/**
 * The failure of an element-at-index lookup on a collection: fail() throws the
 * IndexOutOfBoundsException naming the index asked for.
 */
public final class IndexFailure {
    public final int index;

    public IndexFailure(int index) {
        this.index = index;
    }

    /** Always throws; the argument (the boxed index of the caller) is not read. */
    public final Object fail(Object unused) {
        throw new IndexOutOfBoundsException("Collection doesn't contain element at index " + this.index + ".");
    }
}
