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
    /**
     * The anchor's place: its parents from the window's root down, and the child index of each
     * view on the way to it.
     */
    public final java.util.ArrayList<View> anchorParents = new java.util.ArrayList<>();
    public final java.util.ArrayList<Integer> anchorPath = new java.util.ArrayList<>();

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
        for (View v = anchorView; v != null && v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            anchorParents.add(0, (View) v.getParent());
            anchorPath.add(0, ((ViewGroup) v.getParent()).indexOfChild(v));
        }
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

        // Focus goes back to the anchor; when a redraw of its page has replaced it, to the view now
        // at its place (the row drawn again) under the nearest of its parents still attached.
        View back = anchorView;
        int depth = anchorParents.size();
        while (back != null && !back.isAttachedToWindow() && depth > 0) {
            back = anchorParents.get(--depth);
        }
        for (int i = depth; i < anchorPath.size(); i++) {
            back = back instanceof ViewGroup ? ((ViewGroup) back).getChildAt(anchorPath.get(i)) : null;
        }
        if (restoreFocus && back != null && back.isAttachedToWindow()) {
            back.requestFocus();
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
