/*
 * Handles long presses: when enabled it clears the UsageView's data and consumes the press, and
 * when disabled it returns false so the press is left to other handling.
 */
package app.core;

import android.view.View;

public final class LongClickHandler2 implements View.OnLongClickListener {
    public final boolean enabled;
    public final UsageView callback;

    public LongClickHandler2(boolean enabled, UsageView usageView) {
        this.enabled = enabled;
        this.callback = usageView;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (!this.enabled) {
            return false;
        }
        this.callback.clearData();
        return true;
    }

}
