/*
 * Keeps a view clear of the display cutout each time window insets are applied. Blocker views
 * added on the previous pass are always removed from the container first. On TV or non-touch
 * setups, the view is padded by the cutout's safe insets. On touch devices, the view keeps its
 * base padding, and an opaque clickable blocker is placed over each cutout rectangle. In both
 * cases the callback receives the rectangles used, and the insets are returned unchanged.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class WindowInsetsHandler implements InsetsListener {
    /**
     * Blocker views this handler added last time, so the next pass can remove them.
     */
    public final ArrayList views;
    public final ValueTransform callback;
    /**
     * Base padding in left, top, right, bottom order. Every pass starts from these values, so
     * cutout amounts never add up across passes.
     */
    public final int[] padding;
    public final FrameLayout container;

    public WindowInsetsHandler(ArrayList views, ValueTransform callback, int[] padding, FrameLayout container) {
        this.views = views;
        this.callback = callback;
        this.padding = padding;
        this.container = container;
    }

    @Override
    public final WindowInsetsCompat2 onApplyInsets(View view, WindowInsetsCompat2 insets) {
        Iterable list;
        UtilsKt.checkParameterIsNotNull("v", view);
        CutoutWrapper cutoutWrapper = CutoutWrapper.of(insets.platformInsets);
        ArrayList arrayList = this.views;
        ViewGroup viewGroup = this.container;
        Iterator oldViews = arrayList.iterator();
        while (oldViews.hasNext()) {
            View oldView = (View) oldViews.next();
            if (viewGroup != null) {
                viewGroup.removeView(oldView);
            }
        }
        // Blockers are removed before new ones are built, so repeated inset passes do not stack
        // them.
        arrayList.clear();
        Context context = view.getContext();
        UtilsKt.checkNotNullParam("getContext(...)", context);
        PackageManager packageManager = context.getPackageManager();
        // A leanback or television feature sends the view down the padding-only path.
        boolean isTv = packageManager.hasSystemFeature("android.software.leanback") || packageManager.hasSystemFeature("android.hardware.type.television");
        ValueTransform valueTransform = this.callback;
        int[] basePadding = this.padding;
        Iterable rects = EmptyList.INSTANCE;
        if (isTv) {
            list = rects;
        } else {
            Configuration configuration = context.getResources().getConfiguration();
            // Any one of three checks also picks the padding path: a uiMode type of 4, no
            // touchscreen feature, or a navigation mode of 2.
            if ((configuration.uiMode & 15) == 4 || !packageManager.hasSystemFeature("android.hardware.touchscreen") || configuration.navigation == 2) {
                list = rects;
            } else {
                view.setPadding(basePadding[0], basePadding[1], basePadding[2], basePadding[3]);
                int[] location = new int[2];
                // Cutout rectangles come in window coordinates. Subtracting the view's window
                // position makes them local to the view.
                view.getLocationInWindow(location);
                Iterable boundingRects;
                if (cutoutWrapper != null) {
                    // Cutout bounding rectangles are read only from API 28. On older versions, a
                    // present cutout gives an empty list. When there is no cutout, the rectangles
                    // stay empty.
                    if (Build.VERSION.SDK_INT >= 28) {
                        boundingRects = CutoutUtils.boundingRects(cutoutWrapper.cutout);
                    } else {
                        boundingRects = Collections.EMPTY_LIST;
                    }
                } else {
                    boundingRects = null;
                }
                if (boundingRects != null) {
                    rects = boundingRects;
                }
                ArrayList offsetRects = new ArrayList(CollectionUtils.sizeOrDefault(rects, 10));
                Iterator rectIterator = rects.iterator();
                while (rectIterator.hasNext()) {
                    Rect shifted = new Rect((Rect) rectIterator.next());
                    // A cutout at (0,0)-(100,80) over a view placed at (0,24) in the window
                    // becomes (0,-24)-(100,56).
                    shifted.offset(-location[0], -location[1]);
                    offsetRects.add(shifted);
                }
                if (valueTransform != null) {
                    valueTransform.invoke(offsetRects);
                }
                Iterator areaIterator = offsetRects.iterator();
                while (areaIterator.hasNext()) {
                    Rect area = (Rect) areaIterator.next();
                    View blocker = new View(view.getContext());
                    // The blocker is clickable, so it takes touches in the cutout area.
                    blocker.setClickable(true);
                    blocker.setImportantForAccessibility(2);
                    Drawable background = view.getBackground();
                    ColorDrawable colorDrawable = background instanceof ColorDrawable ? (ColorDrawable) background : null;
                    // The blocker copies the view's background color when that background is a
                    // ColorDrawable. Otherwise it uses a fixed color.
                    blocker.setBackgroundColor(colorDrawable != null ? colorDrawable.getColor() : -16777216);
                    // Without a container, blockers are still created and tracked but never shown.
                    if (viewGroup != null) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(area.width(), area.height());
                        layoutParams.leftMargin = area.left;
                        layoutParams.topMargin = area.top;
                        viewGroup.addView(blocker, layoutParams);
                    }
                    arrayList.add(blocker);
                }
                return insets;
            }
        }
        if (valueTransform != null) {
            valueTransform.invoke(list);
        }
        // Each side adds the cutout's safe inset on API 28 and above. Without a cutout, or on
        // older versions, the view falls back to its base padding.
        view.setPadding(basePadding[0] + ((cutoutWrapper == null || Build.VERSION.SDK_INT < 28) ? 0 : CutoutUtils.left(cutoutWrapper.cutout)), basePadding[1] + ((cutoutWrapper == null || Build.VERSION.SDK_INT < 28) ? 0 : CutoutUtils.top(cutoutWrapper.cutout)), basePadding[2] + ((cutoutWrapper == null || Build.VERSION.SDK_INT < 28) ? 0 : CutoutUtils.right(cutoutWrapper.cutout)), basePadding[3] + ((cutoutWrapper == null || Build.VERSION.SDK_INT < 28) ? 0 : CutoutUtils.bottom(cutoutWrapper.cutout)));
        return insets;
    }
}
