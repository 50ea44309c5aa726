/*
 * Four message styles: DEFAULT, SUCCESS, WARN and ERROR.
 */
package app.core;

public enum MessageStyle {
    DEFAULT,
    SUCCESS,
    WARN,
    ERROR
}
