package app.core;

/**
 * A value with a running count. ConnectionFinder keeps a route selection in it (storage: the
 * ArrayList of routes, size: the index of the next route to try); the media loader's retry policy
 * (SubtitleCodecFactory) gets a load error in it (storage: the IOException, size: how many errors
 * in a row so far).
 */
public final class ObjectPool2 {
    public final Object storage;
    public int size;

    public ObjectPool2(Object storage, int size) {
        this.storage = storage;
        this.size = size;
    }
}
