/*
 * Posts one load event to a media source's dispatcher: kind 0 reports a start, kind 1 a completion
 * and any other kind a cancellation, each with the same load info and data. eventInfoKey packs the
 * Integer and the ItemEntry that are handed to the dispatcher.
 */
package app.core;

import android.util.Pair;

public final class PostTaskRunnable implements Runnable {
   public final int field;
   public final SourceEventForwarder entry;
   public final Pair eventInfoKey;
   public final LoadInfo handle;
   public final LoadData dataSourceInfo;

   public PostTaskRunnable(SourceEventForwarder entry, Pair eventInfoKey, LoadInfo handle, LoadData dataSourceInfo, int i) {
      this.field = i;
      this.entry = entry;
      this.eventInfoKey = eventInfoKey;
      this.handle = handle;
      this.dataSourceInfo = dataSourceInfo;
   }

   @Override
   public final void run() {
      switch(this.field) {
         case 0: {
            // The dispatcher is read from the registry when the task runs, not when it is built,
            // so the event goes to whichever dispatcher the registry holds at that moment.
            MediaSourceRecord dispatcher = ((SourceRegistry)this.entry.sourceHolder).dispatcher;
            Pair key = this.eventInfoKey;
            dispatcher.loadStarted((Integer)key.first, (ItemEntry)key.second, this.handle, this.dataSourceInfo);
            return;
         }
         case 1: {
            MediaSourceRecord dispatcher = ((SourceRegistry)this.entry.sourceHolder).dispatcher;
            Pair key = this.eventInfoKey;
            dispatcher.loadCompleted((Integer)key.first, (ItemEntry)key.second, this.handle, this.dataSourceInfo);
            return;
         }
         default: {
            MediaSourceRecord dispatcher = ((SourceRegistry)this.entry.sourceHolder).dispatcher;
            Pair key = this.eventInfoKey;
            dispatcher.loadCanceled((Integer)key.first, (ItemEntry)key.second, this.handle, this.dataSourceInfo);
            return;
         }
      }
   }
}
