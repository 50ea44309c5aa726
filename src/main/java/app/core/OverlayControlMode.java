/*
 * Lists the four overlay control states, and their declaration order fixes each ordinal.
 */
package app.core;

public enum OverlayControlMode {
    BUTTONS,
    RECOMMENDATIONS,
    SEEKBAR,
    CONTROLS
}
