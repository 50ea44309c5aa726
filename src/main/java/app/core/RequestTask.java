/*
 * Sends a comment reply request through BilibiliApi on the calling thread, then hands the JSON
 * result to a CommentTask run on the adapter's handler.
 */
package app.core;

import org.json.JSONObject;

public final class RequestTask implements ItemSource {
    public final long aid;
    public final long cid;
    public final long page;
    public final String csrf;
    public final ChapterAdapter target;
    public final boolean flag;
    public final long time;
    public final JSONObject extra;

    public RequestTask(long aid, long cid, long page, String csrf, ChapterAdapter target, boolean flag, long time, JSONObject extra) {
        this.aid = aid;
        this.cid = cid;
        this.page = page;
        this.csrf = csrf;
        this.target = target;
        this.flag = flag;
        this.time = time;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        BilibiliApi api = BilibiliApi.INSTANCE;
        ChapterAdapter adapter = this.target;
        // The comment type comes from the adapter rather than this task; aid, cid, page and csrf
        // go to the request as given.
        JSONObject result = api.replyComment(adapter.commentType, this.aid, this.cid, this.page, this.csrf);
        // flag, time and extra are not sent with the request; they travel only to CommentTask,
        // together with page and the result.
        CommentTask task = new CommentTask(adapter, result, this.flag, this.time, this.page, this.extra);
        adapter.handler.post(task);
        return MediaHelper.UNIT;
    }
}
