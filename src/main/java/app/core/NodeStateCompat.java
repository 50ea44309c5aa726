package app.core;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Facade for API level differences. Provides:
 * <ul>
 * <li>{@link #getStateDescription(AccessibilityNodeInfo)}</li>
 * <li>{@link #setStateDescription(AccessibilityNodeInfo, CharSequence)}</li>
 * </ul>
 */
public abstract class NodeStateCompat {

    /**
     * Sets the state description of the screen region represented by {@code node}.
     *
     * @param node The node info to set state description.
     * @param description State description of the screen region represented by {@code node}.
     *
     * @see AccessibilityNodeInfo#setStateDescription(CharSequence)
     */
    public static void setStateDescription(AccessibilityNodeInfo node, CharSequence description) {
        // Both methods call the platform node directly with no level check, so they need
        // AccessibilityNodeInfo state description support (API 30 and up).
        node.setStateDescription(description);
    }

    /**
     * Returns the state description of the screen region represented by {@code node}.
     *
     * @param node The node from which to retrieve state description.
     * @return State description of the screen region represented by {@code node}.
     *
     * @see AccessibilityNodeInfo#getStateDescription()
     */
    public static CharSequence getStateDescription(AccessibilityNodeInfo node) {
        return node.getStateDescription();
    }
}
