/*
 * Handles a click on a key-settings row, and the two flags decide what the click does. If
 * enabledFlag is set without lockFlag, the click only focuses the row and runs both refresh
 * sources. Otherwise a built-in key has its lock toggled in the stored boolean map, and the
 * refresh sources and onDone run. A custom key instead opens a centred rename dialog: an input
 * prefilled with the stored name, a remove button and an OK button whose handlers receive
 * MarkReadTask callbacks. Every click records slotIndex in slotState first and clears both flags
 * last.
 */
package app.core;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public final class RenameClickListener implements View.OnClickListener {
    public final MutableInt slotState;
    public final int slotIndex;
    public final Flag enabledFlag;
    public final Flag lockFlag;
    public final LinearLayout container;
    public final ValueHolder refreshA;
    public final ValueHolder refreshB;
    public final ItemInfo item;
    public final Activity host;
    public final SettingsValueSupplier onDone;
    public final ValueHolder dialogRef;

    public RenameClickListener(MutableInt slotState, int slotIndex, Flag enabledFlag, Flag lockFlag, LinearLayout container, ValueHolder refreshA, ValueHolder refreshB, ItemInfo item, Activity host, SettingsValueSupplier onDone, ValueHolder dialogRef) {
        this.slotState = slotState;
        this.slotIndex = slotIndex;
        this.enabledFlag = enabledFlag;
        this.lockFlag = lockFlag;
        this.container = container;
        this.refreshA = refreshA;
        this.refreshB = refreshB;
        this.item = item;
        this.host = host;
        this.onDone = onDone;
        this.dialogRef = dialogRef;
    }

    /**
     * slotState records the clicked slot on every path, before either branch runs.
     */
    @Override public void onClick(final View v) { { this.slotState.value = this.slotIndex;
            // Because both flags are cleared at the end of each click, this select-only path
            // applies only to the one click after they were set.
            if (this.enabledFlag.value && !this.lockFlag.value) {
                if (!this.container.hasFocus()) {
                    this.container.requestFocus();
                }
                ((ItemSource) this.refreshA.value).invoke();
                ((ItemSource) this.refreshB.value).invoke();
            } else {
                if (!this.item.custom) {
                    String key = this.item.key;
                    // Holds the inverted state: a key now locked is stored as false and an
                    // unlocked one as true.
                    boolean locked = !AppPrefs.isKeyLocked(key);
                    String prefKey = AppPrefs.playerKeyLocksKey;
                    Map stored = AppPrefs.getBoolMap(prefKey);
                    // put goes into a copy, so the map returned by getBoolMap is left untouched
                    // and the existing key order is kept.
                    LinkedHashMap updated = new LinkedHashMap<>(stored);
                    updated.put(key, locked);
                    AppPrefs.saveBoolMap(prefKey, updated);
                    ((ItemSource) this.refreshA.value).invoke();
                    ((ItemSource) this.refreshB.value).invoke();
                    this.onDone.invoke();
                } else {
                    int slotNum = this.item.keyCode;
                    ValueHolder currentDialogRef = this.dialogRef;
                    // The two tasks take their arguments in different orders. mainOverlay goes to
                    // the OK handler and deleteDialogRef to the remove button's dispatcher.
                    MarkReadTask mainOverlay = new MarkReadTask(this.onDone, currentDialogRef, this.item);
                    MarkReadTask deleteDialogRef = new MarkReadTask(this.item, this.onDone, currentDialogRef);
                    int screenWidth = AppContextHolder.screenWidthPx;
                    // Sizes scale from a 960-pixel reference width; e.g. a 1920 px screen gives
                    // scale 2, so padding 20 becomes 40 px. A non-positive width means the holder
                    // was not initialised, and the dialog is refused with an exception.
                    if (screenWidth <= 0) {
                        throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
                    }
                    float scale = screenWidth / 960.0f;
                    int txt = Assertions.accentColor();
                    float fontMul = (float) AppPrefs.appFontScale();

                    Activity activity = this.host;
                    LinearLayout container = new LinearLayout(activity);
                    // Orientation 1 is VERTICAL, so the title, input and button row stack top to
                    // bottom.
                    container.setOrientation(1);
                    // Clickable, so taps on the card are handled by the card itself.
                    container.setClickable(true);
                    GradientDrawable bg = new GradientDrawable();
                    bg.setColor(ThemeColors.background());
                    bg.setCornerRadius(12.0f * scale);
                    bg.setStroke((int) (1 * scale), ThemeColors.border());
                    container.setBackground(bg);
                    int pad = (int) (20 * scale);
                    container.setPadding(pad, pad, pad, pad);

                    TextView title = new TextView(activity);
                    title.setText(ActionLabels.getKeyLabel(slotNum));
                    title.setTextColor(ThemeColors.primaryText());
                    ViewUtils.setTextSize(20.0f * fontMul, title);
                    title.setPadding(0, 0, 0, (int) (12 * scale));
                    container.addView(title);

                    EditText input = new EditText(activity);
                    Map<String, String> names = AppPrefs.getStringMap(AppPrefs.customKeyNamesKey);
                    String current = names.get(String.valueOf(slotNum));
                    // A stored blank name counts as absent, so the field starts empty and shows
                    // the hint.
                    if (current == null || StringUtils2.isBlank(current)) {
                        current = null;
                    }
                    input.setText(current == null ? "" : current);
                    // Puts the cursor after any prefilled text.
                    input.setSelection(input.getText().length());
                    input.setHint(activity.getString(R.string.key_settings_rename_hint));
                    input.setTextColor(ThemeColors.primaryText());
                    input.setHintTextColor(Assertions.hintColor());
                    ViewUtils.setTextSize(18.0f * fontMul, input);
                    // Input type 1 is TYPE_CLASS_TEXT.
                    input.setInputType(1);
                    input.setSingleLine(true);
                    GradientDrawable inputBg = new GradientDrawable();
                    inputBg.setColor(AppPrefs.isLightTheme() ? -1184016 : -14737633);
                    inputBg.setCornerRadius(8 * scale);
                    input.setBackground(inputBg);
                    int inPad = (int) (10 * scale);
                    input.setPadding(inPad, inPad, inPad, inPad);
                    // Width is 320 reference pixels times scale; -2 is WRAP_CONTENT for the
                    // height.
                    container.addView(input, new LinearLayout.LayoutParams((int) (320 * scale), -2));

                    LinearLayout btnRow = new LinearLayout(activity);
                    btnRow.setOrientation(0);
                    // Gravity 8388613 is Gravity.END, aligning the buttons to the end of the row.
                    btnRow.setGravity(8388613);
                    View deleteBtn = DataValue.createButton(activity, txt, fontMul, scale, activity.getString(R.string.key_settings_remove_slot), true);
                    TextView okBtn = DataValue.createButton(activity, txt, fontMul, scale, activity.getString(R.string.common_ok), false);
                    // createButton may return a button without LinearLayout params. WRAP_CONTENT
                    // params are attached in that case so a right margin equal to the input
                    // padding can space the two buttons.
                    LinearLayout.LayoutParams deleteLp = deleteBtn.getLayoutParams() instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) deleteBtn.getLayoutParams() : null;
                    if (deleteLp == null) {
                        deleteLp = new LinearLayout.LayoutParams(-2, -2);
                        deleteBtn.setLayoutParams(deleteLp);
                    }
                    deleteLp.rightMargin = inPad;
                    btnRow.addView(deleteBtn);
                    btnRow.addView(okBtn);
                    LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, -2);
                    rowLp.topMargin = (int) (14 * scale);
                    container.addView(btnRow, rowLp);

                    LinkedHashSet<OverlayDismisser> stack = OverlayDismisser.pendingSessions;
                    // FrameLayout params -2, -2 with gravity 17 (CENTER) size the card to its
                    // content and centre it.
                    OverlayDismisser overlay = MediaHelper2.showOverlay(activity, container, new FrameLayout.LayoutParams(-2, -2, 17), 0.0f, false, null, null, null, 504);
                    MediaUtils.setupTouchListener(deleteBtn, null, null, new ActionDispatcher2(overlay, deleteDialogRef, 19));
                    MediaUtils.setupTouchListener(okBtn, null, null, new ViewActionHandler(slotNum, input, overlay, mainOverlay));
                    // Focus moves to OK by posting to the overlay's target view; nothing is posted
                    // when the overlay has no target.
                    View decorView = overlay.target;
                    if (decorView != null) {
                        decorView.post(new FocusRunnable3(10, okBtn));
                    }
                }
                // This runs immediately, so the posted request above still moves focus to OK
                // afterwards in the custom-key case.
                if (!this.container.hasFocus()) {
                    this.container.requestFocus();
                }
            }
            // Both flags are reset on every click, whichever branch ran.
            this.enabledFlag.value = false;
            this.lockFlag.value = false;
        }
    }
}
