/*
 * The getter returns an EmptyContext, while the setter accepts any Object.
 */
package app.core;

public interface ValueHolder2 {
    EmptyContext getValue();

    void setValue(Object obj);
}
