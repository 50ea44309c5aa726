package app.core;

/**
 * Builds the image loader's model loader for one (model class, data class) binding; the
 * registry (CallDispatcher) passes itself so a loader can wrap the loaders of other bindings.
 */
public interface MediaSourceFactory {
    ResourceDecoder2 build(CallDispatcher factory);
}
