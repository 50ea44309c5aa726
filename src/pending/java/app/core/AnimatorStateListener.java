/*
 * Drives an AnchoredPopup's state from animator callbacks, with stage choosing the end state.
 * Every start sets state 3. Stage 0 ends in state 1 and any other stage in state 2. In both cases,
 * if postPending is set, pendingAction is posted through the DropdownPopup handler and the flag is
 * cleared, so the action runs once after the animation.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimatorStateListener extends AnimatorListenerAdapter {
    public final int stage;
    public final AnchoredPopup owner;
    public final DropdownPopup handler;

    public AnimatorStateListener(AnchoredPopup anchoredPopup, DropdownPopup dropdownPopup, int i) {
        super();
        this.stage = i;
        this.owner = anchoredPopup;
        this.handler = dropdownPopup;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.stage) {
            case 0:
                this.owner.setState(1);
                AnchoredPopup anchoredPopup = this.owner;
                // Clearing postPending right after posting stops a later end callback from posting
                // the same action again.
                if (anchoredPopup.postPending) {
                    this.handler.post(anchoredPopup.pendingAction);
                    this.owner.postPending = false;
                    return;
                }
                return;
            default:
                this.owner.setState(2);
                AnchoredPopup anchoredPopup2 = this.owner;
                if (anchoredPopup2.postPending) {
                    this.handler.post(anchoredPopup2.pendingAction);
                    this.owner.postPending = false;
                    return;
                }
                return;
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (this.stage) {
            case 0:
                this.owner.setState(3);
                return;
            case 1:
                this.owner.setState(3);
                return;
            default:
                this.owner.setState(3);
                return;
        }
    }
}
