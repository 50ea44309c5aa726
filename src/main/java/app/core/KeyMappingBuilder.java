/*
 * Rebuilds the whole key-mapping list inside container each time invoke receives an Integer. Eight
 * built-in entries come first, followed by custom entries derived from the saved custom key
 * bindings. Each entry becomes a row with a focusable left part (label plus a hidden edit or lock
 * icon) and a right part (action icon plus action text), with divider views above the first row
 * and after each row. An "add custom" button row always closes the list. The rows list,
 * stateHolder and listener holders are shared with every per-row listener and with the
 * FocusRestoreTask posted at the end, which receives the incoming Integer.
 */
package app.core;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class KeyMappingBuilder implements ValueTransform {
    public final LinearLayout container;
    /**
     * Cleared and refilled on every invoke. Entry n matches the index n given to that row's focus,
     * click and key listeners.
     */
    public final ArrayList rows;
    public final Activity activity;
    public final int dividerHeight;
    public final int dividerColor;
    public final float density;
    public final int iconSize;
    public final int accentColor;
    /**
     * Indexed by action value; a value with no entry here shows as an empty string.
     */
    public final ArrayList labels;
    /**
     * Shared mutable state handed to every row's focus and click listeners and to the restore
     * task, so it outlives each rebuild.
     */
    public final MutableInt stateHolder;
    public final ValueHolder focusListener;
    public final ValueHolder clickListener;
    public final Activity hostActivity;
    public final SettingsValueSupplier navigator;
    public final ValueHolder keyListener;
    public final ArrayList keys;
    public final ValueHolder addListener;
    public final TextView title;
    public final TextView subtitle;
    public final LinearLayout footer;
    public final TextView headerText;

    public KeyMappingBuilder(LinearLayout container, ArrayList rows, Activity activity, int dividerHeight, int dividerColor, float density, int iconSize, int accentColor, ArrayList labels, MutableInt stateHolder, ValueHolder focusListener, ValueHolder clickListener, Activity hostActivity, SettingsValueSupplier navigator, ValueHolder keyListener, ArrayList keys, ValueHolder addListener, TextView title, TextView subtitle, LinearLayout footer, TextView headerText) {
        this.container = container;
        this.rows = rows;
        this.activity = activity;
        this.dividerHeight = dividerHeight;
        this.dividerColor = dividerColor;
        this.density = density;
        this.iconSize = iconSize;
        this.accentColor = accentColor;
        this.labels = labels;
        this.stateHolder = stateHolder;
        this.focusListener = focusListener;
        this.clickListener = clickListener;
        this.hostActivity = hostActivity;
        this.navigator = navigator;
        this.keyListener = keyListener;
        this.keys = keys;
        this.addListener = addListener;
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
        this.headerText = headerText;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be an Integer, otherwise the cast throws. It is used only as input to
        // FocusRestoreTask.
        int intValue = ((Integer) obj).intValue();
        // Both the views and the rows list are reset, so calling invoke again replaces the list
        // instead of adding to it.
        this.container.removeAllViews();
        this.rows.clear();
        
        // Leading divider, so each row ends up framed by dividers above and below.
        View divider = new View(this.activity);
        divider.setBackgroundColor(this.dividerColor);
        this.container.addView(divider, new LinearLayout.LayoutParams(-1, this.dividerHeight));
        
        // The fixed entries, each with a title string resource, a key name, a value getter and a
        // change listener. The boolean marks long-press entries. All have custom set to false and
        // a null label, so their text comes from titleRes.
        List specialKeys = ListUtils.listOf(new ItemInfo[]{new ItemInfo(R.string.settings_playback_long_press, "long_press_ok", ActionLabels.actionIndices, true, new RequestValueProvider(29), new OptionChangeListener(10), null, -1, false), new ItemInfo(R.string.player_dpad_up_action, "dpad_up", ActionLabels.actionIndices, false, new RequestValueProvider(25), new OptionChangeListener(3), null, -1, false), new ItemInfo(R.string.settings_playback_long_press_up, "long_press_up", ActionLabels.actionIndices, true, new RequestValueProvider(26), new OptionChangeListener(4), null, -1, false), new ItemInfo(R.string.player_dpad_down_action, "dpad_down", ActionLabels.actionIndices, false, new RequestValueProvider(27), new OptionChangeListener(5), null, -1, false), new ItemInfo(R.string.settings_playback_long_press_down, "long_press_down", ActionLabels.actionIndices, true, new RequestValueProvider(28), new OptionChangeListener(6), null, -1, false), new ItemInfo(R.string.player_dpad_left_action, "dpad_left", ActionLabels.actionIndices, false, new SettingsSupplier(0), new OptionChangeListener(7), null, -1, false), new ItemInfo(R.string.player_dpad_right_action, "dpad_right", ActionLabels.actionIndices, false, new SettingsSupplier(1), new OptionChangeListener(8), null, -1, false), new ItemInfo(R.string.settings_playback_menu_key_short, "menu", ActionLabels.actionIndices, false, new SettingsSupplier(2), new OptionChangeListener(9), null, -1, false)});

        // This map is used only for the containsKey checks in the loop below; its key set is read
        // again just after.
        Map bindingsMap = AppPrefs.getIntMap(AppPrefs.customKeyBindingsKey);
        ArrayList customKeys = new ArrayList();
        
        // 从已保存的自定义绑定键名中解析出按键码
        Iterable mapKeys = AppPrefs.getIntMap(AppPrefs.customKeyBindingsKey).keySet();
        ArrayList actionCodes = new ArrayList();
        for (String mapKey : (Iterable<String>) mapKeys) {
            // Names that still do not parse as integers once the "L" affix is removed are skipped.
            // Plain names and affixed names can give the same code, which is why the list is
            // deduplicated next.
            Integer code = NumberParsing.toIntOrNull(StringHelpers.removeAffix(mapKey, "L"));
            if (code != null) {
                actionCodes.add(code);
            }
        }
        
        // Distinct and sorted, so custom rows appear in ascending key-code order, each code only
        // once here.
        Iterable distinctCodes = CollectionUtils.sorted(CollectionUtils.distinct(actionCodes));
        Iterator iterator = distinctCodes.iterator();
        
        while (iterator.hasNext()) {
            Object obj2 = iterator.next();
            int key = ((Number) obj2).intValue();
            // A code can produce two rows: one for a plain-name binding (short press, FALSE) and
            // one for the keyBindingKey(key, true) binding (long press, TRUE). For example, code
            // 23 with both bindings yields (23,false) and then (23,true).
            if (bindingsMap.containsKey(String.valueOf(key))) {
                customKeys.add(new SaveResult(Integer.valueOf(key), Boolean.FALSE));
            }
            if (bindingsMap.containsKey(AppPrefs.keyBindingKey(key, true))) {
                customKeys.add(new SaveResult(Integer.valueOf(key), Boolean.TRUE));
            }
        }

        // The capacity comes from customKeys, so one item is created per pair.
        ArrayList customItems = new ArrayList(CollectionUtils.collectionSizeOrDefault(customKeys, 10));
        int size = customKeys.size();
        int i = 0;
        while (i < size) {
            SaveResult pair = (SaveResult) customKeys.get(i);
            i++;
            int key2 = ((Number) pair.first).intValue();
            boolean isLongPress = ((Boolean) pair.second).booleanValue();
            // Custom items have titleRes 0 and an empty name; their label comes from
            // ActionLabels.getKeyLabel, and custom set to true selects the edit icon and allows
            // the long-press suffix.
            customItems.add(new ItemInfo(0, "", ActionLabels.actionIndices, isLongPress, new SettingValueSupplier(key2, isLongPress), new CustomOptionChangeListener(key2, isLongPress), ActionLabels.getKeyLabel(key2), key2, true));
        }

        // Built-in entries come first, then custom ones; index counts across both, so the first
        // custom row gets index 8.
        Iterator itemIterator = CollectionUtils.plus(specialKeys, customItems).iterator();
        int index = 0;
        
        while (true) {
            if (!itemIterator.hasNext()) {
                break;
            }
            
            ItemInfo itemInfo = (ItemInfo) itemIterator.next();

            LinearLayout rowLayout = UiHelper.newLayoutWithGravity(this.activity, 0, 16);
            // Every row is at least 38 dp tall, for example 76 px at density 2.0.
            rowLayout.setMinimumHeight((int) (38 * this.density));
            
            LinearLayout leftPart = new LinearLayout(this.activity);
            leftPart.setOrientation(LinearLayout.HORIZONTAL);
            leftPart.setGravity(Gravity.CENTER_VERTICAL);
            
            int pad_h = (int) (10 * this.density);
            int pad_v = (int) (6 * this.density);
            leftPart.setPadding(pad_h, pad_v, pad_h, pad_v);
            ViewUtils.makeFocusable(leftPart);
            // Focusable in touch mode as well, so a tapped row takes focus and its focus listener
            // fires in touch use too.
            leftPart.setFocusableInTouchMode(true);
            
            GradientDrawable bg = new GradientDrawable();
            DrawableUtils.applyRoundedStyle(this.density, 8f, bg, 0);
            leftPart.setBackground(bg);

            // An explicit label wins; otherwise the title resource is looked up.
            String labelText = itemInfo.label != null ? itemInfo.label : this.activity.getString(itemInfo.titleRes);
            // Only rows that are both custom and long-press get the " · " plus long-press suffix
            // appended.
            String suffixStr = (itemInfo.custom && itemInfo.longPress) ? "  \u00b7  " + this.activity.getString(R.string.key_settings_long_press_suffix) : "";
            
            TextView leftLabel = DrawableUtils.newTextView(this.activity, DrawableUtils.buildLabel(labelText, suffixStr));
            leftLabel.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
            ViewUtils.setTextSizeSp((float) (18.0f * AppPrefs.appFontScale()), leftLabel);
            leftLabel.setSingleLine(true);
            leftPart.addView(leftLabel, new LinearLayout.LayoutParams(-2, -2));
            
            ImageView editIcon = new ImageView(this.activity);
            editIcon.setImageResource(itemInfo.custom ? R.drawable.ic_edit : R.drawable.ic_lock);
            editIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // INVISIBLE instead of GONE keeps the 15 dp slot reserved, so the label does not move
            // when the icon is shown.
            editIcon.setVisibility(View.INVISIBLE);
            int eIconSz = (int) (15 * density);
            LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(eIconSz, eIconSz);
            editParams.leftMargin = pad_v;
            leftPart.addView(editIcon, editParams);
            
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-2, -2);
            // A 36 dp gap separates the left label part from the right value part.
            lp1.rightMargin = (int) (36 * this.density);
            rowLayout.addView(leftPart, lp1);

            // Right 右部分
            LinearLayout rightPart = new LinearLayout(this.activity);
            rightPart.setOrientation(LinearLayout.HORIZONTAL);
            rightPart.setGravity(Gravity.CENTER_VERTICAL);
            
            ImageView valIcon = new ImageView(this.activity);
            valIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams valParams = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
            valParams.rightMargin = (int) (8 * this.density);
            rightPart.addView(valIcon, valParams);
            
            TextView valLabel = new TextView(this.activity);
            // The current action value is read through the entry's getter. If hasOption rejects
            // it, an em dash is shown; if it is accepted but labels has no entry at that index,
            // empty text is shown.
            int dValue = ((Number) itemInfo.valueGetter.invoke()).intValue();
            String textToDisplay;
            if (itemInfo.hasOption(dValue)) {
                textToDisplay = (String) CollectionUtils.getOrNull(dValue, this.labels);
                if (textToDisplay == null) {
                    textToDisplay = "";
                }
            } else {
                textToDisplay = "\u2014";
            }
            valLabel.setText(textToDisplay);
            
            valLabel.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
            ViewUtils.setTextSizeSp((float) (16.0f * AppPrefs.appFontScale()), valLabel);
            valLabel.setSingleLine(true);
            valLabel.setEllipsize(TextUtils.TruncateAt.END);
            rightPart.addView(valLabel, new LinearLayout.LayoutParams(-2, -2));
            
            rowLayout.addView(rightPart, new LinearLayout.LayoutParams(-2, -2));
            // The views are recorded at position index before the listeners are attached, keeping
            // rows aligned with the listener indices.
            this.rows.add(new KeyRowViews(leftPart, leftLabel, editIcon, valIcon, valLabel, itemInfo));
            
            // The getter is called a second time here to choose the action icon, tinted with
            // accentColor.
            MediaUtils.setIconForId(valIcon, ((Number) itemInfo.valueGetter.invoke()).intValue(), this.accentColor);
            leftPart.setOnFocusChangeListener(new IndexedFocusListener(index, 2, this.stateHolder, this.focusListener, this.clickListener));
            
            // Two new flags per row, shared only between this row's touch listener and click
            // listener.
            Flag eatTouch = new Flag();
            Flag hasScrolled = new Flag();
            leftPart.setOnTouchListener(new RowTouchListener(eatTouch, hasScrolled, leftPart, 0));
            
            // The click listener gets the shared state, both flags, the entry and the navigation
            // objects it needs to open editing for this row.
            leftPart.setOnClickListener(new RenameClickListener(this.stateHolder, index, eatTouch, hasScrolled, leftPart, this.focusListener, this.clickListener, itemInfo, this.hostActivity, this.navigator, this.keyListener));
            leftPart.setOnKeyListener(new RowKeyListener(index, 2, itemInfo, this.focusListener, this.keys));
            
            // idx is assigned to index only after the trailing divider is added, so the next row's
            // listeners get the next number.
            int idx = index + 1;
            this.container.addView(rowLayout, new LinearLayout.LayoutParams(-2, -2));
            
            // 分割线
            View sep = new View(this.activity);
            sep.setBackgroundColor(this.dividerColor);
            this.container.addView(sep, new LinearLayout.LayoutParams(-1, this.dividerHeight));
            index = idx;
        }

        // 最后一个“添加自定义”按钮
        LinearLayout addBtnRow = UiHelper.newLayoutWithGravity(this.activity, 0, 16);
        addBtnRow.setMinimumHeight((int) (38 * this.density));
        int padAddH = (int) (10 * this.density);
        int padAddV = (int) (6 * this.density);
        addBtnRow.setPadding(padAddH, padAddV, padAddH, padAddV);
        // Made focusable in the same way as the row left parts, so the button can be reached by
        // key navigation and by touch.
        ViewUtils.makeFocusable(addBtnRow);
        
        addBtnRow.setFocusableInTouchMode(true);
        
        GradientDrawable addBtnBG = new GradientDrawable();
        DrawableUtils.applyRoundedStyle(this.density, 8f, addBtnBG, 0);
        addBtnRow.setBackground(addBtnBG);
        
        TextView btnText = new TextView(this.activity);
        btnText.setText(this.activity.getString(R.string.key_settings_add_custom));
        btnText.setTextColor(this.accentColor);
        ViewUtils.setTextSizeSp((float) (18.0f * AppPrefs.appFontScale()), btnText);
        btnText.setSingleLine(true);
        addBtnRow.addView(btnText, new LinearLayout.LayoutParams(-2, -2));
        
        addBtnRow.setOnFocusChangeListener(new FocusHighlightListener3(this.accentColor, addBtnRow, btnText));
        // Activation is routed through TextBinder wrapping addListener, with mode 7.
        MediaUtils.setupTouchListener(addBtnRow, null, null, new TextBinder(this.addListener, 7));
        addBtnRow.setOnKeyListener(new KeyHandler2(0));
        
        // Added without a trailing divider, unlike the rows above.
        this.container.addView(addBtnRow, new LinearLayout.LayoutParams(-2, -2));

        // 对应最后执行延时的处理
        this.container.post(new FocusRestoreTask(this.rows, this.labels, this.container, intValue, this.stateHolder, this.focusListener, this.clickListener, this.title, this.density, this.subtitle, this.footer, this.headerText));
        // The FocusRestoreTask posted just above runs only after this method returns, on a later
        // pass of the view's message queue.
        return MediaHelper.UNIT;
    }
}
