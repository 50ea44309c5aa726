/*
 * Window.Callback decorator that forwards every callback unchanged to the wrapped callback and
 * also reports user activity to touchTracker. A fresh key press, or a touch down or move, calls
 * touchTracker.invoke() first and then passes the event on. All other events, menu and panel
 * calls, action modes and window changes go straight through. Because the tracker runs before
 * delegation, it still sees the activity when the wrapped callback consumes the event or throws.
 */
package app.core;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

public final class WindowCallbackWrapper implements Window.Callback {
    /**
     * Receives every call, and its return values are returned unchanged, so the wrapper never
     * alters whether an event is consumed.
     */
    public final Window.Callback wrapped;
    /**
     * Invoked with no arguments for each counted input event; any result it produces is ignored.
     */
    public final ValueSupplier3 touchTracker;

    public WindowCallbackWrapper(Window.Callback callback, ValueSupplier3 obj) {
        this.wrapped = callback;
        this.touchTracker = obj;
    }

    @Override // android.view.Window.Callback
    public final boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        // Generic motion events are forwarded without being counted as activity.
        return this.wrapped.dispatchGenericMotionEvent(motionEvent);
    }

    @Override // android.view.Window.Callback
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // A null event fails this check before the tracker is called or anything is forwarded.
        UtilsKt.checkParameterIsNotNull("event", keyEvent);
        // Action 0 is ACTION_DOWN, and requiring repeat count 0 counts a held key once rather than
        // once per auto-repeat; holding a key that repeats twenty times gives one invoke.
        if (keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0) {
            this.touchTracker.invoke();
        }
        return this.wrapped.dispatchKeyEvent(keyEvent);
    }

    @Override // android.view.Window.Callback
    public final boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        // Shortcut key events are not counted.
        return this.wrapped.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override // android.view.Window.Callback
    public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        return this.wrapped.dispatchPopulateAccessibilityEvent(accessibilityEvent);
    }

    @Override // android.view.Window.Callback
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        UtilsKt.checkParameterIsNotNull("event", motionEvent);
        // Masked actions 0 and 2 are ACTION_DOWN and ACTION_MOVE, so a drag calls the tracker once
        // per move event, while up, cancel and extra-pointer actions are not counted.
        switch (motionEvent.getActionMasked()) {
            case 0:
            case 2:
                this.touchTracker.invoke();
                break;
        }
        return this.wrapped.dispatchTouchEvent(motionEvent);
    }

    @Override // android.view.Window.Callback
    public final boolean dispatchTrackballEvent(MotionEvent motionEvent) {
        // Trackball events pass through uncounted.
        return this.wrapped.dispatchTrackballEvent(motionEvent);
    }

    @Override // android.view.Window.Callback
    public final void onActionModeFinished(ActionMode actionMode) {
        this.wrapped.onActionModeFinished(actionMode);
    }

    @Override // android.view.Window.Callback
    public final void onActionModeStarted(ActionMode actionMode) {
        this.wrapped.onActionModeStarted(actionMode);
    }

    @Override // android.view.Window.Callback
    public final void onAttachedToWindow() {
        this.wrapped.onAttachedToWindow();
    }

    @Override // android.view.Window.Callback
    public final void onContentChanged() {
        this.wrapped.onContentChanged();
    }

    @Override // android.view.Window.Callback
    public final boolean onCreatePanelMenu(int p0, Menu menu) {
        // Menu arguments are null-checked before delegation, so a null menu fails here rather than
        // inside the wrapped callback; the same check guards the other menu and panel methods.
        UtilsKt.checkParameterIsNotNull("p1", menu);
        return this.wrapped.onCreatePanelMenu(p0, menu);
    }

    @Override // android.view.Window.Callback
    public final View onCreatePanelView(int p0) {
        return this.wrapped.onCreatePanelView(p0);
    }

    @Override // android.view.Window.Callback
    public final void onDetachedFromWindow() {
        this.wrapped.onDetachedFromWindow();
    }

    @Override // android.view.Window.Callback
    public final boolean onMenuItemSelected(int p0, MenuItem menuItem) {
        UtilsKt.checkParameterIsNotNull("p1", menuItem);
        return this.wrapped.onMenuItemSelected(p0, menuItem);
    }

    @Override // android.view.Window.Callback
    public final boolean onMenuOpened(int p0, Menu menu) {
        UtilsKt.checkParameterIsNotNull("p1", menu);
        return this.wrapped.onMenuOpened(p0, menu);
    }

    @Override // android.view.Window.Callback
    public final void onPanelClosed(int p0, Menu menu) {
        UtilsKt.checkParameterIsNotNull("p1", menu);
        this.wrapped.onPanelClosed(p0, menu);
    }

    @Override // android.view.Window.Callback
    public final boolean onPreparePanel(int p0, View view, Menu menu) {
        // Only the menu is checked, so view may be null.
        UtilsKt.checkParameterIsNotNull("p2", menu);
        return this.wrapped.onPreparePanel(p0, view, menu);
    }

    @Override // android.view.Window.Callback
    public final boolean onSearchRequested() {
        return this.wrapped.onSearchRequested();
    }

    @Override // android.view.Window.Callback
    public final void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) {
        this.wrapped.onWindowAttributesChanged(layoutParams);
    }

    @Override // android.view.Window.Callback
    public final void onWindowFocusChanged(boolean z) {
        this.wrapped.onWindowFocusChanged(z);
    }

    @Override // android.view.Window.Callback
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return this.wrapped.onWindowStartingActionMode(callback);
    }

    /**
     * Each overload delegates to the matching overload, so the wrapped callback receives exactly
     * the call it would have received without the wrapper.
     */
    @Override // android.view.Window.Callback
    public final boolean onSearchRequested(SearchEvent searchEvent) {
        return this.wrapped.onSearchRequested(searchEvent);
    }

    @Override // android.view.Window.Callback
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int p1) {
        // The action mode type is forwarded unchanged.
        return this.wrapped.onWindowStartingActionMode(callback, p1);
    }
}
