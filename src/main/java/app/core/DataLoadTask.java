package app.core;

import org.json.JSONObject;

// Background and UI-thread tasks for a CommentPanel, selected by type.
public final class DataLoadTask implements Runnable {
    public final int type;
    public final CommentPanel target;

    public DataLoadTask(int type, CommentPanel target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Types 0 to 2 fetch and post the result through the main handler; 3 and every other value
        // act on the panel directly.
        switch (type) {
            case 0:
                // fetch a page, post the result to the main thread
                JSONObject result = BilibiliApi.INSTANCE.getCommentPage(
                        target.commentType,
                        12,
                        target.oid,
                        (String) null
                );
                // The code handed to CommentPostRunnable is not the task type: type 0 posts 0,
                // type 1 posts 2, type 2 posts 3.
                CommentPostRunnable msg = new CommentPostRunnable(target, result, 0);
                CommentPanel.mainHandler().post(msg);
                break;

            case 1:
                // fetch space videos, post the result to the main thread
                JSONObject space = BilibiliApi.INSTANCE.getSpaceVideos(4, target.ownerMid, target.sortOrder);
                CommentPostRunnable cpr = new CommentPostRunnable(target, space, 2);
                CommentPanel.mainHandler().post(cpr);
                break;

            case 2:
                // fetch a page for the current title, post the result to the main thread
                String title = target.currentTitle;
                JSONObject commentResult = BilibiliApi.INSTANCE.getCommentPage(
                        target.commentType,
                        8,
                        target.oid,
                        title
                );
                CommentPostRunnable ccr = new CommentPostRunnable(target, commentResult, 3);
                CommentPanel.mainHandler().post(ccr);
                break;

            case 3:
                target.scrollToSelected();
                break;

            default:
                // release the loading flag and hide the overlay
                target.loading = false;
                target.hide();
                break;
        }
    }
}
