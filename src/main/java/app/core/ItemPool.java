/*
 * Keeps a RollingWindow per int track in a SparseArray, creating one on first lookup so later
 * calls share it. trimTo works on the track 0 window only: it sets its capacity and drops items
 * from the end of its list.
 */
package app.core;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class ItemPool {
   public final SparseArray items = new SparseArray();
   public int limit = 0;
   public final Set seen = Collections.newSetFromMap(new IdentityHashMap());

   public final RollingWindow getOrCreate(final int track) {
      SparseArray windows = this.items;
      RollingWindow existing = (RollingWindow)windows.get(track);
      RollingWindow window = existing;
      if (existing == null) {
         window = new RollingWindow();
         windows.put(track, window);
      }

      return window;
   }

   public final void trimTo(final int maxSize) {
      RollingWindow buf = this.getOrCreate(0);
      buf.capacity = maxSize;

      // Removal is from the tail, so the earliest entries stay. For example, size 7 with maxSize 5
      // removes indexes 6 and then 5.
      for(ArrayList list = buf.items; list.size() > maxSize; list.remove(list.size() - 1)) {
      }

   }
}
