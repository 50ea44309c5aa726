/*
 * A listener type with one three-argument apply whose third argument must be Serializable.
 */
package app.core;

import java.io.Serializable;

public interface TripleFunction extends BaseListener {
    Object apply(Object first, Object second, Serializable third);
}
