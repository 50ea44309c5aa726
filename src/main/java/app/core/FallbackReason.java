package app.core;

/**
 * Why the player falls back before its first frame: the decoder (CODEC), the CDN route (ROUTE), or
 * an error that names neither (GENERIC).
 */
public enum FallbackReason {
    CODEC,
    ROUTE,
    GENERIC
}
