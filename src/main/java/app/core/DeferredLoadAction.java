/*
 * The shared Flag makes the body run at most once for every holder of that Flag. The first call
 * withdraws the retry task from PlayUrlCache's main handler, then searches the quality holder's
 * current items for the bvid and cid pair.
 */
package app.core;

import java.util.List;

// Runs once: cancels the scheduled task, then reports the matching playable or the default state to the callback.
public final class DeferredLoadAction implements ValueTransform {
   public final Flag state;
   public final TaskDispatcher retryTask;
   public final MediaSource2 qualityHolder;
   public final String bvid;
   public final long cid;
   public final ValueTransform callback;

   public DeferredLoadAction(Flag state, TaskDispatcher retryTask, MediaSource2 qualityHolder, String bvid, long cid, ValueTransform callback) {
      this.state = state;
      this.retryTask = retryTask;
      this.qualityHolder = qualityHolder;
      this.bvid = bvid;
      this.cid = cid;
      this.callback = callback;
   }

   /**
    * The Boolean argument is unboxed but does not affect the result; a null argument throws
    * NullPointerException.
    */
   @Override
   public final Object invoke(Object value) {
      ((Boolean) value).booleanValue();
      if (!this.state.value) {
         PlayUrlCache.mainHandler.removeCallbacks(this.retryTask);
         // Set before the callback runs, so a nested call made from the callback finds it set and
         // returns at once.
         this.state.value = true;
         List items = (List) this.qualityHolder.currentItems.invoke();
         VideoItem playable = PlayUrlCache.findPlayable(items, this.bvid, this.cid);
         BaseEntry outcome = playable != null ? new ReadyState(playable) : Category.defaultMode;
         this.callback.invoke(outcome);
      }
      return MediaHelper.UNIT;
   }
}
