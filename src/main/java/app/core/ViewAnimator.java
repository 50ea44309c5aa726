/*
 * Runs one of several small view actions, chosen by an action code, as a Runnable; case 9, for
 * example, uses one as an animation end action. The codes cover focusing the view and detaching it
 * from its parent. They also cover settling its scale back to 1, and hiding it while resetting
 * alpha or translation so it can be shown again unchanged.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class ViewAnimator implements Runnable {
    public final int action;
    public final View target;

    public ViewAnimator(View view, int action) {
        this.action = action;
        this.target = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        View target = this.target;
        switch (action) {
            case 0:
                target.requestFocus();
                return;
            case 1:
                ViewParent parent = target.getParent();
                // Detaching is skipped when the view has no parent or the parent is not a
                // ViewGroup.
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (viewGroup != null) {
                    viewGroup.removeView(target);
                    return;
                }
                return;
            case 2:
                ViewParent parent2 = target.getParent();
                ViewGroup viewGroup2 = parent2 instanceof ViewGroup ? (ViewGroup) parent2 : null;
                if (viewGroup2 != null) {
                    viewGroup2.removeView(target);
                    return;
                }
                return;
            case 3:
                target.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                return;
            case 4:
                target.animate().scaleX(1.0f).scaleY(1.0f).setDuration(160).start();
                return;
            case 5:
                target.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                return;
            case 6:
                target.setVisibility(View.GONE);
                target.setAlpha(1.0f);
                return;
            case 7:
                target.setVisibility(View.GONE);
                target.setTranslationX(0.0f);
                return;
            case 8:
                target.setVisibility(View.GONE);
                target.setAlpha(1.0f);
                return;
            case 9:
                // Grows the view to 1.4 times over 150 ms, then chains action 10, which falls to
                // the default branch and returns the view to scale 1, giving a short pulse.
                target.animate().scaleX(1.4f).scaleY(1.4f).setDuration(150L).withEndAction(new ViewAnimator(target, 10)).start();
                return;
            default:
                target.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start();
                return;
        }
    }
}
