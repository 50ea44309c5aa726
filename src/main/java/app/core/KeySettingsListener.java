/*
 * Key listener with two behaviours, chosen by which constructor built it. In mode 0 it learns a
 * key: it rejects reserved keys with a message, and otherwise dismisses the host overlay and hands
 * the key code to an ActionDispatcher2. In mode 1 it drives D-pad handling for one search-history
 * row. A held ENTER or DPAD_CENTER is timed through a LongPressDetector, a short press submits the
 * row's text as a search, and up, down and left move focus between rows, toggles and nearby lists.
 * The generic Object fields are cast according to the mode.
 */
package app.core;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.ArrayList;

public final class KeySettingsListener implements View.OnKeyListener {
    public final int mode;
    public final Object owner;
    public final int position;
    public final TextView textView;
    public final Object helper;
    public final Object extra;

    /**
     * Builds mode 1. The owner is the long-press timer, position is the row index, helper is the
     * container and extra is the row's search text.
     */
    public KeySettingsListener(LongPressDetector owner, int position, BlurContainer helper, TextView textView, String extra) {
        this.mode = 1;
        this.owner = owner;
        this.position = position;
        this.helper = helper;
        this.textView = textView;
        this.extra = extra;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        int[] iArr;
        switch (this.mode) {
            case 0:
                // Mode 0 acts only on ACTION_DOWN (0). BACK is returned unconsumed, so it keeps
                // its default handling instead of being learned.
                if (event.getAction() != 0 || keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                iArr = ActionLabels.actionLabelIds;
                // System and navigation keys cannot be learned
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                        || (keyCode >= 19 && keyCode <= 26)) {
                    // In mode 0, position holds the text colour used for the rejection message,
                    // not an index. Key codes 19 to 26 are the D-pad directions, DPAD_CENTER,
                    // volume up and down, and power.
                    this.textView.setText(((Activity) this.owner).getString(R.string.key_settings_learn_reserved));
                    this.textView.setTextColor(this.position);
                    return true;
                }
                // The host must already be set. If it is null, throwUninitialized reports it and
                // the key is neither dismissed nor dispatched.
                Object obj = ((ValueHolder) this.helper).value;
                if (obj == null) {
                    UtilsKt.throwUninitialized("host");
                    throw null;
                }
                ((OverlayDismisser) obj).dismiss(true);
                ((ActionDispatcher2) this.extra).invoke(Integer.valueOf(keyCode));
                return true;
            default:
                BlurContainer blurContainer = (BlurContainer) this.helper;
                ArrayList arrayList = blurContainer.getHistoryItems();
                LongPressDetector longPressDetector = (LongPressDetector) this.owner;
                int i = this.position;
                TextView view2 = this.textView;
                Object extra = this.extra;
                String str = (String) extra;
                boolean z = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
                int action = event.getAction();
                // Of the non-down events, only the release of ENTER or DPAD_CENTER is handled.
                // Every other release or multiple event passes through.
                if (action != 0) {
                    if (action != 1 || !z) {
                        return false;
                    }
                    // A release cancels the pending long-press task and then clears the triggered
                    // flag, so the next press starts fresh. The search runs only if the long-press
                    // action did not already fire. Either way the release is consumed.
                    longPressDetector.cancelPending();
                    boolean z2 = longPressDetector.triggered;
                    longPressDetector.triggered = false;
                    if (!z2) {
                        blurContainer.submitSearch(str);
                        return true;
                    }
                    return true;
                }
                // Scheduling only when the repeat count is 0 means a held key starts one
                // long-press task, not one per auto-repeat.
                if (z && event.getRepeatCount() == 0) {
                    longPressDetector.schedule(new ActionTask(blurContainer, str, view2, 7));
                }
                // ENTER is consumed here, after the long-press scheduling. DPAD_CENTER is consumed
                // further down by case 23.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                switch (keyCode) {
                    case 19:
                        // On the first row, up moves focus to the history toggle. Otherwise it
                        // moves to the previous row's TextView, which assumes the history list is
                        // in row order.
                        if (i == 0) {
                            blurContainer.getHistoryToggle().requestFocus();
                            return true;
                        }
                        ((TextView) arrayList.get(i - 1)).requestFocus();
                        return true;
                    case 20:
                        // getOrNull yields null past the last row. Down on the last row is still
                        // consumed, so focus does not leave the list.
                        TextView textView = (TextView) CollectionsKt.getOrNull(i + 1, arrayList);
                        if (textView != null) {
                            textView.requestFocus();
                            return true;
                        }
                        return true;
                    case 21:
                        View view3 = blurContainer.getHotToggle();
                        // Left picks the nearest target among the hot toggle and whichever list is
                        // visible, suggestions first, then hot rows. With neither visible it
                        // focuses the hot toggle directly.
                        if (blurContainer.getSuggestList().getVisibility() == View.VISIBLE) {
                            ArrayBuilder views = new ArrayBuilder();
                            views.add(view3);
                            views.addAll(blurContainer.getSuggestionRows());
                            BlurContainer.requestFocusNearest(view2, views.flatten(), blurContainer.getHotToggle());
                            return true;
                        } else if (blurContainer.getHotList().getVisibility() == View.VISIBLE) {
                            ArrayBuilder views = new ArrayBuilder();
                            views.add(view3);
                            views.addAll(blurContainer.getHotRows());
                            BlurContainer.requestFocusNearest(view2, views.flatten(), view3);
                            return true;
                        } else {
                            view3.requestFocus();
                            return true;
                        }
                    // Right and center are swallowed so focus stays on the row. Any other key
                    // falls through unconsumed.
                    case 22:
                    case 23:
                        return true;
                    default:
                        return false;
                }
        }
    }

    /**
     * Builds mode 0. Here position is a colour, helper holds the overlay host and extra receives
     * the learned key code.
     */
    public KeySettingsListener(TextView textView, Activity owner, int position, ValueHolder helper, ActionDispatcher2 extra) {
        this.mode = 0;
        this.textView = textView;
        this.owner = owner;
        this.position = position;
        this.helper = helper;
        this.extra = extra;
    }
}
