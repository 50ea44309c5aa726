/*
 * Three timer modes: NONE, FIVE_MINUTE and COUNTDOWN, in that order.
 */
package app.core;

public enum TimerMode {
    NONE,
    FIVE_MINUTE,
    COUNTDOWN
}
