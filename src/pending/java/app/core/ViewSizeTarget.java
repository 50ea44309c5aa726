/*
 * Works out one target dimension for an ImageView from its layout param and measured size, each
 * minus padding. resolveSize prefers the param, then the measured size. For a wrap-content param
 * on a view with no pending layout, it falls back to the larger screen dimension, cached in a
 * static field shared by all instances. Otherwise it returns 0, leaving the size unknown.
 */
package app.core;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;

public final class ViewSizeTarget {
    public SizeReadyCallback target;
    public final View view;
    public final ArrayList callbacks = new ArrayList<>();
    public static Integer cachedScreenSize;

    public ViewSizeTarget(ImageView imageView) {
        this.view = imageView;
    }

    public final int resolveSize(int viewSize, int paramSize, int paddingSize) {

        // Example: param 300 with padding 20 gives 280, while param -2 with padding 0 is not
        // positive, so the measured size is tried next.
        int adjustedParamSize = paramSize - paddingSize;
        if (adjustedParamSize > 0) {
            return adjustedParamSize;
        }
        int adjustedViewSize = viewSize - paddingSize;
        if (adjustedViewSize > 0) {
            return adjustedViewSize;
        } else if (!this.view.isLayoutRequested() && paramSize == -2) {
            Log.isLoggable("ViewTarget", 4);
            Context context = this.view.getContext();
            Object service;
            // The screen size is read only while cachedScreenSize is null; later calls from any
            // instance reuse the stored value even if the display changes.
            if (cachedScreenSize == null) {
                service = context.getSystemService("window");
                Assertions.checkNotNull("Argument must not be null", service);
                WindowManager windowManager = (WindowManager) service;
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                cachedScreenSize = Math.max(size.x, size.y);
            }

            return cachedScreenSize.intValue();
        } else {
            return 0;
        }
    }
}
