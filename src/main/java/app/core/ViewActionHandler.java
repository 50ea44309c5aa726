/*
 * A single ValueTransform that runs one of three UI actions, chosen by which constructor built it
 * and recorded in mode. target, view and listener hold that mode's objects untyped, and invoke
 * casts them back. Mode 0 handles taps on a list of choices. Mode 1 saves a custom key name and
 * closes its overlay. Mode 2 updates a toggle's label and color from a Boolean.
 */
package app.core;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;

public final class ViewActionHandler implements ValueTransform {
    public final int mode;
    /**
     * Holds the tapped index in mode 0, the key slot in mode 1 and the on-color in mode 2.
     */
    public final int value;
    public final Object target;
    public final Object view;
    public final Object listener;

    // mode 1: store the edited text, then dismiss and close
    public ViewActionHandler(int val, EditText et, OverlayDismisser dismisser, MarkReadTask viewer) {
        this.mode = 1;
        this.value = val;
        this.target = et;
        this.view = dismisser;
        this.listener = viewer;
    }

    // mode 0: select an item, or hand it to the callback when it is already selected
    public ViewActionHandler(MutableInt selectedIndex, int index, TextView valueText, ValueTransform callback) {
        this.mode = 0;
        this.target = selectedIndex;
        this.value = index;
        this.view = valueText;
        this.listener = callback;
    }

    // mode 2: show the on/off state of a toggle
    public ViewActionHandler(Flag state, TextView valueText, SettingsPanel2 settingsPanel, int color) {
        this.mode = 2;
        this.target = state;
        this.view = valueText;
        this.listener = settingsPanel;
        this.value = color;
    }

    @Override
    public final Object invoke(Object it) {
        switch (mode) {
            case 0: {
                MutableInt selectedIndex = (MutableInt) target;
                TextView valueText = (TextView) view;
                ValueTransform callback = (ValueTransform) listener;
                WeakReference activityRef = NativePlayerActivity.instanceRef;
                // In modes 0 and 1 the argument must be the clicked View; mode 2 instead receives
                // a Boolean.
                UtilsKt.checkParameterIsNotNull("it", (View) it);
                // A tap on the index that is already selected confirms it by calling the callback
                // at once. A first tap only moves the selection and focuses the value text, then
                // schedules TaskRunnable4 with the index and callback 150 ms later.
                if (selectedIndex.value == value) {
                    callback.invoke(value);
                } else {
                    selectedIndex.value = value;
                    valueText.requestFocus();
                    valueText.postDelayed(
                            new TaskRunnable4(value, 10, callback), 150L);
                }
                return MediaHelper.UNIT;
            }
            case 1: {
                EditText et = (EditText) target;
                OverlayDismisser overlayDismisser = (OverlayDismisser) view;
                MarkReadTask mp = (MarkReadTask) listener;
                UtilsKt.checkParameterIsNotNull("it", (View) it);
                AppPrefs prefs = AppPrefs.INSTANCE;
                Editable text = et.getText();
                // A null Editable passes null as the name; the name is stored under the key slot
                // held in value.
                AppPrefs.setCustomKeyName(text != null ? text.toString() : null, value);
                LinkedHashSet openInstances = OverlayDismisser.pendingSessions;
                // The overlay is dismissed first, and only then is the MarkReadTask invoked.
                overlayDismisser.dismiss(true);
                mp.invoke();
                return MediaHelper.UNIT;
            }
            default: {
                Flag state = (Flag) target;
                TextView valueText = (TextView) view;
                SettingsPanel2 settingsPanel = (SettingsPanel2) listener;
                boolean on = ((Boolean) it).booleanValue();
                // An unchanged state is ignored, so repeated calls with the same value do no UI
                // work.
                if (on != state.value) {
                    state.value = on;
                    valueText.setText(settingsPanel.getContext().getString(on ? R.string.common_on : R.string.common_off));
                    // The off state uses a translucent color chosen by theme: ARGB 0x73000000 in
                    // the light theme and 0xADFFFFFF otherwise.
                    SettingsPanel.setValueColor(valueText, on ? value
                            : (AppPrefs.isLightTheme() ? 0x73000000 : 0xADFFFFFF));
                }
                return MediaHelper.UNIT;
            }
        }
    }
}
