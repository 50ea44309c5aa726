/*
 * Runs one of two banner actions chosen by kind. Kind 0 fades the banner's current text view to
 * transparent over 200 ms and then hands it to a ViewRemover; any other value resets the banner.
 */
package app.core;

import android.widget.TextView;

public final class FadeOutRunnable implements Runnable {
    public final int kind;
    public final BannerView owner;

    public FadeOutRunnable(BannerView bannerView, int kind) {
        this.kind = kind;
        this.owner = bannerView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BannerView bannerView = this.owner;
                TextView textView = bannerView.currentView;
                // With no text view showing there is nothing to fade, and nothing is scheduled.
                if (textView != null) {
                    textView.animate().alpha(0.0f).setDuration(200L).withEndAction(new ViewRemover(textView, bannerView, 1)).start();
                    return;
                }
                return;
            default:
                this.owner.reset();
                return;
        }
    }
}
