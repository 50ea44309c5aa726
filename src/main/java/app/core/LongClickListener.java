/*
 * Long-press handler for a history entry. It first cancels the detector's pending action, then
 * opens the delete popup for the entry's key beside its label. It returns true so the long press
 * is consumed and no click follows.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

public final class LongClickListener implements View.OnLongClickListener {
    public final BlurContainer handler;
    public final String key;
    public final TextView label;
    public final LongPressDetector panel;

    public LongClickListener(LongPressDetector longPressDetector, BlurContainer settingsPanel12, String str, TextView textView) {
        this.panel = longPressDetector;
        this.handler = settingsPanel12;
        this.key = str;
        this.label = textView;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View v) {
        this.panel.cancelPending();
        this.handler.showHistoryDeletePopup(this.key, this.label);
        return true;
    }
}
