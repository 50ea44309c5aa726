/*
 * Accessibility delegate for RecyclerView items. Each callback looks up a per-view delegate in a
 * weak map keyed by the host view and forwards to it, or to the base delegate when there is none.
 * Node info and actions first check the owning RecyclerView. When its N() returns false and a
 * layout manager exists, the layout manager adds item information before the per-view delegate
 * runs. Weak keys let an entry drop out once its view is otherwise unreachable.
 */
package app.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

public final class AccessibilityBridge extends AccessibilityDelegateCompat {
    /**
     * Supplies the RecyclerView whose state decides whether node info and actions get item
     * handling.
     */
    public final RecyclerViewAccessibilityDelegate owner;
    // Per-view delegates that take precedence over this one.
    public final WeakHashMap delegates = new WeakHashMap();

    public AccessibilityBridge(RecyclerViewAccessibilityDelegate owner) {
        this.owner = owner;
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        // The fallback here is super, which forwards to the original delegate. The same applies to
        // onRequestSendAccessibilityEvent.
        AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(host);
        return itemDelegate != null ? itemDelegate.dispatchPopulateAccessibilityEvent(host, event) : super.dispatchPopulateAccessibilityEvent(host, event);
    }

    @Override
    public final ProtoWriter getAccessibilityNodeProvider(View host) {
        AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(host);
        // A per-view delegate may supply its own node provider; otherwise the base result is
        // returned.
        return itemDelegate != null ? itemDelegate.getAccessibilityNodeProvider(host) : super.getAccessibilityNodeProvider(host);
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        // Initialization goes to the per-view delegate alone when one exists, not to both.
        AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(host);
        if (itemDelegate != null) {
            itemDelegate.onInitializeAccessibilityEvent(host, event);
        } else {
            super.onInitializeAccessibilityEvent(host, event);
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        AccessibilityDelegateCompat itemDelegate;
        AccessibilityNodeInfo original = info.mInfo;
        // When N() is true, both the layout manager and the per-view delegate are skipped and only
        // the base fills the node.
        boolean skipsLayout = this.owner.mRecyclerView.N();
        if (!skipsLayout) {
            RecyclerView rv = this.owner.mRecyclerView;
            if (rv.getLayoutManager() != null) {
                // The layout manager writes item info into the node first, so a per-view delegate
                // can then change it.
                rv.getLayoutManager().f0(host, info);
                itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(host);
                if (itemDelegate != null) {
                    itemDelegate.onInitializeAccessibilityNodeInfo(host, info);
                    return;
                } else {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    return;
                }
            }
        }
        // Also reached when the RecyclerView has no layout manager.
        super.onInitializeAccessibilityNodeInfo(host, info);
    }

    @Override
    public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(host);
        if (itemDelegate != null) {
            itemDelegate.onPopulateAccessibilityEvent(host, event);
        } else {
            super.onPopulateAccessibilityEvent(host, event);
        }
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        // Looked up by the parent host, not by the child that raised the event.
        AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(host);
        return itemDelegate != null ? itemDelegate.onRequestSendAccessibilityEvent(host, child, event) : super.onRequestSendAccessibilityEvent(host, child, event);
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        boolean performed;
        // The same gate as node info: item handling runs only when N() is false and a layout
        // manager exists.
        if (!this.owner.mRecyclerView.N()) {
            RecyclerView recyclerView = this.owner.mRecyclerView;
            if (recyclerView.getLayoutManager() != null) {
                AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(host);
                if (itemDelegate != null) {
                    performed = itemDelegate.performAccessibilityAction(host, action, args);
                } else {
                    performed = super.performAccessibilityAction(host, action, args);
                }
                // Unhandled actions return false here; the base call at the end runs only when the
                // gate fails.
                if (performed) {
                    return true;
                }
                ViewRecycler recycler = recyclerView.getLayoutManager().b.k;
                return false;
            }
        }
        return super.performAccessibilityAction(host, action, args);
    }

    @Override
    public final void sendAccessibilityEvent(View host, int eventType) {
        // Events go to the per-view delegate when one exists; otherwise the base sends them.
        AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(host);
        if (itemDelegate != null) {
            itemDelegate.sendAccessibilityEvent(host, eventType);
        } else {
            super.sendAccessibilityEvent(host, eventType);
        }
    }

    @Override
    public final void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(host);
        if (itemDelegate != null) {
            itemDelegate.sendAccessibilityEventUnchecked(host, event);
        } else {
            super.sendAccessibilityEventUnchecked(host, event);
        }
    }
}
