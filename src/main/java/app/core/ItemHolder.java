/*
 * Wraps one mutable, raw-typed list that callers fill and read directly.
 */
package app.core;

import java.util.ArrayList;

public final class ItemHolder {
    public final ArrayList items = new ArrayList();
}
