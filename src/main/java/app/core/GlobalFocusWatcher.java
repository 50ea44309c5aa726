/*
 * Listens for focus moving anywhere in a view tree and tells the activity which screen region now
 * holds focus. Each change maps the newly focused view to SIDEBAR, TABS or CONTENT and hands the
 * result to setActiveRegion.
 */
package app.core;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.elvetix.bt.NativeMainActivity;

import java.util.Set;

public final class GlobalFocusWatcher implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final NativeMainActivity activity;

    public GlobalFocusWatcher(NativeMainActivity nativeMainActivity) {
        this.activity = nativeMainActivity;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalFocusChangeListener
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        ActiveRegion activeRegion;
        // When focus leaves every view nothing changes, and the last region set stays in effect.
        if (newFocus == null) {
            Set set = NativeMainActivity.preloadTabIndices;
            return;
        }
        NativeMainActivity nativeMainActivity = this.activity;
        FrameLayout[] frameLayoutArr = nativeMainActivity.sidebarItems;
        // sidebarItems must be built before focus events arrive, or this throws.
        if (frameLayoutArr == null) {
            UtilsKt.throwUninitialized("sidebarItems");
            throw null;
        }
        int length = frameLayoutArr.length;
        int index = 0;
        // Sidebar identity wins over the tag test, so a sidebar item tagged category_tab still
        // counts as SIDEBAR.
        while (true) {
            if (index >= length) {
                if (UtilsKt.areEqual(newFocus.getTag(), "category_tab")) {
                    activeRegion = ActiveRegion.TABS;
                } else {
                    activeRegion = ActiveRegion.CONTENT;
                }
                break;
            } else {
                if (!UtilsKt.areEqual(frameLayoutArr[index], newFocus)) {
                    index++;
                } else {
                    activeRegion = ActiveRegion.SIDEBAR;
                    break;
                }
            }
        }
        nativeMainActivity.setActiveRegion(activeRegion);
    }
}
