/*
 * A WebView that still runs the default touch and click handling but always returns false,
 * reporting each touch and click as not handled.
 */
package app.core;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

public final class NonTouchWebView extends WebView {
    public NonTouchWebView(Context context) {
        super(context, null);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return false;
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return false;
    }
}
