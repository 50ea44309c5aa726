package app.core;

/**
 * The text a dialog shows as its title (TaskDispatcher kind 21 puts it on the dialog).
 */
public final class TextDialogHolder {
    public final CharSequence text;

    public TextDialogHolder(CharSequence text) {
        this.text = text;
    }
}
