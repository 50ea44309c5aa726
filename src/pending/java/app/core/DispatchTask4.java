/*
 * Forwards one load event to the dispatcher held by the owner's source holder: mode 0 as a period
 * load event, any other mode as a plain load event. The pair carries an Integer in first and an
 * ItemEntry in second.
 */
package app.core;

import android.util.Pair;

public final class DispatchTask4 implements Runnable {
    public final int mode;
    public final FormatHolder owner;
    public final Pair pair;
    public final MediaLoadData target;

    public DispatchTask4(FormatHolder owner, Pair pair, MediaLoadData mediaLoadData, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.pair = pair;
        this.target = mediaLoadData;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                FormatHolder formatHolder = this.owner;
                // The cast fails with ClassCastException unless sourceHolder is a
                // MediaSourceHolder.
                Dispatcher dispatcher = ((MediaSourceHolder) formatHolder.sourceHolder).dispatcher;
                Pair pair = this.pair;
                int intValue = ((Integer) pair.first).intValue();
                ItemEntry periodId = (ItemEntry) pair.second;
                // Throws NullPointerException before dispatch if the pair has no id.
                periodId.getClass();
                dispatcher.dispatchPeriodLoadData(intValue, periodId, this.target);
                return;
            default:
                FormatHolder otherHolder = this.owner;
                Dispatcher otherDispatcher = ((MediaSourceHolder) otherHolder.sourceHolder).dispatcher;
                Pair otherPair = this.pair;
                otherDispatcher.dispatchLoadData(((Integer) otherPair.first).intValue(), (ItemEntry) otherPair.second, this.target);
                return;
        }
    }
}
