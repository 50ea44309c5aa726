/*
 * Runs one of several deferred settings-UI steps, chosen by mode, either when called as an
 * ItemSource or when posted as a Runnable. The constructor taking a SettingsPanel sets mode 1,
 * which builds a choice row. The constructor taking a SettingsPanel2 and a ValueHolder sets mode
 * 0, which opens a choice popup. The two-argument constructor takes its mode from the caller.
 * Fields are reused across modes with different types, so source and extra must match the
 * constructor that set the mode, or the casts in invoke fail.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class DeferredAction implements ItemSource, Runnable {
    public final int mode;
    public final SettingsPanel2 target;
    public final ValueTransform converter;
    /**
     * Holds a String in mode 1 and a ValueHolder from the other two constructors.
     */
    public final Serializable extra;
    public final List items;
    public final ItemSource indexSource;
    public final String name;
    /**
     * Holds a SettingsPanel in mode 1, a ValueTransform in mode 0, and null otherwise.
     */
    public final Object source;

    public DeferredAction(SettingsPanel settingsPanel, String str, String str2, List list, ItemSource itemSource, SettingsPanel2 settingsPanel2, ValueTransform valueTransform) {
        this.mode = 1;
        this.source = settingsPanel;
        this.name = str;
        this.extra = str2;
        this.items = list;
        this.indexSource = itemSource;
        this.target = settingsPanel2;
        this.converter = valueTransform;
    }

    /**
     * Mode 5: re-runs the order editor that OrderEditorBuilder stored in editorRef (nothing before
     * the editor is built). Mode 8: re-runs the kids mode page held there (KidsSettingsPage), posted
     * after a choice on it (PinEntryAction 1).
     */
    public DeferredAction(ValueHolder editorRef, int mode) {
        this.mode = mode;
        this.extra = editorRef;
        this.target = null;
        this.converter = null;
        this.items = null;
        this.indexSource = null;
        this.name = null;
        this.source = null;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {
        switch (this.mode) {
            case 5:
            case 8: {
                // The holder's value may still be null; in that case nothing runs.
                ItemSource editor = (ItemSource) ((ValueHolder) this.extra).value;
                if (editor != null) {
                    editor.invoke();
                }
                break;
            }
            case 0:
                ValueTransform valueTransform = (ValueTransform) this.source;
                ValueHolder valueHolder = (ValueHolder) this.extra;
                List list = this.items;
                // The popup labels are the items passed one by one through converter, in list
                // order.
                ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(list, 10));
                for (Object obj : list) {
                    arrayList.add(this.converter.invoke(obj));
                }
                // The current value's position in items selects the initial entry. A value not in
                // the list gives -1, which falls back to the first entry.
                int indexOf = list.indexOf(this.indexSource.invoke());
                if (indexOf < 0) {
                    indexOf = 0;
                }
                UiCallback callback = new UiCallback(list, valueTransform, valueHolder);
                this.target.showChoicePopup(this.name, arrayList, indexOf, callback);
                break;
            // Handles mode 1 and any mode the two-argument constructor was given other than 5 or
            // 8.
            default:
                SettingsPanel settingsPanel = (SettingsPanel) this.source;
                String str = (String) this.extra;
                ItemSource itemSource = this.indexSource;
                List list2 = this.items;
                // The current index is clamped into the list: 7 with 3 items becomes 2, and -1
                // becomes 0.
                int coerceInInt = UtilsKt.coerceInInt(((Number) itemSource.invoke()).intValue(), 0, list2.size() - 1);
                ButtonMappingListener buttonMappingListener = new ButtonMappingListener(this.converter, 6);
                UiCallback addSpinnerRow = settingsPanel.createChoiceRow(this.name, str, list2, coerceInInt, buttonMappingListener);
                // The new row's callback, its value source and the list are added to the target's
                // rowViews as an ActionTask with argument 13.
                this.target.rowViews.add(new ActionTask(addSpinnerRow, itemSource, list2, 13));
                break;
        }
        return MediaHelper.UNIT;
    }

    public DeferredAction(SettingsPanel2 settingsPanel2, String str, List list, ValueTransform valueTransform, ItemSource itemSource, ValueTransform valueTransform2, ValueHolder valueHolder) {
        this.mode = 0;
        this.target = settingsPanel2;
        this.name = str;
        this.items = list;
        this.converter = valueTransform;
        this.indexSource = itemSource;
        this.source = valueTransform2;
        this.extra = valueHolder;
    }

    /** Posted to a view's queue (PinEntryAction 1): the same as invoke. */
    @Override
    public final void run() {
        invoke();
    }
}
