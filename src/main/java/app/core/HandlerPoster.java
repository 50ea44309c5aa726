/*
 * invoke passes the host adapter's commentType and the startTime and endTime values to
 * BilibiliApi.deleteComment. It then posts the boolean result, together with enabled and endTime,
 * to the adapter's handler as an ActionRunnable2, so the follow-up runs on that handler's thread.
 */
package app.core;

public final class HandlerPoster implements ItemSource {
    public final boolean enabled;
    public final long endTime;
    public final ChapterAdapter host;
    public final long startTime;

    public HandlerPoster(long j, long j2, ChapterAdapter chapterAdapter, boolean z) {
        this.startTime = j;
        this.endTime = j2;
        this.host = chapterAdapter;
        this.enabled = z;
    }

    @Override
    public final Object invoke() {
        BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
        ChapterAdapter chapterAdapter = this.host;
        boolean deleteComment = BilibiliApi.deleteComment(chapterAdapter.commentType, this.startTime, this.endTime);
        chapterAdapter.handler.post(new ActionRunnable2(chapterAdapter, deleteComment, this.enabled, this.endTime, 0));
        return MediaHelper.UNIT;
    }
}
