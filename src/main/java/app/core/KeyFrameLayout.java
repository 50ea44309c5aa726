/*
 * FrameLayout whose key and focus handling depend on mode and on the type of owner. In mode 0 the
 * owner is an OverlayDismisser: Back and Escape close it, and focus searches stay inside the
 * layout. In any other mode the owner is a GalleryPager, and left and right D-pad presses become
 * page shifts.
 */
package app.core;

import android.content.Context;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public final class KeyFrameLayout extends FrameLayout {
    public final Object owner;
    public final int mode;

    public KeyFrameLayout(Object obj, Context context, int i) {
        super(context);
        this.mode = i;
        this.owner = obj;
    }

    @Override // android.view.ViewGroup, android.view.View
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        switch (this.mode) {
            case 0:
                if (keyEvent == null) {
                    UtilsKt.checkParameterIsNotNull("event", keyEvent);
                }
                // Other keys pass through. Back and Escape are consumed on both down and up, but
                // only the down event acts, so one press closes the overlay once.
                if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK && keyEvent.getKeyCode() != KeyEvent.KEYCODE_ESCAPE) {
                    return super.dispatchKeyEvent(keyEvent);
                }
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    OverlayDismisser dismisser = (OverlayDismisser) this.owner;
                    // A set onHide callback takes the place of the default dismiss(true).
                    ItemSource itemSource = dismisser.onHide;
                    if (itemSource != null) {
                        itemSource.invoke();
                    } else {
                        dismisser.dismiss(true);
                    }
                }
                return true;
            default:
                if (keyEvent == null) {
                    UtilsKt.checkParameterIsNotNull("event", keyEvent);
                }
                // Only the down event shifts the page; the matching up event and any other key go
                // to normal dispatch.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    int keyCode = keyEvent.getKeyCode();
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        GalleryPager.shift((GalleryPager) this.owner, -1);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        GalleryPager.shift((GalleryPager) this.owner, 1);
                        return true;
                    }
                }
                return super.dispatchKeyEvent(keyEvent);
        }
    }

    @Override
    public View focusSearch(int i) {
        switch (this.mode) {
            case 0:
                // Searches from no focused view with this layout as the root. When nothing is
                // found, the layout itself is returned, so focus does not leave it.
                View nextFocus = FocusFinder.getInstance().findNextFocus(this, null, i);
                return nextFocus == null ? this : nextFocus;
            default:
                return super.focusSearch(i);
        }
    }

    @Override
    public View focusSearch(View view, int i) {
        switch (this.mode) {
            case 0:
                if (view == null) {
                    UtilsKt.checkParameterIsNotNull("focused", view);
                }
                // Bounded to this layout as the root, so a null result means there is no further
                // target inside it.
                return FocusFinder.getInstance().findNextFocus(this, view, i);
            default:
                return super.focusSearch(view, i);
        }
    }
}
