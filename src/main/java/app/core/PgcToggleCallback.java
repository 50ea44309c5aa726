package app.core;

/** Moves a tab of the series home view from one index to another: kind 0 entries, 1 categories. */
public final class PgcToggleCallback implements BinaryFunction {
    public final PgcHomeView host;
    public final int kind;

    public PgcToggleCallback(PgcHomeView host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object from, Object to) {
        if (kind == 0) {
            host.swapEntries((Integer) from, (Integer) to);
        } else {
            host.swapCategories((Integer) from, (Integer) to);
        }
        return MediaHelper.UNIT;
    }
}
