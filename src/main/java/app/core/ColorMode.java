package app.core;

/**
 * The volume normalization mode of AudioCompressor ("volume_normalization_mode" 0, 1, 2): OFF
 * passes the audio through, STANDARD aims at -10 dB, HIGH_DYNAMIC at -14 dB.
 */
public enum ColorMode {
    OFF,
    STANDARD,
    HIGH_DYNAMIC
}
