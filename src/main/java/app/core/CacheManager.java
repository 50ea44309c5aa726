package app.core;

/**
 * A callback that captures nothing, the kind telling its uses apart. Kind 20 is the completion a
 * pull-to-refresh hands to the current tab (MainActivityAction 22, ResultCallback6.deliver): the
 * tab's own OverlayLoader ends the refresh indicator, so the completion itself has nothing left to do.
 */
public final class CacheManager implements ItemSource {
    public final int kind;

    public CacheManager(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return MediaHelper.UNIT;
    }
}
