/*
 * Runs one of several UsageView actions picked by the integer tag fixed at construction: focusing
 * the first range button, asking for sidebar focus, focusing the detail-off button, toggling
 * detailed usage metrics, stepping the idle threshold to its next preset, or, for any other tag,
 * showing a hint toast. Every path returns MediaHelper.UNIT, and the two preference branches also
 * update the shared tracker when one exists and reload the view.
 */
package app.core;

import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.R;

public final class ActionListener implements Action {
    public final int switchTag;
    public final UsageView owner;

    public ActionListener(UsageView usageView, int i) {
        this.owner = usageView;
        this.switchTag = i;
    }

    @Override // app.core.Action
    public final Object invoke() {
        TextView textView;
        switch (this.switchTag) {
            case 0:
                TextView firstButton = (TextView) CollectionUtils.firstOrNullList(this.owner.rangeButtons);
                // When no first button comes back, nothing is focused.
                if (firstButton != null) {
                    firstButton.requestFocus();
                }
                return MediaHelper.UNIT;
            case 1:
                this.owner.onRequestSidebarFocus.invoke();
                break;
            case 2:
                textView = this.owner.detailOffButton;
                textView.requestFocus();
                break;
            case 3:
                final UsageView usageView = this.owner;
                AppPrefs settings = AppPrefs.INSTANCE;
                final boolean isDetailedUsageMetrics = settings.isDetailedUsageMetrics();
                // The stored flag is inverted, and enabled also picks the toast text below.
                final boolean enabled = !isDetailedUsageMetrics;
                settings.putBoolPref("usage_stats_detailed_metrics", enabled);
                AppSharedController tracker = AppSharedController.instance;
                if (tracker != null) {
                    // The tracker learns the change only if an instance exists; the task is posted
                    // to its handler rather than run here.
                    tracker.handler.post(new TrackerTask(tracker, enabled, 6));
                }
                // Receives the old flag, the opposite of the value just saved.
                usageView.visibilityCallback.dispatch(isDetailedUsageMetrics);
                Toast.makeText(usageView.getContext(), usageView.getContext().getString(enabled ? R.string.usage_toast_detail_on : R.string.usage_toast_detail_off), Toast.LENGTH_SHORT).show();
                usageView.reloadData();
                break;
            case 4:
                // Cycle to the next idle threshold preset
                UsageView usageView2 = this.owner;
                int[] thresholds = {30, 60, 120, 300, 600};
                AppPrefs settings2 = AppPrefs.INSTANCE;
                int index = ListUtils.indexOf(settings2.usageIdleThresholdSec(), thresholds);
                // A stored value outside the presets, such as 45, counts as index 0, so the next
                // preset is 60.
                if (index < 0) {
                    index = 0;
                }
                // Wraps around: 600 is at index 4, and (4 + 1) % 5 = 0 picks 30.
                int threshold = thresholds[(index + 1) % 5];
                settings2.putIntPref("usage_stats_idle_threshold_sec", UtilsKt.coerceInInt(threshold, 10, 600));
                AppSharedController tracker2 = AppSharedController.instance;
                if (tracker2 != null) {
                    // The tracker takes milliseconds, clamped to 10..3600 seconds first: 120
                    // becomes 120000.
                    tracker2.idleThresholdMs = UtilsKt.coerceInInt(threshold, 10, 3600) * 1000L;
                }
                usageView2.reloadData();
                break;
            default:
                Toast.makeText(this.owner.getContext(), R.string.usage_toast_clear_hint, Toast.LENGTH_SHORT).show();
                break;
        }
        return MediaHelper.UNIT;
    }
}
