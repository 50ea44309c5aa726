package app.core;

/**
 * The click of a chip of the history filter bar. Kinds 0, 1 and 2 choose the type filter (all,
 * videos, series) and kind 3 the custom time range, whose dates the bar's allCallback asks for;
 * a chip made with a range key ("today", "7d" ...) chooses that time range. A changed type goes
 * to the bar's leftCallback, a changed range to its rightCallback.
 */
public final class FilterChipAction implements Action {
    public final HistoryFilterBar bar;
    public final int kind;
    public final String rangeKey;

    public FilterChipAction(HistoryFilterBar bar, int kind) {
        this.bar = bar;
        this.kind = kind;
        this.rangeKey = null;
    }

    public FilterChipAction(HistoryFilterBar bar, String rangeKey) {
        this.bar = bar;
        this.kind = 4;
        this.rangeKey = rangeKey;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                setFilter("history_business_filter", "all", bar.leftCallback);
                break;
            case 1:
                setFilter("history_business_filter", "archive", bar.leftCallback);
                break;
            case 2:
                setFilter("history_business_filter", "pgc", bar.leftCallback);
                break;
            case 3:
                bar.allCallback.invoke();
                break;
            default:
                setFilter("history_range_filter", rangeKey, bar.rightCallback);
                break;
        }
        return MediaHelper.UNIT;
    }

    /** Choosing the active value again changes nothing and loads nothing. */
    private void setFilter(String key, String value, FilterCallback changed) {
        String current = key.equals("history_business_filter") ? AppPrefs.INSTANCE.historyBusinessFilter() : AppPrefs.INSTANCE.historyRangeFilter();
        if (value.equals(current)) {
            return;
        }
        AppPrefs.putStringPref(key, value);
        bar.updateSelection();
        if (changed != null) {
            changed.invoke();
        }
    }
}
