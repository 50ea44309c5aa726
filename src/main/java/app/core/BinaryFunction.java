/*
 * Two-argument callback: apply combines two objects into one result.
 */
package app.core;

public interface BinaryFunction extends BaseListener {
    Object apply(Object obj, Object obj2);
}
