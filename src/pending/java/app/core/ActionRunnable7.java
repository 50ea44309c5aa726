/*
 * Runs one action on a Refreshable chosen by kind: 1 calls reset, any value other than 0 or 1
 * calls refresh, and 0 only calls getClass on it.
 */
package app.core;

public final class ActionRunnable7 implements Runnable {
   public final int kind;
   public final Refreshable target;

   public ActionRunnable7(Scheduler scheduler, Refreshable target, ScaleSpec spec) {
      this.kind = 0;
      this.target = target;
   }

   public ActionRunnable7(Scheduler scheduler, Refreshable target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      switch(this.kind){
         case 0:
            this.target.getClass();
            return;
         case 1:
            this.target.reset();
            return;
      }
      this.target.refresh();
   }
}
