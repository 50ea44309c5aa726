/*
 * Applies one integer-valued player update to the activity, chosen by action: a pending index, a
 * pending selection, a pending position, or the start of an interactive choice session rooted at
 * value. Action codes other than 0, 1 and 2 all go to the position update.
 */
package app.core;

import android.widget.LinearLayout;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

public final class PlayerTask8 implements Runnable {
    public final int action;
    public final NativePlayerActivity activity;
    public final int value;

    /**
     * The parameter order is value, action, activity, so callers pass the payload before the
     * action code.
     */
    public PlayerTask8(int value, int action, NativePlayerActivity activity) {
        this.action = action;
        this.activity = activity;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        NativePlayerActivity activity = this.activity;
        int value = this.value;
        switch (action) {
            case 0: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                activity.applyPendingIndex(value);
                return;
            }
            case 1: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                activity.applyPendingSelection(value);
                return;
            }
            case 2:
                NativePlayerActivity nativePlayerActivity = this.activity;
                // The root id is stored before the bottom bar check, so it changes even when no
                // controller is built.
                nativePlayerActivity.interactiveRootId = value;
                InteractiveChoiceController oldController = nativePlayerActivity.interactiveController;
                // The previous controller is released before any replacement is created.
                if (oldController != null) {
                    oldController.release();
                }
                LinearLayout bottomBar = (LinearLayout) nativePlayerActivity.findViewById(R.id.bottom_bar);
                // Without a bottom_bar view, the old controller stays released,
                // interactiveController still refers to it, and interactiveMode is left as it was.
                if (bottomBar != null) {
                    ExecutorService bgExecutor = nativePlayerActivity.executor;
                    UtilsKt.checkNotNullParam("bgExecutor", bgExecutor);
                    // Each PlayerCommand wraps the activity with a numeric code. These, with
                    // ActivityAction code 2, go to the controller constructor in a fixed argument
                    // order that must be kept.
                    PlayerCommand command12 = new PlayerCommand(nativePlayerActivity, 12);
                    PlayerCommand command14 = new PlayerCommand(nativePlayerActivity, 14);
                    PlayerCommand command15 = new PlayerCommand(nativePlayerActivity, 15);
                    PlayerCommand command16 = new PlayerCommand(nativePlayerActivity, 16);
                    PlayerCommand command17 = new PlayerCommand(nativePlayerActivity, 17);
                    PlayerCommand command18 = new PlayerCommand(nativePlayerActivity, 18);
                    PlayerCommand command19 = new PlayerCommand(nativePlayerActivity, 19);
                    ActivityAction activityAction = new ActivityAction(nativePlayerActivity, 2);
                    PlayerCommand command20 = new PlayerCommand(nativePlayerActivity, 20);
                    PlayerCommand command21 = new PlayerCommand(nativePlayerActivity, 21);
                    PlayerCommand command13 = new PlayerCommand(nativePlayerActivity, 13);
                    InteractiveChoiceController controller = new InteractiveChoiceController(nativePlayerActivity, bgExecutor, command12, command14, command15, command16, command17, command18, command19, activityAction, command20, bottomBar, command21, command13);
                    nativePlayerActivity.interactiveController = controller;
                    // State is reset by hand after construction: active on, edge 1 current, no
                    // transition, and the variable, node, visited and edge collections emptied, so
                    // loadEdge(1L) starts from a blank session.
                    controller.active = true;
                    controller.currentEdgeId = 1L;
                    controller.transitioning = false;
                    controller.variables.clear();
                    controller.nodes.clear();
                    controller.visitedIds.clear();
                    controller.edgeCache.clear();
                    controller.lastLabelKey = "";
                    controller.loadEdge(1L);
                    // interactiveMode is set only after loading of edge 1 has started.
                    nativePlayerActivity.interactiveMode = true;
                    return;
                }
                return;
            default: {
                WeakReference instanceRef = NativePlayerActivity.instanceRef;
                // Covers action 3 and every other unmatched code.
                activity.applyPendingPosition(value);
                return;
            }
        }
    }
}
