package app.core;

import android.widget.EditText;

/**
 * OK of the favourite-folder dialog (SearchController in dialog mode): a blank name keeps the
 * dialog open on the name field; otherwise the dialog closes and its callback gets the trimmed
 * name, the intro and the privacy flag (1 private, 0 public).
 */
public final class Action3 implements ValueTransform {
    public final EditText nameField;
    public final SearchController controller;
    public final EditText introField;
    public final OverlayDismisser overlay;

    public Action3(EditText nameField, SearchController controller, EditText introField, OverlayDismisser overlay) {
        this.nameField = nameField;
        this.controller = controller;
        this.introField = introField;
        this.overlay = overlay;
    }

    @Override
    public final Object invoke(Object view) {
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
