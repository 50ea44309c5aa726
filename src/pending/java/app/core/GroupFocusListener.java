package app.core;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Ref;

/**
 * Focus of a group row in the home tab's group menu (weekly issues, music chart periods). Focusing
 * another group makes it the selected one and rebuilds the entry column with its entries; the row
 * takes the accent fill while focused and the group highlight when it loses the focus.
 */
public final class GroupFocusListener implements View.OnFocusChangeListener {
    public final Ref.IntRef selectedGroup;
    public final int groupIndex;
    public final List<PickerEntry> entries;
    public final PopupWindow window;
    public final ScrollView entryScroll;
    public final TextView groupView;
    public final boolean highlightGroup;
    public final ArrayList<TextView> groupViews;
    public final LinearLayout entryList;
    public final ArrayList<TextView> entryViews;
    public final HomeTabView view;
    public final ValueTransform onSelect;

    public GroupFocusListener(Ref.IntRef selectedGroup, int groupIndex, List<PickerEntry> entries, PopupWindow window,
                              ScrollView entryScroll, TextView groupView, boolean highlightGroup, ArrayList<TextView> groupViews,
                              LinearLayout entryList, ArrayList<TextView> entryViews, HomeTabView view, ValueTransform onSelect) {
        this.selectedGroup = selectedGroup;
        this.groupIndex = groupIndex;
        this.entries = entries;
        this.window = window;
        this.entryScroll = entryScroll;
        this.groupView = groupView;
        this.highlightGroup = highlightGroup;
        this.groupViews = groupViews;
        this.entryList = entryList;
        this.entryViews = entryViews;
        this.view = view;
        this.onSelect = onSelect;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (this.selectedGroup.element != this.groupIndex) {
                this.selectedGroup.element = this.groupIndex;
                HomeTabView.fillEntryList(this.entryList, this.entryViews, this.view, this.groupViews, this.onSelect,
                        this.groupIndex, this.entries, this.window);
                this.entryScroll.scrollTo(0, 0);
            }
            applyFocused(this.groupView);
        }
        // Every row but the focused one shows the selection (updateGroupHighlight skips focused rows).
        HomeTabView.updateGroupHighlight(this.selectedGroup.element, this.groupViews, this.highlightGroup);
    }

    /** The accent fill and light text of a focused menu row. */
    public static void applyFocused(TextView row) {
        int accent = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.accentColor()) : AppPrefs.accentColor();
        double opacity = !AppPrefs.isLightTheme() ? AppPrefs.videoCardThemeAlpha() : 0.88d;
        ((GradientDrawable) row.getBackground()).setColor(
                Color.argb((int) (255.0d * opacity), Color.red(accent), Color.green(accent), Color.blue(accent)));
        row.setTextColor(-167772161);
    }
}
