/*
 * Provides static pass-throughs to fling-velocity, velocity-tracker and accessibility-node methods
 * that older platform releases lack, so the SDK-level check can stay in the calling code.
 */
package app.core;

import android.graphics.Rect;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class PlatformCompat2 {

	public static int getScaledMinimumFlingVelocity(ViewConfiguration
		vc, int deviceId, int source, int axis) {
		// Looks up the threshold for each input device, source and axis, not as one global value.
		return vc.getScaledMinimumFlingVelocity(deviceId, source, axis);
	}

	public static int getScaledMaximumFlingVelocity(ViewConfiguration
		vc, int deviceId, int source, int axis) {
		return vc.getScaledMaximumFlingVelocity(deviceId, source, axis);
	}

	public static float getAxisVelocity(VelocityTracker
		vt, int axis) {
		// Reads the velocity on the given axis from the tracker's last computeCurrentVelocity
		// call.
		return vt.getAxisVelocity(axis);
	}

	public static AccessibilityNodeInfo.AccessibilityAction getActionScrollInDirection() {
		return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
	}

	public static CharSequence getContainerTitle(AccessibilityNodeInfo
		info) {
		return info.getContainerTitle();
	}

	public static boolean isAccessibilityDataSensitive(AccessibilityNodeInfo
		info) {
		return info.isAccessibilityDataSensitive();
	}

	public static void getBoundsInWindow(AccessibilityNodeInfo
		info, Rect outBounds) {
		// Writes into the caller's Rect instead of returning a new one.
		info.getBoundsInWindow(outBounds);
	}
}
