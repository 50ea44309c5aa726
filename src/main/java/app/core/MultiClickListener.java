/*
 * Click handler whose untyped fields are cast according to mode. Mode 0 selects one option of a
 * filter dimension on a PgcHomeView and restyles the option chips. Any other mode passes all five
 * values to SettingsPanel2.toggleEnabledState.
 */
package app.core;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public final class MultiClickListener implements View.OnClickListener {
    public final int mode;
    public final Object state;
    public final Object value;
    public final Object holder;
    public final Object views;
    public final Object item;

    public MultiClickListener(Object state, Object value, Object holder, Object views, Object item, int mode) {
        this.mode = mode;
        this.state = state;
        this.value = value;
        this.holder = holder;
        this.views = views;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        if (this.mode != 0) {
            SettingsPanel2.toggleEnabledState((Flag) this.state, (TextView) this.value, (SettingsPanel2) this.holder, (RegionUnlockPlugin) this.views, (SharedPreferences) this.item);
            return;
        }
        Object obj = this.state;
        FilterDimension dimension = (FilterDimension) this.value;
        ((Map) obj).put(dimension.getKey(), (String) this.holder);
        PgcHomeView pgcHomeView = (PgcHomeView) this.item;
        int i = 0;
        // Chips are matched to options by index, so the chip list must line up with getOptions().
        // Choosing "1" from options whose second values are "0" and "1" marks chip 1 selected and
        // chip 0 not, and each chip keeps its current focus look.
        for (Object obj2 : (ArrayList) this.views) {
            int i2 = i + 1;
            TextView textView = (TextView) obj2;
            pgcHomeView.styleFilterChip(textView, UtilsKt.areEqual(((kotlin.Pair) dimension.getOptions().get(i)).getSecond(), (String) this.holder), textView.hasFocus());
            i = i2;
        }
    }
}
