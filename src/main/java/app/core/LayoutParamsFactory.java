package app.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Layout parameters of the players' banners.
 */
public final class LayoutParamsFactory {
    private LayoutParamsFactory() {
    }

    /** A banner over the picture: wrap-content, centred at the top, 24 dp down. */
    public static FrameLayout.LayoutParams createLayoutParams(Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = (int) (24 * context.getResources().getDisplayMetrics().density);
        return params;
    }
}
