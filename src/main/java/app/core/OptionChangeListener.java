package app.core;

/**
 * A one-argument function told apart by kind. Kind 14: true when the value is null (the predicate
 * a filter uses to drop the nulls a mapping left). Kinds 3 to 10: the key-mapping page stores the
 * action chosen (an Integer) for a fixed key (KeyMappingBuilder's rows).
 */
public final class OptionChangeListener implements ValueTransform {
    public final int kind;

    public OptionChangeListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 3:
                AppPrefs.putIntPref("dpad_up_action", ((Number) value).intValue());
                return MediaHelper.UNIT;
            case 4:
                AppPrefs.putIntPref("long_press_up_action", ((Number) value).intValue());
                return MediaHelper.UNIT;
            case 5:
                AppPrefs.putIntPref("dpad_down_action", ((Number) value).intValue());
                return MediaHelper.UNIT;
            case 6:
                AppPrefs.putIntPref("long_press_down_action", ((Number) value).intValue());
                return MediaHelper.UNIT;
            case 7:
                AppPrefs.putIntPref("dpad_left_action", ((Number) value).intValue());
                return MediaHelper.UNIT;
            case 8:
                AppPrefs.putIntPref("dpad_right_action", ((Number) value).intValue());
                return MediaHelper.UNIT;
            case 9:
                AppPrefs.putIntPref("player_menu_key_action_v2", ((Number) value).intValue());
                return MediaHelper.UNIT;
            case 10:
                AppPrefs.putIntPref("long_press_action_v2", ((Number) value).intValue());
                return MediaHelper.UNIT;
            default:
                return value == null;
        }
    }
}
