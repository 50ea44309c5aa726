/*
 * Two picker targets: a directory or a single file.
 */
package app.core;

public enum PickMode {
    PICK_DIR,
    PICK_FILE
}
