/*
 * Runs when an animation finishes and dispatches on type, which decides what b must be. Type 0
 * treats b as an InteractiveChoiceController and, if its overlay is still shown, applies its
 * default choice. Any other type treats b as a NativePlayerActivity and, if its overlays are
 * visible, fades them all out. If b is not of the class that type implies, the cast fails with a
 * ClassCastException.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.elvetix.bt.NativePlayerActivity;

import java.util.Iterator;
import java.util.List;

public final class AnimEndListener extends AnimatorListenerAdapter {
    /**
     * 0 selects the choice-controller branch; every other value selects the player-activity
     * branch.
     */
    public final int type;
    public final Object b;

    public AnimEndListener(int i, Object obj) {
        this.type = i;
        this.b = obj;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        InteractiveChoice interactiveChoice;
        switch (this.type) {
            case 0:
                UtilsKt.checkParameterIsNotNull("animation", animator);
                InteractiveChoiceController interactiveChoiceController = (InteractiveChoiceController) this.b;
                if (interactiveChoiceController.overlayShown) {
                    // Linear search of savedState for the first choice flagged isDefault; the loop
                    // leaves interactiveChoice null when none is flagged.
                    Iterator it = ((Iterable) interactiveChoiceController.savedState).iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            interactiveChoice = null;
                            break;
                        }
                        Object next = it.next();
                        if (((InteractiveChoice) next).isDefault) {
                            interactiveChoice = (InteractiveChoice) next;
                            break;
                        }
                    }
                    InteractiveChoice interactiveChoice2 = interactiveChoice;
                    // With no default, the first saved choice is used instead, so a list with
                    // entries always yields a choice.
                    if (interactiveChoice == null) {
                        interactiveChoice2 = (InteractiveChoice) CollectionsKt.firstOrNullList((List) interactiveChoiceController.savedState);
                    }
                    // An empty savedState gives null here, and then the overlay is left as it is.
                    if (interactiveChoice2 != null) {
                        interactiveChoiceController.clearOverlay();
                        interactiveChoiceController.applyChoice(interactiveChoice2);
                        return;
                    }
                    return;
                }
                return;
            default:
                UtilsKt.checkParameterIsNotNull("a", animator);
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.b;
                if (nativePlayerActivity.overlaysVisible) {
                    // The flags change before the fades start, so a second end callback sees
                    // overlaysVisible false and does nothing.
                    nativePlayerActivity.overlaysVisible = false;
                    nativePlayerActivity.overlaysHidden = true;
                    Iterator it2 = nativePlayerActivity.overlayViews.iterator();
                    while (it2.hasNext()) {
                        View view = (View) it2.next();
                        // Each view fades to alpha 0 over 280 ms, and an end action built from
                        // that view runs once its own fade completes.
                        view.animate().alpha(0.0f).setDuration(280L).withEndAction(new UiTask3(16, view)).start();
                    }
                    nativePlayerActivity.onOverlaysHidden();
                    return;
                }
                return;
        }
    }
}
