/*
 * Two-argument callback bound to the main activity, with kind picking the job. Kind 0 takes two
 * visible positions, swaps the named tabs in the saved sidebar order and moves one tab view in the
 * sidebar layout. Any other kind takes an export path and a throwable and shows a long toast.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Set;

public final class SidebarActionCallback implements BinaryFunction {
	public final int kind;
	public final NativeMainActivity activity;

	public SidebarActionCallback(NativeMainActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final Object apply(Object left, Object right) {
		int kind = this.kind;
		NativeMainActivity activity = this.activity;

		switch (kind) {
			case 0: {
				// Swap two sidebar tabs, both in the saved order and in the layout.
				int fromPosition = (Integer) left;
				int toPosition = (Integer) right;
				ArrayList tabs = NativeMainActivity.getVisibleTabs();
				// getOrNull gives null for a position outside the visible tab list, which ends the
				// swap with nothing changed; the same happens when both positions name the same
				// tab.
				Integer fromTab = (Integer) ListUtils.getOrNull(fromPosition, tabs);
				if (fromTab != null) {
					int from = fromTab;
					Integer toTab = (Integer) ListUtils.getOrNull(toPosition, tabs);
					if (toTab != null) {
						int to = toTab;
						if (from != to) {
							String fromName = NativeMainActivity.getTabName(from);
							String toName = NativeMainActivity.getTabName(to);
							AppPrefs prefs = AppPrefs.INSTANCE;
							ArrayList order = ListUtils.toMutableList(AppPrefs.orderedList("sidebar_order", AppPrefs.sidebarIds));
							int fromIndex = order.indexOf(fromName);
							int toIndex = order.indexOf(toName);
							// Both names must be in the saved order; if either is missing, neither
							// the save nor the layout change happens.
							if (fromIndex >= 0 && toIndex >= 0) {
								order.set(fromIndex, toName);
								order.set(toIndex, fromName);
								AppPrefs.saveSidebarOrder(order);
								LinearLayout container = activity.sidebarItemsContainer;
								View spacer = activity.sidebarSpacer;
								// The spacer is dropped and its field cleared before any child
								// index is read, so the indices below count only the remaining
								// children.
								if (spacer != null) {
									container.removeView(spacer);
								}

								activity.sidebarSpacer = null;
								FrameLayout[] items = activity.sidebarItems;
								FrameLayout fromItem = items[from];
								FrameLayout toItem = items[to];
								int fromChild = container.indexOfChild(fromItem);
								int toChild = container.indexOfChild(toItem);
								if (fromChild >= 0 && toChild >= 0) {
									int pending = activity.pendingTabIndex;
									SaveResult move;
									// The tab at pendingTabIndex is never the view that gets
									// removed and re-added. Example: from at child 1 and to at
									// child 2, neither pending: the to item is removed from 2 and
									// inserted at 1.
									if (pending == from) {
										move = new SaveResult(toItem, (Integer) fromChild);
									} else if (pending == to) {
										move = new SaveResult(fromItem, (Integer) toChild);
									} else {
										move = new SaveResult(toItem, (Integer) fromChild);
									}

									FrameLayout moved = (FrameLayout) move.first;
									int target = ((Number) move.second).intValue();
									container.removeView(moved);
									container.addView(moved, target);
									container.post(new ActivityRunnable(activity, 7));
								}
							}
						}
					}
				}

				return MediaHelper.UNIT;
			}
			default: {
				String path = (String) left;
				Throwable error = (Throwable) right;
				Set preloadTabs = NativeMainActivity.preloadTabIndices;

				// Shows the path with the error message, or with the throwable's simple class name
				// when the message is null; without a path it shows the message alone or a fixed
				// fallback.
				if (path != null) {
					String message = error.getMessage();
					String text = activity.getString(R.string.local_fav_export_failed_path, path,
							message == null ? error.getClass().getSimpleName() : message);
					Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
				} else {
					String message = error.getMessage();
					Toast.makeText(activity, message == null ? "export failed" : message, Toast.LENGTH_LONG).show();
				}

				return MediaHelper.UNIT;
			}
		}
	}
}
