/*
 * Runs one of two deferred steps on an OverlayLoader, picked by mode. Mode 0 clears the loader's
 * pending hideTask reference and then hides its indicator. Any other mode resets the content
 * view's vertical translation to zero, but only while the loader is not visible.
 */
package app.core;

public final class AnimationRunnable implements Runnable {
    public final OverlayLoader owner;
    public final int mode;

    public AnimationRunnable(OverlayLoader overlay, int i) {
        this.mode = i;
        this.owner = overlay;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                OverlayLoader loader = this.owner;
                loader.hideTask = null;
                loader.hideIndicator(true);
                return;
            default:
                OverlayLoader loader2 = this.owner;
                if (!loader2.visible) {
                    loader2.contentView.setTranslationY(0.0f);
                    return;
                }
                return;
        }
    }
}
