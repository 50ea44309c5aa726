/*
 * Runnable that carries out one step of taking a text view off a BannerView, with kind choosing
 * the step. Kind 0 fades the view out over 260 ms and then runs kind 2, which removes the view and
 * clears the banner's previousView and hideTask if they held it. Kind 1 removes the view, clears
 * currentView and hides the banner once it has no children. Kind 3 only removes the view, and any
 * other kind either fades it over 300 ms before a FadeOutRunnable or resets the banner at once.
 * The two constructors differ only in argument order.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

public final class ViewRemover implements Runnable {
    public final int kind;
    public final BannerView parent;
    public final TextView view;

    public ViewRemover(BannerView bannerView, TextView textView, int i2) {
        this.kind = i2;
        this.parent = bannerView;
        this.view = textView;
    }

    public ViewRemover(TextView textView, BannerView bannerView, int i2) {
        this.kind = i2;
        this.view = textView;
        this.parent = bannerView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BannerView banner = this.parent;
                TextView textView = this.view;
                // Each step first checks that the view is still a child of this banner, so a view
                // already removed or moved elsewhere is left alone.
                if (textView.getParent() == banner) {
                    textView.animate().cancel();
                    textView.animate().alpha(0.0f).setDuration(260L).withEndAction(new ViewRemover(textView, banner, 2)).start();
                    return;
                }
                return;
            case 1:
                BannerView bannerView1 = this.parent;
                View view = this.view;
                if (view.getParent() == bannerView1) {
                    bannerView1.removeView(view);
                }
                if (bannerView1.currentView == view) {
                    bannerView1.currentView = null;
                }
                if (bannerView1.getChildCount() == 0) {
                    bannerView1.setVisibility(View.GONE);
                    return;
                }
                return;
            case 2:
                BannerView banner2 = this.parent;
                View view2 = this.view;
                if (view2.getParent() == banner2) {
                    banner2.removeView(view2);
                }
                if (banner2.previousView == view2) {
                    banner2.previousView = null;
                    banner2.hideTask = null;
                    return;
                }
                return;
            case 3:
                ViewGroup viewGroup2 = this.parent;
                View view3 = this.view;
                ViewParent viewParent = view3.getParent();
                if (viewParent == viewGroup2) {
                    viewGroup2.removeView(view3);
                    return;
                }
                return;
            default:
                BannerView bannerView = this.parent;
                // A detached banner or a null view skips the fade, and the banner is reset
                // directly.
                if (!bannerView.isAttachedToWindow() || this.view == null) {
                    bannerView.reset();
                    return;
                } else {
                    this.view.animate().alpha(0.0f).setDuration(300L).withEndAction(new FadeOutRunnable(bannerView, 1)).start();
                    return;
                }
        }
    }
}
