package app.core;

import android.widget.EditText;

/**
 * Puts the focus on an input once its dialog is shown, with the cursor after the text. Kind 3:
 * the app lock's hint input (SettingChangeHandler).
 */
public final class EditFocusRunnable implements Runnable {
    public final EditText input;
    public final int kind;

    public EditFocusRunnable(EditText input, int kind) {
        this.input = input;
        this.kind = kind;
    }

    @Override
    public final void run() {
        input.requestFocus();
        input.setSelection(input.getText().length());
    }
}
