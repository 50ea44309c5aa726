package app.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A full-size layer over the home tab's grid. It starts hidden and takes neither focus nor
 * touches, so the grid under it keeps working; the first commit never shows it.
 */
public final class LoadingOverlay extends FrameLayout {
    public LoadingOverlay(Context context) {
        super(context);
        setVisibility(View.GONE);
        setFocusable(false);
        setClickable(false);
    }
}
