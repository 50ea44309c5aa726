package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class TabFocusListener implements View.OnFocusChangeListener {

    public final int index;
    public final MutableInt state;
    public final TextView label;
    public final List options;
    public final FrameLayout container;
    public final SettingsPanel2 host;
    public final ArrayList buttons;

    public TabFocusListener(int index, MutableInt state, SettingsPanel2 host, FrameLayout container, TextView label, ArrayList buttons, List options) {
        this.index = index;
        this.state = state;
        this.label = label;
        this.options = options;
        this.container = container;
        this.host = host;
        this.buttons = buttons;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Checked before the page switch, so refocusing the current tab does not rebuild the page.
        boolean alreadySelected = this.index == this.state.value;
        if (hasFocus && !alreadySelected) {
            SettingsPanel2.showLaunchLogPage(this.options, this.state, this.container, this.host, this.buttons, this.index);
        }
        // Read again after the switch so the style matches the current state. A tab that loses
        // focus is also restyled here.
        boolean selected = this.index == this.state.value;
        SettingsPanel2.styleCategoryTab(this.label, selected, hasFocus);
    }
}
