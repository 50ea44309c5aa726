/*
 * Declares one method that returns a raw, untyped Iterator.
 */
package app.core;

import java.util.Iterator;

public interface ItemIterable {
     Iterator  iterator();
}
