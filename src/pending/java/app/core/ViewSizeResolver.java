/*
 * Picks a target size along one axis: the layout parameter size minus padding when positive, else
 * the view size minus padding when positive. For example a param of 300 and padding 20 give 280,
 * and a param of -1 with a view size of 500 give 480. If neither is positive, the result is 0
 * unless layout is not pending and the param is -2, in which case the longer side of the default
 * display is used.
 */
package app.core;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;


public final class ViewSizeResolver {
    /**
     * Filled on first use and shared by every instance.
     */
    public static Integer maxDisplayDimension;
    public final ArrayList sizeCallbacks = new ArrayList();
    public ResizeRequest request;
    public final View view;

    public ViewSizeResolver(View view) {
        this.view = view;
    }

    public final int resolveDimension(int viewSize, int paramSize, int padding) {
        int adjustedParamSize = paramSize - padding;
        if (adjustedParamSize > 0) {
            return adjustedParamSize;
        }
        int adjustedViewSize = viewSize - padding;
        if (adjustedViewSize > 0) {
            return adjustedViewSize;
        }
        View view = this.view;
        if (view.isLayoutRequested() || paramSize != -2) {
            // 0 means the size is not known yet.
            return 0;
        }
        // WRAP_CONTENT 时按屏幕最长边处理
        Log.isLoggable("CustomViewTarget", 4);
        Context context = view.getContext();
        if (maxDisplayDimension == null) {
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            Preconditions.checkNotNull("Argument must not be null", windowManager);
            Display defaultDisplay = windowManager.getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            maxDisplayDimension = Integer.valueOf(Math.max(point.x, point.y));
        }
        return maxDisplayDimension.intValue();
    }
}
