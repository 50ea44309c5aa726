/*
 * Runs a three-step removal of a RingImageView. Kind 0 posts kind 1 on the view after 1800 ms.
 * Kind 1 fades the view to alpha 0 over 400 ms. The fade's end action is a kind 2 task built by
 * the second constructor, which removes the view from its FrameLayout and then invokes the
 * callback. Each step passes the same view, layout and callback on to the next one.
 */
package app.core;

import android.widget.FrameLayout;

public final class AnimatedViewTask implements Runnable {
    public final RingImageView view;
    public final FrameLayout layout;
    public final CallableTask callback;
    public final int kind;

    public AnimatedViewTask(RingImageView view, FrameLayout frameLayout, CallableTask callback, int kind) {
        this.kind = kind;
        this.view = view;
        this.layout = frameLayout;
        this.callback = callback;
    }

    /**
     * Always builds the final removal step (kind 2); the layout and view parameters come in the
     * reverse order of the main constructor.
     */
    public AnimatedViewTask(FrameLayout frameLayout, RingImageView view, CallableTask callback) {
        this.kind = 2;
        this.layout = frameLayout;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RingImageView view = this.view;
                view.postDelayed(new AnimatedViewTask(view, this.layout, this.callback, 1), 1800L);
                break;
            case 1:
                RingImageView fadingView = this.view;
                FrameLayout frameLayout = this.layout;
                fadingView.animate()
                        .alpha(0.0f)
                        .setDuration(400L)
                        .withEndAction(new AnimatedViewTask(frameLayout, fadingView, this.callback))
                        .start();
                break;
            default:
                this.layout.removeView(this.view);
                this.callback.invoke();
                break;
        }
    }
}
