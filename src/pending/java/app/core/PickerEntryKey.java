package app.core;

/**
 * The key of a picked entry: a PickerEntry's id or a video card's aid. Kind 18 is the home tab's:
 * its CardOptionsHelper offers the "not interested" option only when it holds this key function.
 */
public final class PickerEntryKey implements ValueTransform {
    public final int kind;

    public PickerEntryKey(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        if (value instanceof PickerEntry) {
            return Integer.valueOf(((PickerEntry) value).id);
        }
        return Long.valueOf(((VideoItem) value).aid);
    }
}
