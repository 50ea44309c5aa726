/*
 * Extends the accessibility delegate for a RecyclerView so that events, node info and actions are
 * handed on to a layout manager. Each override first lets the base behaviour run. It then forwards
 * only when N() on the RecyclerView returns false and a layout manager is set.
 * performAccessibilityAction returns true as soon as the base handles the action. An ItemDelegate
 * bound to this instance is created at construction.
 */
package app.core;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final ItemDelegate itemDelegate;
    public final RecyclerView recyclerView;

    public RecyclerViewAccessibilityDelegate(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The field is not assigned yet at this point, so this read always yields null.
        ItemDelegate itemDelegate = ((RecyclerViewAccessibilityDelegate) this).itemDelegate;
        if (itemDelegate != null) {
            this.itemDelegate = itemDelegate;
        } else {
            this.itemDelegate = new ItemDelegate(this);
        }
    }

    @Override
    public final void c(View view, AccessibilityEvent accessibilityEvent) {
        super.c(view, accessibilityEvent);
        // The event is filled only when the source view is a RecyclerView, and then through that
        // view's own layout manager rather than the stored recyclerView's.
        if ((view instanceof RecyclerView) && !this.recyclerView.N()) {
            RecyclerView recyclerView = (RecyclerView) view;
            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().c0(accessibilityEvent);
            }
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        // The node is filled through a_3 first, passing the node info's a_3, before the layout
        // manager adds its part.
        this.a_3.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat.a_3);
        RecyclerView recyclerView = this.recyclerView;
        if (!recyclerView.N() && recyclerView.getLayoutManager() != null) {
            LayoutManager layoutManager = recyclerView.getLayoutManager();
            RecyclerView recyclerView2 = layoutManager.b;
            // The layout manager receives fields k and p0 of its own RecyclerView b, along with
            // the node info.
            layoutManager.d0(recyclerView2.k, recyclerView2.p0, accessibilityNodeInfoCompat);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int i, Bundle bundle) {
        if (super.performAccessibilityAction(view, i, bundle)) {
            return true;
        }
        RecyclerView recyclerView = this.recyclerView;
        // When N() returns true, the action is reported as not performed.
        if (recyclerView.N()) {
            return false;
        }
        if (recyclerView.getLayoutManager() != null) {
            // The layout manager's result decides whether the action counts as performed; without
            // a layout manager it does not.
            return recyclerView.getLayoutManager().u0(i, bundle);
        }
        return false;
    }
}
