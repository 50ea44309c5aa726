package app.core;

/**
 * The argument and state checks ({@link Assertions}) under the name some files use.
 */
public abstract class ArgumentChecks extends Assertions {
    private ArgumentChecks() {
    }
}
