package app.core;

import com.elvetix.bt.LivePlayerActivity;

/**
 * A one-argument callback handed to a panel; kind picks the job. Kind 12: the selection moved
 * in the live player's side panel (its CommentPanel.onItemFocus) - the user is busy, so the
 * controls' hide timer starts over.
 */
public final class DeferredCallback implements ValueTransform {
    public final int kind;
    public final Object owner;

    public DeferredCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 12:
                ((LivePlayerActivity) owner).scheduleHideControls();
                return MediaHelper.UNIT;
            default:
                throw new IllegalStateException("DeferredCallback: unknown kind " + kind);
        }
    }
}
