/*
 * Rebuilds the kids-mode settings page on each invoke. It creates a new SettingsPanel with
 * switches for basic mode, whitelist and time limit. When the time limit is on, it also adds a
 * mode choice plus time-range and duration rows, each wired to an action object that shares this
 * page's mutable holders. The panel is stored in builderRef, configured, rendered and swapped into
 * the ScrollView in place of the old content. Focus handling is skipped on a call made while
 * kidsEnabled is set, and the flag is cleared before returning.
 */
package app.core;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elvetix.bt.R;

import java.util.Arrays;
import java.util.List;

/**
 * Fields are shared holders rather than plain values, so the actions created in invoke read and
 * change the same state across rebuilds.
 */
public final class KidsSettingsPage implements ItemSource {
    public final Flag kidsEnabled;
    public final LinearLayout root;
    public final ValueHolder builderRef;
    public final SettingsPanel2 host;
    public final ScrollView scroll;
    public final Flag basicEnabled;
    public final Flag whitelistEnabled;
    public final Flag timeLimitEnabled;
    public final MutableInt timeModeState;
    public final MutableInt rangeStart;
    public final MutableInt rangeEnd;
    public final MutableInt durationState;
    public final MutableInt scrollState;
    public final ValueHolder refA;
    public final ValueHolder refB;

    public KidsSettingsPage(Flag kidsEnabled, LinearLayout root, ValueHolder builderRef, SettingsPanel2 host, ScrollView scroll, Flag basicEnabled, Flag whitelistEnabled, Flag timeLimitEnabled, MutableInt timeModeState, MutableInt rangeStart, MutableInt rangeEnd, MutableInt durationState, MutableInt scrollState, ValueHolder refA, ValueHolder refB) {
        this.kidsEnabled = kidsEnabled;
        this.root = root;
        this.builderRef = builderRef;
        this.host = host;
        this.scroll = scroll;
        this.basicEnabled = basicEnabled;
        this.whitelistEnabled = whitelistEnabled;
        this.timeLimitEnabled = timeLimitEnabled;
        this.timeModeState = timeModeState;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.durationState = durationState;
        this.scrollState = scrollState;
        this.refA = refA;
        this.refB = refB;
    }

    /**
     * The panel must be stored in builderRef before it is attached and focused, because both steps
     * read it back from there.
     */
    @Override public Object invoke() { { if (!this.kidsEnabled.value) {
                // Except on the flagged call, root takes focus before the old rows are removed
                // from the ScrollView below.
                this.root.setFocusable(true);
                this.root.setFocusableInTouchMode(true);
                this.root.requestFocus();
            }
            SettingsPanel settings = new SettingsPanel(this.host);
            SettingsPanel2 panel = this.host;
            settings.addSwitch(UiHelper.getLocalizedString(panel, R.string.settings_security_kids_basic, "getString(...)"), UiHelper.getLocalizedString(panel, R.string.settings_security_kids_basic_desc, "getString(...)"), this.basicEnabled.value, new ToggleAction2(this.basicEnabled, 0));
            SettingsPanel2 panel2 = this.host;
            settings.addSwitch(UiHelper.getLocalizedString(panel2, R.string.settings_security_kids_whitelist, "getString(...)"), UiHelper.getLocalizedString(panel2, R.string.settings_security_kids_whitelist_desc, "getString(...)"), this.whitelistEnabled.value, new ToggleAction2(this.whitelistEnabled, 1));
            // This is the only switch that changes which rows exist, since the rows below are
            // added only while timeLimitEnabled is true.
            settings.addSwitch(UiHelper.getLocalizedString(this.host, R.string.settings_security_kids_time_limit, "getString(...)"), "", this.timeLimitEnabled.value, new Action3(this.timeLimitEnabled, this.scrollState, this.scroll, this.refA, 3));
            if (this.timeLimitEnabled.value) {
                SettingsPanel2 panel3 = this.host;
                List modes = ListUtils.listOf(new String[]{panel3.getContext().getString(R.string.settings_security_kids_time_range), panel3.getContext().getString(R.string.settings_security_kids_time_duration)});
                // Index 0 is the range option and 1 the duration option, matching the order of the
                // modes list.
                settings.addChoice(UiHelper.getLocalizedString(panel3, R.string.settings_security_kids_time_mode, "getString(...)"), "", modes, this.timeModeState.value, new PinEntryAction(this.timeModeState, panel3, this.refB, this.scrollState, this.scroll, this.refA));
                SettingsPanel2 panel4 = this.host;
                // Range bounds are minutes split into HH:MM; e.g. rangeStart 450 and rangeEnd 1290
                // show 07:30 — 21:30. The flag argument is true only when timeModeState is 0.
                settings.addValueRow(UiHelper.getLocalizedString(panel4, R.string.settings_security_kids_time_range, "getString(...)"), DrawableUtils.concat(String.format("%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(this.rangeStart.value / 60), Integer.valueOf(this.rangeStart.value % 60)}, 2)), " — ", String.format("%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(this.rangeEnd.value / 60), Integer.valueOf(this.rangeEnd.value % 60)}, 2))), "", false, null, this.timeModeState.value == 0, null, null, new TimeRangeAction(panel4, this.rangeStart, this.rangeEnd, this.refB, this.scrollState, this.refA));
                SettingsPanel2 panel5 = this.host;
                // durationState is split with /60 and %60 for the format string; e.g. 95 passes 1
                // and 35. The flag argument is true only when timeModeState is 1.
                settings.addValueRow(UiHelper.getLocalizedString(panel5, R.string.settings_security_kids_time_duration, "getString(...)"), panel5.getContext().getString(R.string.settings_security_kids_time_duration_value, Integer.valueOf(this.durationState.value / 60), Integer.valueOf(this.durationState.value % 60)), "", false, null, this.timeModeState.value == 1, null, null, new DurationAction(panel5, this.durationState, this.refB, this.scrollState, this.refA));
            }
            // Stored first so the focus step below, and anything else holding builderRef, reaches
            // this new panel.
            this.builderRef.value = settings;
            settings.callback = new SettingsValueSupplier(8);
            settings.setDirty(true);
            settings.invoke();
            // Old rows are dropped so only the freshly built container stays in the ScrollView.
            this.scroll.removeAllViews();
            ScrollView scrollView = this.scroll;
            Object obj = this.builderRef.value;
            // builderRef was just assigned; if it were null, throwUninitialized runs and the throw
            // null after it means the branch never falls through.
            if (obj == null) {
                UtilsKt.throwUninitialized("builder");
                throw null;
            }
            scrollView.addView(((SettingsPanel) obj).container);
            if (!this.kidsEnabled.value) {
                Object obj2 = this.builderRef.value;
                if (obj2 == null) {
                    UtilsKt.throwUninitialized("builder");
                    throw null;
                }
                LinearLayout child = ((SettingsPanel) obj2).container;
                // If the first focus request fails, it is retried once by a runnable posted to the
                // new container.
                if (!SettingsPanel2.requestFirstFocus(child, this.scrollState, this.root)) {
                    child.post(new TaskRunnable2(child, this.scrollState, this.host, this.root));
                }
            }
            // Cleared so every later rebuild runs both focus steps.
            this.kidsEnabled.value = false;
            return MediaHelper.UNIT;
        }
    }
}
