package app.core;

import com.elvetix.bt.R;

/**
 * The time range row of the kids mode page (KidsSettingsPage): opens the range picker on the
 * stored start and end (minutes since midnight); OK stores both and rebuilds the page with focus
 * on this row (BoundFunction 0). popupRef holds the kids page's overlay, which stays open under
 * the picker.
 */
public final class TimeRangeAction implements ItemSource {
    public final SettingsPanel2 panel;
    public final MutableInt rangeStart;
    public final MutableInt rangeEnd;
    public final ValueHolder popupRef;
    public final MutableInt scrollState;
    public final ValueHolder rebuildRef;

    public TimeRangeAction(SettingsPanel2 panel, MutableInt rangeStart, MutableInt rangeEnd, ValueHolder popupRef, MutableInt scrollState, ValueHolder rebuildRef) {
        this.panel = panel;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.popupRef = popupRef;
        this.scrollState = scrollState;
        this.rebuildRef = rebuildRef;
    }

    @Override
    public final Object invoke() {
        SettingsPanel2 panel = this.panel;
        panel.showTimePicker(0, Integer.valueOf(this.rangeStart.value), Integer.valueOf(this.rangeEnd.value),
                panel.getContext().getString(R.string.settings_security_kids_time_range),
                new BoundFunction(this.rangeStart, this.rangeEnd, this.scrollState, this.rebuildRef, 0));
        return MediaHelper.UNIT;
    }
}
