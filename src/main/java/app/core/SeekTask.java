package app.core;

import org.json.JSONObject;

/**
 * When invoked, performs the hateComment call with the stored times, the inverted paused flag and
 * the owner's comment type. It then posts a SeekResultRunnable with the boolean result to the
 * owner's root view, so the follow-up runs on that view's thread rather than the calling thread.
 */
public final class SeekTask implements ItemSource {
   public final long endTime;
   public final boolean notifyListeners;
   public final ChapterAdapter owner;
   public final boolean paused;
   public final JSONObject payload;
   public final long startTime;

   public SeekTask(long startTime, long endTime, boolean paused, ChapterAdapter owner, boolean notifyListeners, JSONObject payload) {
      this.startTime = startTime;
      this.endTime = endTime;
      this.paused = paused;
      this.owner = owner;
      this.notifyListeners = notifyListeners;
      this.payload = payload;
   }

   @Override
   public final Object invoke() {
      boolean paused = this.paused;
      ChapterAdapter owner = this.owner;
      // paused is passed inverted, so a paused value of true sends false.
      boolean result = BilibiliApi.hateComment(this.startTime, this.endTime, !paused, owner.commentType);
      owner.rootView.post(new SeekResultRunnable(owner, result, this.notifyListeners, this.payload, paused, 0));
      return MediaHelper.UNIT;
   }
}
