package app.core;

import android.view.View;

/**
 * Kind 0 activates and any other kind deactivates the child at index. The child is looked up when
 * invoked, so the list must still hold that index then.
 */
public final class ViewIndexAction implements ItemSource {
    public final BlurContainer owner;
    public final int index;
    public final int kind;

    public ViewIndexAction(BlurContainer owner, int index, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                owner.activateView((View) owner.childViews.get(index));
                break;
            default:
                owner.deactivateView((View) owner.childViews.get(index));
                break;
        }
        return MediaHelper.UNIT;
    }
}
