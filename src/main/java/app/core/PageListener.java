package app.core;

/**
 * The stale check of a background probe (an Action: invoke() returns Boolean.TRUE once the probe's
 * result is no longer wanted). Kind 10 is the stats overlay's CDN test, which nothing cancels.
 */
public final class PageListener implements Action {
    public final int kind;

    public PageListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return Boolean.FALSE;
    }
}
