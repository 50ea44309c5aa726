/*
 * Two-state switch telling whether sampling is off or on.
 */
package app.core;

public enum SamplingMode {
    NONE,
    SAMPLED
}
