package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ScrollView;

/**
 * Returning zero below means focus changes in children never move the scroll position.
 */
public final class FixedScrollView extends ScrollView {
    public FixedScrollView(Context context) {
        super(context);
    }

    // Never scrolls on its own to bring a child rectangle into view.
    @Override
    public final int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
