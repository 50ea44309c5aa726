/*
 * Holds two separate lists, both empty when the pair is created.
 */
package app.core;

import java.util.ArrayList;

public final class ListPair {
    public final ArrayList first = new ArrayList();
    public final ArrayList second = new ArrayList();
}
