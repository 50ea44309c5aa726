package app.core;

import android.view.View;

/** View state checks. */
public final class ViewChecks {
    private ViewChecks() {
    }

    /**
     * Whether view is in a window (attached), so its layout can change now; while its page is
     * still being built it is not.
     */
    public static boolean isReady(View view) {
        return view != null && view.isAttachedToWindow();
    }
}
