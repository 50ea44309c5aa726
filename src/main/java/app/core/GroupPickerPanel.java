/*
 * Builds a themed picker of groups for one user. Each group is a row with a check mark and a "name
 * (count)" label, and a footer row after them opens a dialog for creating a new group. rebuildRows
 * draws the rows from groups and checked. rowsColumn and confirmBtn must be assigned before
 * rebuildRows, focusRow or updateConfirmText run. Colours and alpha come from AppPrefs: fixed
 * values in the light theme, otherwise the configured theme colour. Text size is a base sp value
 * times the app font scale.
 */
package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class GroupPickerPanel {

    public final Activity activity;
    public final long userId;
    public final ActionFunction listener;

    /**
     * Pixels per dp, used to scale every size here; at density 2.0, 10dp becomes 20 px.
     */
    public final float density;

    /**
     * Groups drawn as rows by rebuildRows, in list order.
     */
    public final ArrayList<RelationTag> groups = new ArrayList<>();

    /**
     * Check state by group id, in insertion order. An id with no entry is drawn unchecked, and
     * updateConfirmText counts only entries set to true.
     */
    public final LinkedHashMap<Long, Boolean> checked = new LinkedHashMap<>();

    public Set selectedIds = EmptySet.INSTANCE;

    public LinearLayout rowsColumn;
    public TextView confirmBtn;
    public OverlayDismisser dialog;

    /**
     * uname is checked for null but not stored. density is read once here, so it reflects the
     * display at construction time.
     */
    public GroupPickerPanel(Activity activity, long userId, String uname, ActionFunction listener) {
        UtilsKt.checkParameterIsNotNull("activity", activity);
        UtilsKt.checkParameterIsNotNull("uname", uname);
        this.activity = activity;
        this.userId = userId;
        this.listener = listener;
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Outside the light theme, both the colour and the alpha come from prefs. In the light theme the alpha is
     * fixed at 1.0. The base RGB is kept and its alpha replaced; for example, alpha 0.5 gives
     * (int) 127.5 = 127.
     */
    public static int backgroundColor() {
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        int base = AppPrefs.isLightTheme()
                ? (AppPrefs.isLightTheme() ? -1 : -14737633)
                : AppPrefs.panelBackgroundColor();
        double alpha = AppPrefs.isLightTheme() ? 1.0d : AppPrefs.panelBackgroundAlpha();
        return Color.argb((int) (alpha * 255), Color.red(base), Color.green(base), Color.blue(base));
    }

    /**
     * DPAD_LEFT moves focus to the first row. Any other key code moves it to the last child, which
     * after rebuildRows is the create row. The null check covers an empty column.
     */
    public final void focusRow(int keyCode) {
        int index = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? 0 : this.rowsColumn.getChildCount() - 1;
        View child = this.rowsColumn.getChildAt(index);
        if (child != null) {
            child.requestFocus();
        }
    }

    /**
     * Builds a padded, clickable text button. FocusStyleListener handles its focus look, using the
     * theme colour, which is darkened in the light theme. A tap runs onClick through a
     * ViewActionFunction.
     */
    public final TextView makeActionButton(String label, Action onClick) {
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        final int focusBg = AppPrefs.isLightTheme()
                ? AppPrefs.darkenColor(AppPrefs.themeColor())
                : AppPrefs.themeColor();
        final TextView btn = new TextView(this.activity);
        btn.setText(label);
        btn.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
        double scale = (double) 18.0f;
        double appFontScale = AppPrefs.appFontScale();
        Double.isNaN(scale);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so 18sp at font scale 1.2 becomes 21.6sp.
        btn.setTextSize(2, (float) (scale * appFontScale));
        // 20dp of horizontal and 8dp of vertical padding, which is 40 and 16 px at density 2.0;
        // the int cast drops fractions.
        btn.setPadding((int) (20 * this.density), (int) (8 * this.density), (int) (20 * this.density), (int) (8 * this.density));
        ViewUtils.applyFocusStyle(btn);
        btn.setClickable(true);
        btn.setOnFocusChangeListener(new FocusStyleListener(btn, this, focusBg, 2));
        MediaUtils.setupTouchListener(btn, null, null, new ViewActionFunction(onClick, 2));
        return btn;
    }

    /**
     * Shared row shell for the group rows and the create row: horizontal, vertically centred,
     * focus-styled, clickable, full width (-1) and wrapping its height (-2).
     */
    public final LinearLayout createRow() {
        LinearLayout row = new LinearLayout(this.activity);
        row.setOrientation(0);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding((int) (10 * this.density), (int) (5 * this.density), (int) (10 * this.density), (int) (5 * this.density));
        ViewUtils.applyFocusStyle(row);
        row.setClickable(true);
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        return row;
    }

    /**
     * A selected row gets a new drawable with 8dp rounded corners, filled with the theme colour at
     * an alpha taken from prefs. An unselected row gets null, which removes any earlier
     * background.
     */
    public final void applyRowBackground(LinearLayout row, boolean selected) {
        GradientDrawable drawable;
        if (selected) {
            drawable = new GradientDrawable();
            drawable.setCornerRadius(this.density * 8.0f);
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            int color = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
            double alpha = AppPrefs.isLightTheme() ? 0.88d : AppPrefs.videoCardThemeAlpha();
            // In the light theme the alpha is 0.88, which gives (int) 224.4 = 224.
            DrawableUtil.applyGradientFill(color, (int) (alpha * 255), Color.red(color), Color.green(color), drawable);
        } else {
            drawable = null;
        }
        row.setBackground(drawable);
    }

    /**
     * Clears rowsColumn, adds one row per group and then adds the create row last, so the create
     * row is always the final child.
     */
    public final void rebuildRows() {
        LinearLayout column = this.rowsColumn;
        if (column == null) {
            // rowsColumn has to be assigned before this runs; if it is not, throwUninitialized is
            // called with its name.
            UtilsKt.throwUninitialized("rowsColumn");
            throw null;
        }
        column.removeAllViews();
        for (RelationTag group : this.groups) {
            LinearLayout rowParent = this.rowsColumn;
            if (rowParent == null) {
                UtilsKt.throwUninitialized("rowsColumn");
                throw null;
            }
            long id = group.id;
            // A group named Friends with count 12 is shown as "Friends (12)".
            String label = group.name + " (" + group.count + ")";
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            final int focusBg = AppPrefs.isLightTheme()
                    ? AppPrefs.darkenColor(AppPrefs.themeColor())
                    : AppPrefs.themeColor();
            final LinearLayout row = createRow();
            FrameLayout frameLayout = new FrameLayout(this.activity);
            final ImageView check = new ImageView(this.activity);
            check.setImageResource(R.drawable.ic_check);
            check.setColorFilter(AppPrefs.isLightTheme() ? -570425344 : -167772161);
            // get returns null for an id that is not in checked. Comparing with Boolean.TRUE
            // treats that null as unchecked instead of unboxing it.
            Boolean bool = this.checked.get(id);
            // 0 is VISIBLE and 4 is INVISIBLE, so a hidden check still takes its space and the
            // labels stay aligned.
            check.setVisibility(UtilsKt.areEqual(bool, Boolean.TRUE) ? 0 : 4);
            frameLayout.addView(check, new FrameLayout.LayoutParams((int) (18 * this.density), (int) (18 * this.density), 17));
            // The 18dp check sits centred (gravity 17) inside a 22dp box.
            row.addView(frameLayout, new LinearLayout.LayoutParams((int) (22 * this.density), (int) (22 * this.density)));
            TextView textView = new TextView(this.activity);
            textView.setText(label);
            textView.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
            double scale = (double) 18.0f;
            double appFontScale = AppPrefs.appFontScale();
            Double.isNaN(scale);
            textView.setTextSize(2, (float) (scale * appFontScale));
            textView.setPadding((int) (12 * this.density), 0, (int) (8 * this.density), 0);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // Width 0 with weight 1 lets the label fill the width the check box leaves. Long names
            // are cut to one line and end with an ellipsis.
            row.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
            final SelectionBackground selectionBackground = new SelectionBackground(this, id, check, frameLayout, focusBg);
            // Invoked once here so that the row shows its initial state before any input arrives.
            selectionBackground.invoke();
            row.setOnFocusChangeListener(new FocusColorListener(this, row, textView, 0));
            // One ResumeTask backs both the touch listener and the key listener, so taps and key
            // presses share one handler.
            final ResumeTask resumeTask = new ResumeTask(this, id, selectionBackground);
            MediaUtils.setupTouchListener(row, null, null, new ActionDispatcher4(8, resumeTask));
            row.setOnKeyListener(new KeyNavListener(resumeTask, this, 1));
            rowParent.addView(row);
        }
        LinearLayout footerParent = this.rowsColumn;
        if (footerParent == null) {
            UtilsKt.throwUninitialized("rowsColumn");
            throw null;
        }
        // Footer row for creating a group; its touch and key handlers both receive this panel.
        LinearLayout createRowItem = createRow();
        TextView createLabel = new TextView(this.activity);
        createLabel.setText(this.activity.getString(R.string.follow_group_create));
        AppPrefs prefs = AppPrefs.INSTANCE;
        // Unlike the group labels, this label uses the theme colour, darkened in the light theme.
        createLabel.setTextColor(AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor());
        double createScale = (double) 18.0f;
        double createFontScale = AppPrefs.appFontScale();
        Double.isNaN(createScale);
        createLabel.setTextSize(2, (float) (createFontScale * createScale));
        createLabel.setPadding((int) (12 * this.density), 0, (int) (8 * this.density), 0);
        createRowItem.addView(createLabel, new LinearLayout.LayoutParams(0, -2, 1.0f));
        createRowItem.setOnFocusChangeListener(new FocusColorListener(this, createRowItem, createLabel, 1));
        MediaUtils.setupTouchListener(createRowItem, null, null, new ActionDispatcher4(9, this));
        createRowItem.setOnKeyListener(new KeyDispatchListener(3, this));
        footerParent.addView(createRowItem);
    }

    /**
     * Does nothing when userId is zero or below. Otherwise FocusTask runs on a new thread instead
     * of the caller's.
     */
    public final void loadGroups() {
        if (this.userId <= 0) {
            return;
        }
        new Thread(new FocusTask(this, 1)).start();
    }

    public final void showCreateDialog() {
        LinearLayout panel = new LinearLayout(this.activity);
        panel.setOrientation(1);
        panel.setClickable(true);
        GradientDrawable panelBackground = new GradientDrawable();
        panelBackground.setColor(backgroundColor());
        panelBackground.setCornerRadius(12 * this.density);
        panel.setBackground(panelBackground);
        // setElevation exists only from API 21, so older devices get no shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            panel.setElevation(10 * this.density);
        }
        panel.setPadding((int) (20 * this.density), (int) (20 * this.density), (int) (20 * this.density), (int) (20 * this.density));
        TextView title = new TextView(this.activity);
        title.setText(this.activity.getString(R.string.follow_group_create));
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        title.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
        double scale = (double) 20.0f;
        double appFontScale = AppPrefs.appFontScale();
        Double.isNaN(scale);
        title.setTextSize(2, (float) (appFontScale * scale));
        title.setPadding(0, 0, 0, (int) (12 * this.density));
        panel.addView(title);
        EditText editText = new EditText(this.activity);
        editText.setHint(this.activity.getString(R.string.follow_group_name_hint));
        editText.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
        editText.setHintTextColor(AppPrefs.isLightTheme() ? 1627389952 : -2046820353);
        double inputScale = (double) 18.0f;
        double inputFontScale = AppPrefs.appFontScale();
        Double.isNaN(inputScale);
        editText.setTextSize(2, (float) (inputFontScale * inputScale));
        // Input type 1 is TYPE_CLASS_TEXT.
        editText.setInputType(1);
        GradientDrawable inputBackground = new GradientDrawable();
        inputBackground.setColor(AppPrefs.isLightTheme() ? -1 : -14737633);
        inputBackground.setCornerRadius(8 * this.density);
        editText.setBackground(inputBackground);
        editText.setPadding((int) (10 * this.density), (int) (10 * this.density), (int) (10 * this.density), (int) (10 * this.density));
        // The field is a fixed 320dp wide, which is 640 px at density 2.0.
        panel.addView(editText, new LinearLayout.LayoutParams((int) (320 * this.density), -2));
        LinearLayout buttons = new LinearLayout(this.activity);
        buttons.setOrientation(0);
        // 8388613 is Gravity.END, so the buttons line up at the end edge.
        buttons.setGravity(8388613);
        buttons.setPadding(0, (int) (14 * this.density), 0, 0);
        // The holder exists before the overlay so that both button actions can capture it. It only
        // receives the overlay after showOverlay returns.
        final ValueHolder valueHolder = new ValueHolder();
        String cancelText = this.activity.getString(R.string.common_cancel);
        UtilsKt.checkNotNullParam("getString(...)", cancelText);
        TextView cancelButton = makeActionButton(cancelText, new CancelClick(valueHolder, 0));
        String okText = this.activity.getString(R.string.common_ok);
        UtilsKt.checkNotNullParam("getString(...)", okText);
        TextView okButton = makeActionButton(okText, new ActionTask(editText, valueHolder, this, 2));
        buttons.addView(cancelButton);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        // Puts a 12dp gap between the Cancel and OK buttons.
        layoutParams.leftMargin = (int) (12 * this.density);
        buttons.addView(okButton, layoutParams);
        panel.addView(buttons);
        LinkedHashSet pendingSessions = OverlayDismisser.pendingSessions;
        OverlayDismisser overlay = MediaHelper2.showOverlay(this.activity, panel, new FrameLayout.LayoutParams(-2, -2, 17), 0.4f, false, null, null, null, 496);
        valueHolder.value = overlay;
        View target = overlay.target;
        if (target != null) {
            // Posting to the overlay's target delays focusing the field until that view's queue
            // runs the task. With no target, the field is not focused here.
            target.post(new EditFocusRunnable(editText, 1));
        }
    }

    /**
     * Shows the save label when at least one entry in checked is true. Otherwise, including when
     * checked is empty, it shows the default save label. The scan stops at the first true entry.
     */
    public final void updateConfirmText() {
        LinkedHashMap<Long, Boolean> linkedHashMap = this.checked;
        boolean anyChecked = false;
        if (!linkedHashMap.isEmpty()) {
            Iterator<Map.Entry<Long, Boolean>> it = linkedHashMap.entrySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (it.next().getValue().booleanValue()) {
                    anyChecked = true;
                    break;
                }
            }
        }
        TextView textView = this.confirmBtn;
        if (textView != null) {
            textView.setText(this.activity.getString(anyChecked ? R.string.follow_group_save : R.string.follow_group_save_default));
        } else {
            // confirmBtn must be assigned before this runs.
            UtilsKt.throwUninitialized("confirmBtn");
            throw null;
        }
    }
}
