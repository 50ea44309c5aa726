/*
 * Carries one page result for HistoryView so that it can run later as a Runnable. When run, it
 * passes every stored value to HistoryView.applyPageResult, in constructor order, with owner as
 * the view.
 */
package app.core;

import java.util.List;

public final class DeferredBatchTask implements Runnable {
    public final HistoryView owner;
    public final int index;
    public final int count;
    public final boolean reset;
    public final int generation;
    public final boolean hasMore;
    /**
     * Held as Object, but the constructor accepts only a List, so the cast back to List in run
     * cannot fail.
     */
    public final Object items;

    public DeferredBatchTask(HistoryView historyView, int index, int count, boolean reset, int generation, boolean hasMore, List list) {
        this.owner = historyView;
        this.index = index;
        this.count = count;
        this.reset = reset;
        this.generation = generation;
        this.hasMore = hasMore;
        this.items = list;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z = this.hasMore;
        Object obj = this.items;
        HistoryView.applyPageResult(this.owner, this.index, this.count, this.reset, this.generation, z, (List) obj);
    }
}
