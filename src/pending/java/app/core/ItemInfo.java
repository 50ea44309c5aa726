package app.core;

/**
 * One row of the player key-mapping page: a fixed key (titleRes, its lock key, the pref it reads
 * and writes) or a custom key slot (custom, with its key code and label). longPress marks the
 * long-press binding of the key.
 */
public final class ItemInfo {
    public final int titleRes;
    /** The key's lock entry in the player key locks ("" for custom slots). */
    public final String key;
    /** The action indices this row can take. */
    public final int[] options;
    public final boolean longPress;
    /** Reads the current action (an Integer) on every call. */
    public final ItemSource valueGetter;
    /** Stores a new action (given as an Integer). */
    public final ValueTransform onChange;
    /** The custom slot's label; null for fixed rows, which show titleRes. */
    public final String label;
    /** The custom slot's key code; -1 for fixed rows. */
    public final int keyCode;
    public final boolean custom;

    public ItemInfo(int titleRes, String key, int[] options, boolean longPress, ItemSource valueGetter, ValueTransform onChange, String label, int keyCode, boolean custom) {
        this.titleRes = titleRes;
        this.key = key;
        this.options = options;
        this.longPress = longPress;
        this.valueGetter = valueGetter;
        this.onChange = onChange;
        this.label = label;
        this.keyCode = keyCode;
        this.custom = custom;
    }

    /** Whether action is one of this row's options. */
    public final boolean hasOption(int action) {
        for (int option : options) {
            if (option == action) {
                return true;
            }
        }
        return false;
    }
}
