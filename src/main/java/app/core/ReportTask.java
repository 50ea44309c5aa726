/*
 * Sends a comment like request through likeComment, using start, end, the inverse of flag and the
 * holder's commentType. It then posts a LikeResultTask to the holder's root view, carrying the
 * success result, the payload and the original flag, so the result is handled on that view's
 * thread.
 */
package app.core;

import org.json.JSONObject;

public final class ReportTask implements ItemSource {
   public final long start;
   public final long end;
   public final boolean flag;
   public final ChapterAdapter holder;
   public final JSONObject payload;

   public ReportTask(final long start, final long end, final boolean flag, final ChapterAdapter holder, final JSONObject payload) {
      this.start = start;
      this.end = end;
      this.flag = flag;
      this.holder = holder;
      this.payload = payload;
   }

   @Override
   public final Object invoke() {
      BilibiliApi api = BilibiliApi.INSTANCE;
      boolean flag = this.flag;
      ChapterAdapter holder = this.holder;
      int type = holder.commentType;
      boolean success = BilibiliApi.likeComment(this.start, this.end, !flag, type);
      holder.rootView.post(new LikeResultTask(holder, success, this.payload, flag, 0));
      return MediaHelper.UNIT;
   }
}
