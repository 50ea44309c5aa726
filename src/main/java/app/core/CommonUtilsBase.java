/*
 * Abstract subclass of CommonUtils that adds no members of its own.
 */
package app.core;

public abstract class CommonUtilsBase extends CommonUtils {
}
