/*
 * Runnable that sends one playback progress report and then a heartbeat for the same item. The ids
 * and times are fixed when the task is built, but the reporter's maxProgressSec is read only when
 * run executes. If the progress call returns true, a PlaybackWorker built from label, epid, unique
 * and refId is posted to the reporter's main handler. The heartbeat is sent whether or not the
 * report succeeded.
 */
package app.core;

public final class ProgressTask implements Runnable {
    public final long aid;
    public final long epid;
    public final long unique;
    public final int type;
    public final PlaybackReporter reporter;
    public final int lastSec;
    public final int duration;
    public final long cid;
    public final long realCid;
    public final long realAid;
    public final int mainStart;
    public final int subType;
    public final String label;
    public final long refId;

    public ProgressTask(long aid, long epid, long unique, int type, PlaybackReporter reporter, int lastSec, int duration, long cid, long realCid, long realAid, int mainStart, int subType, String label, long refId) {
        this.aid = aid;
        this.epid = epid;
        this.unique = unique;
        this.type = type;
        this.reporter = reporter;
        this.lastSec = lastSec;
        this.duration = duration;
        this.cid = cid;
        this.realCid = realCid;
        this.realAid = realAid;
        this.mainStart = mainStart;
        this.subType = subType;
        this.label = label;
        this.refId = refId;
    }

    @Override
    public final void run() {
        // unique is cast to int for both calls, so only its low 32 bits are passed.
        if (BilibiliApi.reportProgress(this.aid, this.epid, (int) this.unique, this.type, this.reporter.maxProgressSec, this.lastSec, this.duration, this.cid, this.realCid, this.realAid, this.mainStart, this.subType)) {
            // The follow-up runs on the main thread, not on the thread running this task.
            this.reporter.mainHandler.post(new PlaybackWorker(this.label, this.epid, this.unique, this.refId, 1));
        }
        this.reporter.reportHeartbeat(this.aid, this.epid, (int) this.unique, this.duration, this.type, this.cid, this.subType);
    }
}
