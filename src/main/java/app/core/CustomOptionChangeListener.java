package app.core;

import java.util.LinkedHashMap;

/**
 * Stores the action chosen for a custom key slot (its short or long press) in the custom key
 * bindings.
 */
public final class CustomOptionChangeListener implements ValueTransform {
    public final int keyCode;
    public final boolean longPress;

    public CustomOptionChangeListener(int keyCode, boolean longPress) {
        this.keyCode = keyCode;
        this.longPress = longPress;
    }

    @Override
    public final Object invoke(Object action) {
        String key = AppPrefs.customKeyBindingsKey;
        LinkedHashMap updated = new LinkedHashMap(AppPrefs.getIntMap(key));
        updated.put(AppPrefs.keyBindingKey(keyCode, longPress), Integer.valueOf(((Number) action).intValue()));
        AppPrefs.saveIntMap(key, updated);
        return MediaHelper.UNIT;
    }
}
