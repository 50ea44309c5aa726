package app.core;

/**
 * A loaded image held by the loader. getSize is its byte size in the memory cache; recycle gives
 * its memory back once nothing shows it.
 */
public interface Resource {
    Object get();

    Class getResourceClass();

    int getSize();

    void recycle();
}
