/*
 * Row callback that shares state with a SettingsPanel2. If the panel's decoderStatus flag is set,
 * the call only clears the flag. Otherwise, when hideSecond is on, it saves the last seen version
 * and hides a nested child view of the row.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

/**
 * hideSecond 为真时 隐藏按键行的第二列
 */
public final class RowVisibilityFunction implements ValueTransform {
    public final SettingsPanel2 state;
    public final boolean hideSecond;

    public RowVisibilityFunction(SettingsPanel2 state, boolean hideSecond) {
        this.state = state;
        this.hideSecond = hideSecond;
    }

    @Override
    public final Object invoke(Object obj) {
        View view = (View) obj;
        UtilsKt.checkParameterIsNotNull("row", view);
        SettingsPanel2 settingsPanel = this.state;
        // A set decoderStatus consumes this call: the flag is cleared and nothing is hidden, so
        // only a later call can hide the column.
        if (settingsPanel.decoderStatus) {
            settingsPanel.decoderStatus = false;
        } else if (this.hideSecond) {
            settingsPanel.saveLastSeenVersion();
            View first = null;
            // Walks from the row to its first child, then to that child's first child, giving null
            // as soon as a level is not a ViewGroup. A plain TextView row therefore leaves nothing
            // to hide.
            ViewGroup viewGroup = view instanceof ViewGroup ? (ViewGroup) view : null;
            View viewGroupGetChildAt = viewGroup != null ? viewGroup.getChildAt(0) : null;
            ViewGroup viewGroup2 = viewGroupGetChildAt instanceof ViewGroup ? (ViewGroup) viewGroupGetChildAt : null;
            View viewGroupGetChildAt2 = viewGroup2 != null ? viewGroup2.getChildAt(0) : null;
            if (viewGroupGetChildAt2 instanceof ViewGroup) {
                first = (ViewGroup) viewGroupGetChildAt2;
            }
            ViewGroup viewGroup3 = (ViewGroup) first;
            // The view needs at least two children. GONE also removes the hidden child's space
            // from layout.
            if (viewGroup3 != null && viewGroup3.getChildCount() > 1) {
                viewGroup3.getChildAt(1).setVisibility(View.GONE);
            }
        }
        // Always returns the unit value, since the work happens on the view and the panel state.
        return MediaHelper.UNIT;
    }
}
