package app.core;

/**
 * The end report of a playback session (PlaybackReporter.reportEnd), run on the reporter's
 * executor: the history entry is reported as watched to the end (progress -1), then the last
 * heartbeat goes out with the whole duration as progress and {@code state} as its play type.
 */
public final class StopTask implements Runnable {
    public final long aid;
    public final long cid;
    public final int duration;
    public final PlaybackReporter reporter;
    public final int playedSec;
    public final int actualPlayed;
    public final long startTs;
    public final long episodeId;
    public final long seasonId;
    public final int subType;
    public final int state;

    public StopTask(long aid, long cid, int duration, PlaybackReporter reporter, int playedSec, int actualPlayed,
                    long startTs, long episodeId, long seasonId, int subType, int state) {
        this.aid = aid;
        this.cid = cid;
        this.duration = duration;
        this.reporter = reporter;
        this.playedSec = playedSec;
        this.actualPlayed = actualPlayed;
        this.startTs = startTs;
        this.episodeId = episodeId;
        this.seasonId = seasonId;
        this.subType = subType;
        this.state = state;
    }

    @Override
    public final void run() {
        BilibiliApi.reportProgress(this.aid, this.cid, -1, this.duration, this.reporter.maxProgressSec, this.playedSec,
                this.actualPlayed, this.startTs, this.episodeId, this.seasonId, this.subType, this.state);
        this.reporter.reportHeartbeat(this.aid, this.cid, this.duration, this.actualPlayed, this.duration, this.startTs, this.state);
    }
}
