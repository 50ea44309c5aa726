/*
 * Pair of ArrayLists; each instance starts with two fresh empty lists.
 */
package app.core;

import java.util.ArrayList;

public final class ListPair2 {
   public final ArrayList items = new ArrayList();
   public final ArrayList others = new ArrayList();
}
