package app.core;

/**
 * A dialog's Cancel button (kind 0: the favourite-folder dialog): closes the overlay.
 */
public final class Action2 implements ValueTransform {
    public final OverlayDismisser overlay;
    public final int kind;

    public Action2(OverlayDismisser overlay, int kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object view) {
        overlay.dismiss(true);
        return MediaHelper.UNIT;
    }
}
