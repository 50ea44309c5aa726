/*
 * Adapts the app's ScrollListener2 to a platform ScrollFeedbackProvider created once from the
 * given ConfigHolder. Both callbacks forward their four arguments unchanged and in the same order,
 * so each argument means whatever the provider assigns to that position.
 */
package app.core;

import android.view.ScrollFeedbackProvider;

public final class ScrollFeedbackWrapper implements ScrollListener2 {
    public final ScrollFeedbackProvider provider;

    public ScrollFeedbackWrapper(ConfigHolder configHolder) {
        this.provider = ScrollFeedbackProvider.createProvider(configHolder);
    }

    @Override
    public final void onScrollLimit(int startPos, int direction, int endPos, boolean isForward) {
        this.provider.onScrollLimit(startPos, direction, endPos, isForward);
    }

    @Override
    public final void onScrollProgress(int endPos, int direction, int lastPos, int maxOffset) {
        this.provider.onScrollProgress(endPos, direction, lastPos, maxOffset);
    }
}
