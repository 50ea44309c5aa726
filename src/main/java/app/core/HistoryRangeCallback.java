package app.core;

/**
 * Takes the custom date range chosen in the history page's range dialog (ActionRunner kind 0,
 * DurationAction kind 0) as start and exclusive end in epoch seconds: stores them, switches the
 * range filter to "custom", and the history loads again under it.
 */
public final class HistoryRangeCallback implements BinaryFunction {
    public final HistoryView host;
    public final int kind;

    public HistoryRangeCallback(HistoryView host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object startSec, Object endExclusiveSec) {
        AppPrefs.putLongPref(((Number) startSec).longValue(), "history_custom_start_sec");
        AppPrefs.putLongPref(((Number) endExclusiveSec).longValue(), "history_custom_end_exclusive_sec");
        AppPrefs.putStringPref("history_range_filter", "custom");
        return new FilterCallback(this.host).invoke();
    }
}
