/*
 * Abstract subclass of CommonUtils that declares no members of its own.
 */
package app.core;

public abstract class AbstractBaseHolder extends CommonUtils {
}
