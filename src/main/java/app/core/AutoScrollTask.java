/*
 * Scrolls a card's title view on each animation frame and posts itself again until the total
 * duration runs out, then clears the host's pending animation and resets the title. The task reads
 * itself back from the shared holder, so it reposts the very Runnable that the host records as
 * pending. It stops silently as soon as the host's pendingAnimation no longer matches the holder's
 * value. Replacing or clearing pendingAnimation is therefore enough to end a running loop.
 */
package app.core;

import android.os.SystemClock;
import android.view.View;

public final class AutoScrollTask implements Runnable {
    public final VideoCardView host;
    public final ValueHolder tickHolder; // holds the self-referencing Runnable
    public final long startTime;
    public final long totalDuration;
    public final long period;
    public final long fadeDuration;
    public final int maxScroll;
    public final long curveSpan;
    public final int endScroll;

    public AutoScrollTask(VideoCardView host, ValueHolder tickHolder, long startTime, long totalDuration,
                          long period, long fadeDuration, int maxScroll, long curveSpan, int endScroll) {
        this.host = host;
        this.tickHolder = tickHolder;
        this.startTime = startTime;
        this.totalDuration = totalDuration;
        this.period = period;
        this.fadeDuration = fadeDuration;
        this.maxScroll = maxScroll;
        this.curveSpan = curveSpan;
        this.endScroll = endScroll;
    }

    @Override
    public final void run() {
        VideoCardView host = this.host;
        Runnable me = host.pendingAnimation;
        View target = host.titleText;
        ValueHolder holder = this.tickHolder;

        // Ensure that we are still the pending animation and able to be rescheduled
        if (me != (Runnable) holder.value) {
            // A newer animation or a cancel has replaced this one, so no scroll is applied and
            // nothing is reposted.
            return;
        }

        long elapsed = SystemClock.uptimeMillis() - this.startTime;
        // Clamping makes the last frame compute the position for exactly totalDuration and then
        // take the completion branch below.
        if (elapsed > this.totalDuration) {
            elapsed = this.totalDuration;
        }

        int nextScroll;
        
        // Stay at the top for 1.5 s, then repeat each period: scroll to maxScroll over fadeDuration,
        // hold for 1.6 s, then move towards endScroll over curveSpan
        if (elapsed < 1500L) {
            nextScroll = 0;
        } else {
            // Position inside the repeating cycle; with period 5000, elapsed 7000 gives (7000 -
            // 1500) % 5000 = 500.
            long t2 = (elapsed - 1500L) % this.period;
            long fade = this.fadeDuration;
            
            if (t2 < fade) {
                // Linear ramp; with fade 1000, t2 500 and maxScroll 200 the ratio is 0.5 and the
                // scroll is 100.
                float ratio = (float) t2 / (float) fade;
                nextScroll = (int) (ratio * (float) maxScroll);
            } else if (t2 < fade + 1600L) {
                nextScroll = maxScroll;
            } else {
                // The ratio is measured from the end of the hold and moves the offset linearly
                // from maxScroll toward endScroll.
                float ratio = (float) (t2 - fade - 1600L) / (float) curveSpan;
                nextScroll = (int) ((float) (endScroll - maxScroll) * ratio + (float) maxScroll);
            }
        }

        target.scrollTo(0, nextScroll);

        // Equality with totalDuration means the clamped final frame was drawn, so the loop ends.
        if (elapsed < this.totalDuration) {
            Runnable next = (Runnable) holder.value;
            target.postOnAnimation(next);
        } else {
            // Animation complete
            host.pendingAnimation = null;
            host.resetTitle();
        }
    }
}
