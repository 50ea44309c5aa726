/*
 * Handler callback for the handler that Util.createHandler builds from this instance. It records
 * ranges that arrive in messages with what 1 in seekPoints, keyed by range end and keeping the
 * smallest start seen for each end. Once stopped is true, every message returns true and is
 * dropped; before that, other message codes return false and are left to the handler.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

import java.util.TreeMap;

public final class MessageCallback implements Handler.Callback {
    public final PeriodCallback callback;
    public final SubtitleTrackParser counter = new SubtitleTrackParser(1);
    public MediaPeriodInfo mediaPeriod;
    public final Allocator splitter;
    public boolean stopped;
    public final TreeMap seekPoints = new TreeMap<>();
    public final Handler handler = Util.createHandler(this);
    public boolean ready;
    public boolean pending;

    public MessageCallback(MediaPeriodInfo node, PeriodCallback periodCallback, Allocator allocator) {
        this.mediaPeriod = node;
        this.callback = periodCallback;
        this.splitter = allocator;
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (this.stopped) {
            return true;
        }
        if (message.what == 1) {
            LongRange range = (LongRange) message.obj;
            long j = range.start;
            long j2 = range.end;
            Long valueOf = Long.valueOf(j2);
            TreeMap treeMap = this.seekPoints;
            Long l = (Long) treeMap.get(valueOf);
            // Example: ranges 10 to 50 and then 5 to 50 store 50 mapped to 5, and a later 8 to 50
            // leaves 5 in place.
            if (l == null) {
                treeMap.put(Long.valueOf(j2), Long.valueOf(j));
                return true;
            } else if (l.longValue() > j) {
                treeMap.put(Long.valueOf(j2), Long.valueOf(j));
                return true;
            } else {
                return true;
            }
        }
        return false;
    }
}
