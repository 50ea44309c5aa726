/*
 * Builds one settings row and appends it to the parent panel's container: a horizontal row holding
 * a weighted column with the label (plus an optional dot) and an optional title, followed by an
 * optional right-hand subtitle. Sizes are scaled by the context's density, and text sizes by the
 * app font scale. Selectable rows get focus, click and key listeners that share the same click
 * action. Non-selectable rows are dimmed and cannot take focus. All work happens in invoke, which
 * returns MediaHelper.UNIT.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewBuilder implements ItemSource {
    public final SettingsPanel2 context;
    public final boolean showDot;
    public final String title;
    public final ValueTransform titleStyler;
    public final Integer valueColor;
    public final String subtitle;
    public final boolean selectable;
    public final SettingsPanel parent;
    public final String label;
    public final ValueTransform focusListener;
    public final ItemSource clickAction;

    public ItemViewBuilder(SettingsPanel2 context, boolean showDot, String title, ValueTransform titleStyler, Integer valueColor, String subtitle, boolean selectable, SettingsPanel parent, String label, ValueTransform focusListener, ItemSource clickAction) {
        this.context = context;
        this.showDot = showDot;
        this.title = title;
        this.titleStyler = titleStyler;
        this.valueColor = valueColor;
        this.subtitle = subtitle;
        this.selectable = selectable;
        this.parent = parent;
        this.label = label;
        this.focusListener = focusListener;
        this.clickAction = clickAction;
    }

    @Override public final Object invoke() {
        // Orientation 0 is horizontal. With density 2.0, the padding is 20 px per side and the
        // minimum height is 88 px.
        LinearLayout row = new LinearLayout(this.context.getContext());
        row.setOrientation(0);
        row.setGravity(Gravity.CENTER_VERTICAL);
        float f = this.context.density;
        int pad10 = (int) (10 * f);
        row.setPadding(pad10, pad10, pad10, pad10);
        row.setMinimumHeight((int) (44 * f));
        // A non-selectable row skips makeFocusable, is drawn at 40% opacity and gets no listeners
        // further down, so it cannot be reached by D-pad or clicked.
        if (this.selectable) {
            ViewUtils.makeFocusable(row);
        } else {
            row.setFocusable(false);
            row.setFocusableInTouchMode(false);
            row.setAlpha(0.4f);
        }
        GradientDrawable normal4 = new GradientDrawable();
        DrawableUtils.applyCornerRadius(f, 8.0f, normal4, 0);
        row.setBackground(normal4);

        LinearLayout column = new LinearLayout(this.context.getContext());
        column.setOrientation(1);

        LinearLayout labelRow = new LinearLayout(this.context.getContext());
        labelRow.setOrientation(0);
        labelRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView labelView = new TextView(this.context.getContext());
        labelView.setText(this.label);
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        // The label is 18 sp times the app font scale. With a scale of 1.2 it becomes 21.6 sp.
        labelView.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
        double d = AppPrefs.appFontScale();
        double d2 = 18.0f;
        Double.isNaN(d2);
        ViewUtils.setTextSizeSp((float) (d * d2), labelView);
        labelRow.addView(labelView);
        if (this.showDot) {
            View dot = new View(this.context.getContext());
            GradientDrawable dotDrawable = new GradientDrawable();
            // Shape 1 is GradientDrawable.OVAL. With density 2.0, the dot is 14 px square with a
            // 12 px left margin.
            dotDrawable.setShape(1);
            dotDrawable.setColor(-45745);
            dot.setBackground(dotDrawable);
            int size = (int) (7 * f);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(size, size);
            dotParams.leftMargin = (int) (6 * f);
            labelRow.addView(dot, dotParams);
        }
        column.addView(labelRow);

        // title and subtitle must be non-null, because length() is called on them. An empty string
        // omits that view.
        if (this.title.length() > 0) {
            TextView titleView = new TextView(this.context.getContext());
            titleView.setText(this.title);
            titleView.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
            double d3 = AppPrefs.appFontScale();
            double d4 = 14.0f;
            Double.isNaN(d4);
            ViewUtils.setTextSizeSp((float) (d3 * d4), titleView);
            column.addView(titleView);
            // The styler runs after the title view has been added, so it can override the color
            // and size set above.
            if (this.titleStyler != null) {
                this.titleStyler.invoke(titleView);
            }
        }
        // Zero width with weight 1 makes the column take all leftover width, which pushes the
        // subtitle to the right edge.
        row.addView(column, new LinearLayout.LayoutParams(0, -2, 1.0f));
        Integer valueColor = this.valueColor;
        // An explicit valueColor wins. When it is null, the subtitle uses the same
        // theme-dependent color as the title.
        int valueColorResolved = valueColor != null ? valueColor.intValue() : AppPrefs.isLightTheme() ? 1929379840 : -1375731713;
        if (this.subtitle.length() > 0) {
            TextView subtitleView = new TextView(this.context.getContext());
            subtitleView.setText(this.subtitle);
            subtitleView.setTextColor(valueColorResolved);
            double d5 = AppPrefs.appFontScale();
            Double.isNaN(d2);
            // This reuses d2, which is 18, so the subtitle matches the label size rather than the
            // 14 sp title.
            ViewUtils.setTextSizeSp((float) (d2 * d5), subtitleView);
            row.addView(subtitleView);
        }
        SettingsPanel panel = this.parent;
        if (this.selectable) {
            // All three listeners receive the same panel and clickAction, so clicking and the key
            // listener both lead to the same action.
            row.setOnFocusChangeListener(new SelectionFocusListener(row, labelView, this.focusListener, this.context, panel));
            row.setOnClickListener(new ClickDispatcher4(this.clickAction, 11));
            row.setOnKeyListener(new DpadKeyListener(panel, this.clickAction, this.context, 8));
        }
        panel.container.addView(row);
        return MediaHelper.UNIT;
    }
}
