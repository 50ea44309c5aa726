/*
 * Maps a numeric mode to one action on a HistoryView, so one class can serve every ItemSource
 * callback the view needs. Most modes hand off to a HistoryView method. Mode 0 builds and shows a
 * custom date-range overlay, and mode 10 opens a page picker sized from the item count. The mode
 * is fixed at construction, so each instance always runs the same branch.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.Calendar;
import java.util.LinkedHashSet;

/**
 * invoke acts on the HistoryView according to mode. Modes 6, 11 and the default return values; the
 * other modes return MediaHelper.UNIT.
 */
public final class ActionRunner implements ItemSource {
    /**
     * Selects the switch branch in invoke; any value outside 0 to 13 falls to the default branch,
     * which returns the adapter's item count.
     */
    public final int mode;

    public final HistoryView host;

    public ActionRunner(HistoryView historyView, int i) {
        this.mode = i;
        this.host = historyView;
    }

    @Override
    public final Object invoke() {
        int count;
        LinearLayout rangeRow;
        final int i = this.mode;
        HistoryView host2 = this.host;
        switch (i) {
            case 0:
                Context context = host2.getContext();
                // Mode 0 needs an Activity to host the overlay; for any other Context it does
                // nothing and still returns UNIT.
                Activity activity = context instanceof Activity ? (Activity) context : null;
                if (activity != null) {
                    AppPrefs.INSTANCE.getClass();
                    // Stored bounds are in seconds; zero or negative means unset, and that picker
                    // then starts at the current time.
                    final long l = AppPrefs.getLongPref("history_custom_start_sec");
                    final long l2 = AppPrefs.getLongPref("history_custom_end_exclusive_sec");
                    final HistoryRangeCallback onRangeChosen = new HistoryRangeCallback(host2, 0);
                    int i18 = AppContextHolder.screenWidthPx;
                    // The screen width must be recorded before this runs; otherwise the dialog
                    // cannot be sized and an exception is thrown.
                    if (i18 <= 0) {
                        throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
                    }
                    // Scale factor relative to a 960-pixel width: a 1920-pixel screen gives f = 2,
                    // so the 18-unit padding becomes 36 pixels and the corner radius 24.
                    float f = i18 / 960.0f;
                    Calendar instance = Calendar.getInstance();
                    Calendar instance2 = Calendar.getInstance();
                    Calendar calendar = instance2;
                    // Seconds become milliseconds here: a stored start of 1000 seconds sets the
                    // calendar to 1,000,000 ms.
                    calendar.setTimeInMillis(l > 0 ? l * 1000 : instance.getTimeInMillis());
                    Calendar instance3 = Calendar.getInstance();
                    Calendar calendar2 = instance3;
                    // The stored end bound is exclusive, so show the day before it.
                    calendar2.setTimeInMillis(l2 > 0 ? (l2 - 1) * 1000 : instance.getTimeInMillis());
                    // Passed to both button actions now and filled with the showOverlay result at
                    // the end, so the actions and the overlay share one reference.
                    final ValueHolder holder = new ValueHolder();
                    DatePicker datePicker = BaseModel.createDatePicker(activity, instance, calendar);
                    DatePicker datePicker2 = BaseModel.createDatePicker(activity, instance, calendar2);
                    LinearLayout container = UiHelper.newVerticalLayout(activity, 1);
                    int padding = (int) (18 * f);
                    GradientDrawable background = UiHelper.paddedDrawable(container, padding, padding, padding, padding);
                    background.setCornerRadius(12.0f * f);
                    background.setColor(AppPrefs.isLightTheme() ? -1 : -14737633);
                    container.setBackground(background);
                    TextView title = new TextView(activity);
                    title.setText(activity.getString(R.string.history_filter_custom_title));
                    title.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                    ViewUtils.setTextSizeSp((float) (20.0d * AppPrefs.appFontScale()), title);
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    title.setGravity(Gravity.CENTER);
                    container.addView(title);
                    rangeRow = new LinearLayout(activity);
                    // Horizontal row holding the start picker, a dash separator and the end
                    // picker.
                    rangeRow.setOrientation(0);
                    rangeRow.setGravity(Gravity.CENTER);
                    rangeRow.addView(datePicker);
                    TextView separator = DrawableUtils.newTextView(activity, "—");
                    separator.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
                    int margin8dp = (int) (8 * f);
                    separator.setPadding(margin8dp, 0, margin8dp, 0);
                    rangeRow.addView(separator);
                    rangeRow.addView(datePicker2);
                    container.addView(rangeRow);
                    LinearLayout buttonRow = new LinearLayout(activity);
                    buttonRow.setGravity(8388613);
                    String string = activity.getString(android.R.string.cancel);
                    UtilsKt.checkNotNullParam("getString(...)", string);
                    View cancelButton = BaseModel.createButton(activity, f, string, new CancelClick(holder, 1));
                    String string2 = activity.getString(android.R.string.ok);
                    UtilsKt.checkNotNullParam("getString(...)", string2);
                    // The OK action receives both pickers, the activity, the holder and the range
                    // callback built on the host view.
                    View okButton = BaseModel.createButton(activity, f, string2, new DurationAction(datePicker, datePicker2, activity, holder, onRangeChosen, 0));
                    // DPAD up, down, left and right
                    final int[] dpadKeys = {19, 20, 21, 22};
                    // Each button's key handler gets the other button as its neighbour, with null
                    // in the slot for itself, plus both pickers.
                    cancelButton.setOnKeyListener(new DpadKeyHandler(dpadKeys, null, okButton, datePicker, datePicker2, 0));
                    okButton.setOnKeyListener(new DpadKeyHandler(dpadKeys, cancelButton, null, datePicker, datePicker2, 0));
                    buttonRow.addView(cancelButton);
                    buttonRow.addView(okButton);
                    container.addView(buttonRow);
                    LinkedHashSet openOverlays = OverlayDismisser.pendingSessions;
                    holder.value = MediaHelper2.showOverlay(activity, container, null, 0.0f, false, null, null, null, 492);
                    // Posted to the container's queue, so it runs after the overlay has been shown
                    // rather than during construction.
                    container.post(new TaskRunnable8(cancelButton, datePicker, datePicker2, 20));
                }
                return MediaHelper.UNIT;
            case 1:
                HistoryView.onClearHistoryRequested(host2);
                return MediaHelper.UNIT;
            case 2:
                // Modes 2 and 5 do the same refresh.
                host2.refreshHistory();
                return MediaHelper.UNIT;
            case 3:
                host2.exitSelectMode();
                return MediaHelper.UNIT;
            case 4:
                HistoryView.confirmBatchDelete(host2);
                return MediaHelper.UNIT;
            case 5:
                host2.refreshHistory();
                return MediaHelper.UNIT;
            case 6:
                return Integer.valueOf(host2.gridView.getPaddingTop());
            case 7:
                // Modes 7 and 12 share this action, as do modes 8 and 13.
                host2.sideNav.invoke();
                return MediaHelper.UNIT;
            case 8:
                host2.handleBack();
                return MediaHelper.UNIT;
            case 9:
                HistoryView.onLocalHistoryToggle(host2);
                return MediaHelper.UNIT;
            case 10:
                Context context2 = host2.getContext();
                Activity activity2 = context2 instanceof Activity ? (Activity) context2 : null;
                if (activity2 != null) {
                    count = host2.itemCount;
                    // 100 items per page, rounded up; at least one page.
                    int i17 = count > 0 ? (count + 99) / 100 : 1;
                    // The page count and a listener bound to the host are passed on to build the
                    // picker.
                    Preconditions.createButtonDrawable(activity2, i17, new BlanaDiscoveryListener(host2));
                }
                return MediaHelper.UNIT;
            case 11:
                return host2.currentItems();
            case 12:
                host2.sideNav.invoke();
                return MediaHelper.UNIT;
            case 13:
                host2.handleBack();
                return MediaHelper.UNIT;
            default:
                return Integer.valueOf(host2.gridAdapter.items.size());
        }
    }
}
