package app.core;

/**
 * Where playback of a video stopped: the part (cid), the position and the part's duration.
 */
public final class SavedProgress {
    public final long cid;
    public final int progress;
    public final int duration;

    public SavedProgress(long cid, int progress, int duration) {
        this.cid = cid;
        this.progress = progress;
        this.duration = duration;
    }
}
