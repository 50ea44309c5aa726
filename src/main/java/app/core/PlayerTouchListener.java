/*
 * Touch handler for one overlay button of NativePlayerActivity, given by listItem. A press selects
 * that button: it sets BUTTONS control mode, stores the button's index in interactionEntries,
 * refreshes focus and starts a long-press timer. A release cancels the timer and, when
 * cancelLongPress returns false, runs the focused button, calling onButtonTouched first in touch
 * mode. A cancel only stops the timer.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

import com.elvetix.bt.NativePlayerActivity;

public final class PlayerTouchListener implements View.OnTouchListener {
    public final NativePlayerActivity activity;
    public final InteractionType listItem;
    
    public PlayerTouchListener(NativePlayerActivity activity, InteractionType listItem) {
        this.activity = activity;
        this.listItem = listItem;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        NativePlayerActivity nativePlayerActivity;
        nativePlayerActivity = activity;
        int actionMasked = motionEvent.getActionMasked();
        // 0, 1 and 3 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_CANCEL; moves and other
        // actions return false and are not consumed.
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked != 3) {
                    return false;
                }
                nativePlayerActivity.cancelLongPress();
                return true;
            }
            // When cancelLongPress returns true, the release is consumed without running any
            // button.
            if (!nativePlayerActivity.cancelLongPress()) {
                if (nativePlayerActivity.getWindow().getDecorView().isInTouchMode()) {
                    nativePlayerActivity.onButtonTouched(view);
                }
                nativePlayerActivity.performFocusedButton();
            }
            return true;
        }
        nativePlayerActivity.controlMode = OverlayControlMode.BUTTONS;
        int indexOf = nativePlayerActivity.interactionEntries.indexOf(listItem);
        // A button missing from interactionEntries falls back to focusing the first one.
        if (indexOf < 0) {
            indexOf = 0;
        }
        nativePlayerActivity.selectedEntryIndex = indexOf;
        nativePlayerActivity.updateButtonFocus();
        nativePlayerActivity.scheduleLongPress();
        return true;
    }
}
