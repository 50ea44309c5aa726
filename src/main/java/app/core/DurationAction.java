package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;

import com.elvetix.bt.R;

import java.util.Calendar;

/**
 * The OK action of small picker dialogs, told apart by kind. Kind 0 is the history page's custom
 * date range (ActionRunner kind 0): the two pickers give the first and the last day; the range
 * runs from the first day's local midnight to the midnight after the last day (exclusive end, in
 * epoch seconds; days picked in reverse order are swapped). The dialog held in the holder closes,
 * then the range goes to the callback. Runs once per click or confirm key (KeyDispatchListener 12).
 * Kind 1 is the OK of the cookie login confirmation (CookieLogin): the typed cookie values are
 * checked and the login made on a worker thread (DispatchTask kind 2), which reports to the profile.
 * Kind 2 is the duration row of the kids mode page (KidsSettingsPage): it opens the duration
 * picker on the stored minutes, and the picker's OK (apply) stores the new minutes and rebuilds
 * the page with focus on that row (row 5).
 */
public final class DurationAction implements Action, View.OnClickListener, BinaryFunction {
    public final int kind;
    public final DatePicker startPicker;
    public final DatePicker endPicker;
    public final Activity activity;
    public final ValueHolder holder;
    public final BinaryFunction onRangeChosen;
    public final ProfileView profileView;
    public final String cookie;
    public final String sessdata;
    public final String jct;
    public final String mid;
    public final SettingsPanel2 panel;
    public final MutableInt duration;
    public final MutableInt scrollState;
    public final ValueHolder rebuildRef;

    public DurationAction(DatePicker startPicker, DatePicker endPicker, Activity activity, ValueHolder holder, BinaryFunction onRangeChosen, int kind) {
        this.kind = kind;
        this.startPicker = startPicker;
        this.endPicker = endPicker;
        this.activity = activity;
        this.holder = holder;
        this.onRangeChosen = onRangeChosen;
        this.panel = null;
        this.duration = null;
        this.scrollState = null;
        this.rebuildRef = null;
        this.profileView = null;
        this.cookie = null;
        this.sessdata = null;
        this.jct = null;
        this.mid = null;
    }

    public DurationAction(ProfileView profileView, String cookie, String sessdata, String jct, String mid, int kind) {
        this.kind = kind;
        this.startPicker = null;
        this.endPicker = null;
        this.activity = null;
        this.holder = null;
        this.onRangeChosen = null;
        this.panel = null;
        this.duration = null;
        this.scrollState = null;
        this.rebuildRef = null;
        this.profileView = profileView;
        this.cookie = cookie;
        this.sessdata = sessdata;
        this.jct = jct;
        this.mid = mid;
    }

    /** Kind 2: popupRef holds the kids page's overlay, rebuildRef the page. */
    public DurationAction(SettingsPanel2 panel, MutableInt duration, ValueHolder popupRef, MutableInt scrollState, ValueHolder rebuildRef) {
        this.kind = 2;
        this.panel = panel;
        this.duration = duration;
        this.holder = popupRef;
        this.scrollState = scrollState;
        this.onRangeChosen = null;
        this.startPicker = null;
        this.endPicker = null;
        this.activity = null;
        this.profileView = null;
        this.cookie = null;
        this.sessdata = null;
        this.jct = null;
        this.mid = null;
        this.rebuildRef = rebuildRef;
    }

    /** Local midnight of the picker's day, in epoch seconds. */
    private static long dayStartSec(DatePicker picker) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
        return day.getTimeInMillis() / 1000;
    }

    @Override
    public final Object invoke() {
        if (this.kind == 2) {
            this.panel.showTimePicker(this.duration.value, null, null,
                    this.panel.getContext().getString(R.string.settings_security_kids_time_duration), this);
            return MediaHelper.UNIT;
        }
        if (this.kind == 1) {
            new Thread(new DispatchTask(this.sessdata, this.jct, this.mid, this.cookie, this.profileView, 2)).start();
            return MediaHelper.UNIT;
        }
        long first = dayStartSec(this.startPicker);
        long last = dayStartSec(this.endPicker);
        if (last < first) {
            long swap = first;
            first = last;
            last = swap;
        }
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(last * 1000);
        end.add(Calendar.DAY_OF_MONTH, 1);
        Object overlay = this.holder.value;
        if (overlay != null) {
            ((OverlayDismisser) overlay).dismiss(true);
        }
        this.onRangeChosen.apply(first, end.getTimeInMillis() / 1000);
        return MediaHelper.UNIT;
    }

    @Override
    public final void onClick(View view) {
        invoke();
    }

    /** Kind 2: the duration picker's OK, with the chosen minutes (the second value is unused). */
    @Override
    public final Object apply(Object minutes, Object unused) {
        this.duration.value = ((Integer) minutes).intValue();
        this.scrollState.value = 5;
        ((ItemSource) this.rebuildRef.value).invoke();
        return MediaHelper.UNIT;
    }
}
