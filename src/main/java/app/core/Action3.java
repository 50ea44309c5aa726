package app.core;

import android.widget.EditText;
import android.widget.ScrollView;

/**
 * Kind 0: OK of the favourite-folder dialog (SearchController in dialog mode): a blank name keeps
 * the dialog open on the name field; otherwise the dialog closes and its callback gets the trimmed
 * name, the intro and the privacy flag (1 private, 0 public).
 * Kind 3: the kids page's time-limit switch: the flag takes the new state (stored with the PIN
 * later) and the page is rebuilt after the click (its mode/range/duration rows come and go with
 * the switch), with focus back on this row (row 2).
 */
public final class Action3 implements ValueTransform {
    public final int kind;
    public final EditText nameField;
    public final SearchController controller;
    public final EditText introField;
    public final OverlayDismisser overlay;
    public final Flag flag;
    public final MutableInt scrollState;
    public final ScrollView scroll;
    public final ValueHolder rebuild;

    public Action3(EditText nameField, SearchController controller, EditText introField, OverlayDismisser overlay) {
        this.kind = 0;
        this.nameField = nameField;
        this.controller = controller;
        this.introField = introField;
        this.overlay = overlay;
        this.flag = null;
        this.scrollState = null;
        this.scroll = null;
        this.rebuild = null;
    }

    public Action3(Flag flag, MutableInt scrollState, ScrollView scroll, ValueHolder rebuild, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.scrollState = scrollState;
        this.scroll = scroll;
        this.rebuild = rebuild;
        this.nameField = null;
        this.controller = null;
        this.introField = null;
        this.overlay = null;
    }

    @Override
    public final Object invoke(Object value) {
        if (kind != 0) {
            flag.value = ((Boolean) value).booleanValue();
            scrollState.value = 2;
            scroll.post(new DeferredAction(rebuild, 8));
            return MediaHelper.UNIT;
        }
        String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            nameField.requestFocus();
            return MediaHelper.UNIT;
        }
        String intro = introField.getText().toString().trim();
        overlay.dismiss(true);
        ((TripleFunction) controller.resultsScroll).apply(name, intro, Integer.valueOf(controller.isPrivate ? 1 : 0));
        return MediaHelper.UNIT;
    }
}
