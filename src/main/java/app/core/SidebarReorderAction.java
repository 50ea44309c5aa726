package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elvetix.bt.NativeMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind 0 is the sidebar reorder's move (MainActivityAction 20): apply(from, to) swaps the tabs at
 * the two positions of the visible sidebar, saves the sidebar order and moves the item views to
 * match. Positions outside the visible tabs change nothing.
 */
public final class SidebarReorderAction implements BinaryFunction {
    public final NativeMainActivity activity;
    public final int kind;

    public SidebarReorderAction(NativeMainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        int from = ((Number) obj).intValue();
        int to = ((Number) obj2).intValue();
        ArrayList visible = NativeMainActivity.getVisibleTabs();
        if (from == to || from < 0 || to < 0 || from >= visible.size() || to >= visible.size()) {
            return MediaHelper.UNIT;
        }
        int fromTab = ((Number) visible.get(from)).intValue();
        int toTab = ((Number) visible.get(to)).intValue();
        // The saved order also holds the switched-off tabs: the two ids trade places there.
        ArrayList order = new ArrayList(AppPrefs.orderedList("sidebar_order", AppPrefs.sidebarIds));
        int fromIndex = order.indexOf(NativeMainActivity.getTabName(fromTab));
        int toIndex = order.indexOf(NativeMainActivity.getTabName(toTab));
        if (fromIndex < 0 || toIndex < 0) {
            return MediaHelper.UNIT;
        }
        order.set(fromIndex, NativeMainActivity.getTabName(toTab));
        order.set(toIndex, NativeMainActivity.getTabName(fromTab));
        AppPrefs.saveSidebarOrder(order);
        LinearLayout container = activity.sidebarItemsContainer;
        FrameLayout[] items = activity.sidebarItems;
        if (container != null && items != null) {
            View moved = items[fromTab];
            boolean focused = moved.hasFocus();
            container.removeView(moved);
            container.addView(moved, to);
            if (focused) {
                moved.requestFocus();
            }
        }
        return MediaHelper.UNIT;
    }
}
