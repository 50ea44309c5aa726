package app.core;

/**
 * Told when the last holder of a loaded resource lets go of it, so the engine can move it back
 * into the memory cache or recycle it.
 */
public interface JobListener {
    void onResourceReleased(DigestUpdatable key, EngineResource resource);
}
