/*
 * Single-method callback that takes one object and returns an object result.
 */
package app.core;

public interface ActionFunction extends BaseListener {
    Object invoke(Object obj);
}
