package app.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.LinkedHashSet;

public final class OverlayDismisser {
    /**
     * Shared by all instances and locked on itself while it is modified.
     */
    public static final LinkedHashSet<OverlayDismisser> pendingSessions;

    public KeyFrameLayout target;
    public boolean dismissed;
    public final Activity activity;
    public final View anchorView;
    public final boolean fade;
    public final ItemSource onDismiss;
    public final ItemSource onHide;

    static {
        new MediaHelper2(22);
        pendingSessions = new LinkedHashSet<>();
    }

    public OverlayDismisser(Activity activity, View anchorView, boolean fade,
                            ItemSource onDismiss, ItemSource onHide) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.fade = fade;
        this.onDismiss = onDismiss;
        this.onHide = onHide;
    }

    /**
     * Runs once: later calls return at once. The overlay leaves pendingSessions even if it has no
     * target.
     */
    public final void dismiss(boolean restoreFocus) {
        if (dismissed) return;
        dismissed = true;
        synchronized (pendingSessions) {
            pendingSessions.remove(this);
        }

        KeyFrameLayout view = target;
        if (view == null) return;
        target = null;

        // Focus goes back to the anchor only while the anchor is still attached to a window.
        if (restoreFocus && anchorView != null && anchorView.isAttachedToWindow()) {
            anchorView.requestFocus();
        }

        if (onDismiss != null) {
            onDismiss.invoke();
        }

        if (fade) {
            // The fading view stops taking clicks and focus during the animation. The fade time
            // comes from a preference, defaulting to 180 ms and clamped to 30..300 ms.
            view.setClickable(false);
            view.setFocusable(false);
            view.animate()
                    .alpha(0f)
                    .setDuration(
                            UtilsKt.coerceInInt(
                                    AppPrefs.getIntPref("transition_fade_out_ms", 180), 30, 300)
                    )
                    .withEndAction(new ViewRunnable2(view, 1))
                    .start();
        } else {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    public final boolean isShowing() {
        return target != null && !dismissed;
    }
}
