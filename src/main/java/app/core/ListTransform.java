/*
 * Single-method contract that turns a list into some result object.
 */
package app.core;

import java.util.List;

public interface ListTransform {
    Object transform(List list);
}
