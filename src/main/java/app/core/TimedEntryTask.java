package app.core;

import java.util.ArrayList;

/**
 * The watch position of one video as a progress report left it (UiPoster.runOnMainThread, after
 * each report of PlaybackReporter): progress in seconds, the part's cid, the time of the report
 * (viewAtSec, epoch seconds) and the bvid. Run on the main thread, it hands itself on to
 * UiPoster.pending, where such entries are kept; an earlier entry of the same video is replaced, so
 * the list holds the latest position per video.
 */
public final class TimedEntryTask implements Runnable {
    public final int progress;
    public final long cid;
    public final long viewAtSec;
    public final String bvid;

    public TimedEntryTask(int progress, long cid, long viewAtSec, String bvid) {
        this.progress = progress;
        this.cid = cid;
        this.viewAtSec = viewAtSec;
        this.bvid = bvid;
    }

    @Override
    public final void run() {
        ArrayList pending = UiPoster.pending;
        for (int i = pending.size() - 1; i >= 0; i--) {
            Object entry = pending.get(i);
            if (entry instanceof TimedEntryTask && ((TimedEntryTask) entry).bvid.equals(this.bvid)) {
                pending.remove(i);
            }
        }
        pending.add(this);
    }
}
