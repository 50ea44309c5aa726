package app.core;

/**
 * Makes a Rewindable for data of one class.
 */
public interface ResourceLoaderFactoryBase {
    Rewindable buildLoader(Object data);

    Class getDataClass();
}
