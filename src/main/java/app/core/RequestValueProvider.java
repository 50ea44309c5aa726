package app.core;

import java.util.LinkedHashSet;

/**
 * kind picks the value invoke() returns: fixed answers for callers that take a supplier
 * (gates, cancel checks, default callbacks), the current player key settings, the account keys
 * and clocks.
 */
public final class RequestValueProvider implements ItemSource {
    public final int kind;

    public RequestValueProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // Every key an account keeps; the single-account migration removes them from
                // app_prefs.
                LinkedHashSet keys = new LinkedHashSet();
                keys.addAll(AccountStore.userKeys);
                keys.addAll(AccountStore.statKeys);
                keys.addAll(AccountStore.profileIntKeys);
                keys.addAll(AccountStore.profileFloatKeys);
                keys.addAll(AccountStore.profileBoolKeys);
                return keys;
            }
            case 10:
                // The gate of a tap detector without gating: a single tap always fires at once.
                return Boolean.TRUE;
            case 12:
            case 13:
            case 14:
                // The cancel check of an update download the user cannot cancel.
                return Boolean.FALSE;
            case 15: {
                // Layout scale of the feed-post screen: screen width over 960.
                int screenWidth = AppContextHolder.screenWidthPx;
                if (screenWidth <= 0) {
                    throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
                }
                return Float.valueOf(screenWidth / 960.0f);
            }
            case 19:
                // Default key callback: the key is not consumed.
                return Boolean.FALSE;
            case 24:
                // Monotonic clock in ms.
                return Long.valueOf(System.nanoTime() / 1000000);
            case 25:
                return Integer.valueOf(AppPrefs.getIntPref("dpad_up_action", 1));
            case 26:
                return Integer.valueOf(AppPrefs.getIntPref("long_press_up_action", 9));
            case 27:
                return Integer.valueOf(AppPrefs.getIntPref("dpad_down_action", 0));
            case 28:
                return Integer.valueOf(AppPrefs.getIntPref("long_press_down_action", 9));
            case 29:
                return Integer.valueOf(AppPrefs.longPressAction());
            default:
                // 17, 18: callbacks with nothing to do.
                return MediaHelper.UNIT;
        }
    }
}
