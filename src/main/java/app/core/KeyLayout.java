/*
 * Lists the two supported key layouts, QWERTY and T9.
 */
package app.core;

public enum KeyLayout {
    QWERTY,
    T9;
}
