/*
 * Wraps a platform View.AccessibilityDelegate so callers use compat types. Almost every call is
 * passed straight to the wrapped delegate. performAccessibilityAction adds two steps: actions
 * stored in the view's tag are tried first, and clickable spans tagged on the view are a fallback.
 * The helper bridge is built from this instance so platform callbacks can reach it.
 */
package app.core;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeProvider;

import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class AccessibilityDelegateCompat {
    /**
     * Shared by every instance made with the no-argument constructor.
     */
    public static final View.AccessibilityDelegate DEFAULT_DELEGATE = new View.AccessibilityDelegate();
    public final View.AccessibilityDelegate delegate;
    public final DelegateBridge helper;

    /**
     * Wraps the delegate's node provider in a ProtoWriter of kind 0; gives null when the delegate
     * has none.
     */
    public ProtoWriter getAccessibilityNodeProvider(View host) {
        AccessibilityNodeProvider provider = delegate.getAccessibilityNodeProvider(host);
        if (provider != null) {
            return new ProtoWriter(0, provider);
        }
        return null;
    }

    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // A view with no action tag is treated as having no custom actions.
        List<AccessibilityAction> actionList = (List) host.getTag(R.id.tag_accessibility_actions);
        if (actionList == null) {
            actionList = Collections.emptyList();
        }
        int index = 0;
        // Linear search for the first action with the requested id; index ends equal to the list
        // size when none matches.
        while (true) {
            if (index < actionList.size()) {
                if (actionList.get(index).getActionId() == action) {
                    break;
                }
                index++;
            } else {
                break;
            }
        }
        // The matching action from the view's tag runs first; the delegate gets the action when
        // none handled it. The span fallback runs only for the clickable-span action when
        // neither handled it.
        boolean result = index < actionList.size() && actionList.get(index).perform(host, args);
        if (!result) {
            result = delegate.performAccessibilityAction(host, action, args);
        }
        if (!result && action == R.id.accessibility_action_clickable_span && args != null) {
            // The span id comes from the action arguments, and -1 when it is absent.
            int spanId = args.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", -1);
            SparseArray<WeakReference<ClickableSpan>> spans = (SparseArray) host.getTag(R.id.tag_accessibility_clickable_spans);
            if (spans != null) {
                // Spans are held weakly, so a span that has been collected is simply skipped.
                WeakReference<ClickableSpan> weakSpan = spans.get(spanId);
                ClickableSpan span = weakSpan != null ? weakSpan.get() : null;
                if (span != null) {
                    // The view's current text is read through a fresh node info.
                    CharSequence text = host.createAccessibilityNodeInfo().getText();
                    ClickableSpan[] textSpans = null;
                    if (text instanceof Spanned) {
                        textSpans = ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
                    }
                    // Only click the span if it is still part of the view's current text
                    for (int i = 0; textSpans != null && i < textSpans.length; i++) {
                        // A span no longer in the text is not clicked, and result stays false.
                        if (span.equals(textSpans[i])) {
                            span.onClick(host);
                            return true;
                        }
                    }
                }
            }
        }
        return result;
    }

    public void sendAccessibilityEvent(View host, int eventType) {
        delegate.sendAccessibilityEvent(host, eventType);
    }

    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        delegate.sendAccessibilityEventUnchecked(host, event);
    }

    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return delegate.dispatchPopulateAccessibilityEvent(host, event);
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        delegate.onInitializeAccessibilityEvent(host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // The compat wrapper is unwrapped to the platform node info it holds.
        delegate.onInitializeAccessibilityNodeInfo(host, info.info);
    }

    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        delegate.onPopulateAccessibilityEvent(host, event);
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return delegate.onRequestSendAccessibilityEvent(host, child, event);
    }

    public AccessibilityDelegateCompat() {
        this(DEFAULT_DELEGATE);
    }

    public AccessibilityDelegateCompat(View.AccessibilityDelegate accessibilityDelegate) {
        this.delegate = accessibilityDelegate;
        // The bridge receives this instance so it can route platform callbacks back through these
        // methods.
        this.helper = new DelegateBridge(this);
    }
}
