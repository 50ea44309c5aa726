package app.core;

/**
 * What the settings panel's input dialog ({@link SettingsPanel2#showInputDialog}) does with the text
 * typed when OK is pressed: kind 0 hands it to first, kind 1 to second. tag is the text the input
 * starts with.
 */
public final class InputDialogAction implements ValueTransform {
    public final int kind;
    public final ValueTransform first;
    public final ValueTransform second;
    public final String tag;

    public InputDialogAction(int kind, ValueTransform first, ValueTransform second, String tag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.tag = tag;
    }

    @Override
    public final Object invoke(Object text) {
        return (this.kind == 0 ? this.first : this.second).invoke(text);
    }
}
