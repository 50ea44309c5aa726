package app.core;

import com.elvetix.bt.UpSpaceActivity;

import org.json.JSONObject;

/**
 * The user page's locate-the-current-video load, by kind. Kind 0 runs on a worker thread: it
 * fetches the up's videos newer and older than the video to locate (the same space page the
 * locate paging of ResultRunnable reads) and hands both pages, with the generation the load was
 * started under, to TaskRunnable5's default kind on the main thread, which merges them and finds
 * the video. Kind 1 is posted to the list after that merge: it selects the located video's row.
 */
public final class ListPageLoader implements Runnable {
    public final UpSpaceActivity activity;
    /** Kind 0: the locate generation; kind 1: the row to select. */
    public final int value;
    public final int kind;

    public ListPageLoader(UpSpaceActivity activity, int value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        UpSpaceActivity activity = this.activity;
        if (this.kind == 1) {
            ScreenGridView list = activity.contentList;
            if (list != null) {
                list.setSelectedPosition(this.value);
                list.requestFocus();
            }
            return;
        }
        JSONObject newerPage = BilibiliApi.fetchSpaceVideos(activity.upMid, activity.locateAid, true, 8);
        JSONObject olderPage = BilibiliApi.fetchSpaceVideos(activity.upMid, activity.locateAid, false, 8);
        // Any kind above 11 is TaskRunnable5's default kind (the locate result).
        activity.mainHandler.post(new TaskRunnable5(this.value, 12, activity, newerPage, olderPage));
    }
}
