package app.core;

import java.util.ArrayList;
import java.util.List;


/**
 * Streams the recommend feed's batches onto the home grid while the fill is still fetching (runs
 * on the fetch thread). Each batch passes the title filter into batches; whole rows are posted to
 * the main thread as soon as the grid (startCount items before the fill plus what was delivered)
 * can be completed to a row end, the rest waits in batches for the next batch or for
 * LoadResultPoster. deliveredCount counts the items posted; pendingCount, on the main thread, the
 * items the grid took.
 */
public final class RecommendBatchCollector implements ValueTransform {
    public final ArrayList<VideoItem> batches;
    public final HomeTabView view;
    public final int startCount;
    public final MutableInt deliveredCount;
    public final int columns;
    public final MutableInt pendingCount;
    public final int index;
    public final long generation;

    public RecommendBatchCollector(ArrayList<VideoItem> batches, HomeTabView view, int startCount, MutableInt deliveredCount,
                                   int columns, MutableInt pendingCount, int index, long generation) {
        this.batches = batches;
        this.view = view;
        this.startCount = startCount;
        this.deliveredCount = deliveredCount;
        this.columns = columns;
        this.pendingCount = pendingCount;
        this.index = index;
        this.generation = generation;
    }

    @Override
    public final Object invoke(Object value) {
        List<VideoItem> batch = this.view.filterBlockedVideos((List<VideoItem>) value);
        final ArrayList<VideoItem> rows;
        synchronized (this.batches) {
            this.batches.addAll(batch);
            int shown = this.startCount + this.deliveredCount.value;
            // With 4 columns, 10 items shown and 7 waiting, 6 go out (the grid reaches 16) and 1 waits.
            int count = ((shown + this.batches.size()) / this.columns) * this.columns - shown;
            if (count <= 0) {
                return MediaHelper.UNIT;
            }
            rows = new ArrayList<>(this.batches.subList(0, count));
            this.batches.subList(0, count).clear();
            this.deliveredCount.value += count;
        }
        // On the main thread the rows are appended (dropped when a newer load started or another
        // tab was selected) and pendingCount adds up how many were.
        this.view.mainHandler.post(new PlayerTask6(this.pendingCount, this.view, this.index, this.generation, rows));
        return MediaHelper.UNIT;
    }
}
