/*
 * Enumerates four audio feature modes, with NONE at ordinal zero.
 */
package app.core;

public enum AudioFeature {
    NONE,
    MULTI_CONN,
    MULTI_VOICE,
    PK
}
