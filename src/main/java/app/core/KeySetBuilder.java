package app.core;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

/**
 * Mode 1 collects keys into a set; mode 2 posts recycling work to the main thread.
 */
public final class KeySetBuilder {
   public boolean locked;
   public Object target;

   /**
    * Any other caller value leaves target null, and every method then fails.
    */
   public KeySetBuilder(int caller) {
      switch (caller) {
         case 1:
            this.target = new SparseBooleanArray();
            return;
         case 2:
            this.target = new Handler(Looper.getMainLooper(), new HandlerCallback(1));
            return;
         default:
      }
   }

   public void addKey(final int key) {
      // Adding after build() fails this check.
      Assertions.checkState(!this.locked ? true : false);
      ((SparseBooleanArray)this.target).append(key, true);
   }

   public KeySet build() {
      Assertions.checkState(!this.locked ? true : false);
      // The same array is handed to KeySet, so locking blocks later changes to it.
      this.locked = true;
      return new KeySet((SparseBooleanArray)this.target);
   }

   // Recycles inline unless a recycle is already running or posting is requested.
   public synchronized void dispatch(final Resource resource, final boolean send) {
      // In mode 2, locked guards re-entry: a recycle that dispatches again is posted instead of
      // run recursively.
      if (!this.locked && !send) {
         this.locked = true;
         resource.recycle();
         this.locked = false;
      } else {
         ((Handler)this.target).obtainMessage(1, resource).sendToTarget();
      }
   }
}
