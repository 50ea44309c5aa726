/*
 * A one-argument function whose behaviour is picked by kind, using the captured object and offset
 * given at construction. Kind 0 tests a VideoItem against a captured id. Kind 1 turns a host index
 * into a status line from a MultiConnectionDataSource. Any other kind passes a shifted timestamp
 * to a PlaybackResultCallback. The argument's type must match the kind, or the cast throws
 * ClassCastException.
 */
package app.core;


import java.util.List;

public final class SwitchFunction implements ValueTransform {
    public final int kind;
    public final Object captured;
    public final long offset;

    public SwitchFunction(Object captured, long offset, int kind) {
        this.kind = kind;
        this.captured = captured;
        this.offset = offset;
    }

    @Override
    public final Object invoke(Object o) {
        switch (this.kind) {
            case 0: {
                String captured = (String) this.captured;
                long offset = this.offset;
                VideoItem item = (VideoItem) o;
                UtilsKt.checkParameterIsNotNull("it", item);
                boolean matches;
                // Matches only when bvid equals the captured string and, in addition, either the
                // item's history key equals it too or cid equals offset.
                if (UtilsKt.areEqual(item.bvid, captured)) {
                    AppPrefs prefs = AppPrefs.INSTANCE;
                    if (UtilsKt.areEqual(AppPrefs.historyKey(item), captured) || item.cid == offset) {
                        matches = true;
                    } else {
                        matches = false;
                    }
                } else {
                    matches = false;
                }
                return matches;
            }
            case 1: {
                MultiConnectionDataSource source = (MultiConnectionDataSource) this.captured;
                long offset = this.offset;
                int index = ((Integer) o).intValue();
                // The index must be valid in both displayHosts and hostStatsList, which are read
                // in parallel.
                Object host = ((List) source.displayHosts).get(index);
                ThroughputEstimator estimator = (ThroughputEstimator) ((List) source.hostStatsList).get(index);
                String summary;
                synchronized (estimator) {
                    double rtt = estimator.smoothedRtt;
                    // Age is offset minus lastUpdateTime divided by 1000, so a gap of 5000 prints
                    // age=5s. A negative smoothedRtt prints unmeasured with no bitrate or age,
                    // though the bench label is still added.
                    String rttLabel = rtt < 0.0 ? "unmeasured" : ("ttfb=" + (long) rtt) + "ms " + estimator.getEstimatedBitrate() + "kbps" + " age=" + ((offset - estimator.lastUpdateTime) / 1000) + "s";
                    String benchLabel;
                    // When isBenched is true the label is " BENCHED". Otherwise a nonzero
                    // failureCount is shown as strikes.
                    if (estimator.isBenched()) {
                        benchLabel = " BENCHED";
                    } else {
                        int failures = estimator.failureCount;
                        benchLabel = failures > 0 ? " strikes=" + failures : "";
                    }
                    summary = rttLabel + benchLabel;
                }
                return host + " " + summary;
            }
            default: {
                PlaybackResultCallback callback = (PlaybackResultCallback) this.captured;
                long offset = this.offset;
                long pts = ((Long) o).longValue();
                // pts 1000 with offset 500 passes 1500 to the callback.
                callback.invoke(pts + offset);
                return MediaHelper.UNIT;
            }
        }
    }
}
