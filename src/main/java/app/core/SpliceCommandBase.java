/*
 * Abstract SpliceCommand subclass that adds only a public no-argument constructor.
 */
package app.core;

public abstract class SpliceCommandBase extends SpliceCommand {
    public SpliceCommandBase() {
    }
}
