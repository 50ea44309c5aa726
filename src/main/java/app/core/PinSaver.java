/*
 * Saves kids-mode settings when a PIN is entered: the PIN is hashed with SHA-256 and stored as
 * hex, each value held by the shared Flag and MutableInt holders is written to AppPrefs, and kids
 * mode is switched on. The kids overlay is dismissed and navigation goes back only after every
 * preference has been written.
 */
package app.core;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashSet;

public final class PinSaver implements ValueTransform {
    public final OverlayDismisser kidsController;
    public final Flag basicMode;
    public final Flag whitelistOnly;
    public final Flag timeLimited;
    public final MutableInt timeLimitMode;
    public final MutableInt startMinutes;
    public final MutableInt endMinutes;
    public final MutableInt durationMinutes;
    public final SettingsActionHandler navigator;

    public PinSaver(Flag basicMode, Flag whitelistOnly, Flag timeLimited,
                    MutableInt timeLimitMode, MutableInt startMinutes,
                    MutableInt endMinutes, MutableInt durationMinutes,
                    OverlayDismisser kidsController, SettingsActionHandler navigator) {
        this.basicMode = basicMode;
        this.whitelistOnly = whitelistOnly;
        this.timeLimited = timeLimited;
        this.timeLimitMode = timeLimitMode;
        this.startMinutes = startMinutes;
        this.endMinutes = endMinutes;
        this.durationMinutes = durationMinutes;
        this.kidsController = kidsController;
        this.navigator = navigator;
    }

    @Override
    public final Object invoke(Object param) {
        // invoke cannot declare checked exceptions, so any failure, including a missing SHA-256
        // provider, is caught and rethrown unchanged through sneakyThrow.
        try {
            String pin = (String) param;
            UtilsKt.checkNotNullParameter("pin", pin);

            AppPrefs prefs = AppPrefs.INSTANCE;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = pin.getBytes(TextCharsets.utf8);
            UtilsKt.checkNotNullExpressionValue("getBytes(...)", bytes);
            byte[] hash = digest.digest(bytes);
            UtilsKt.checkNotNullExpressionValue("digest(...)", hash);

            // Each digest byte becomes two lowercase hex digits with nothing between them, so the
            // 32-byte SHA-256 digest always gives a 64-character string; for example byte -1 is
            // written as ff.
            StringBuilder sb = new StringBuilder();
            sb.append("");
            int count = 0;
            for (byte b : hash) {
                if (++count > 1) {
                    sb.append("");
                }
                sb.append(String.format("%02x", Arrays.copyOf(new Object[]{ Byte.valueOf(b) }, 1)));
            }
            sb.append("");
            String result = sb.toString();

            UtilsKt.checkNotNullParameter("v", result);
            AppPrefs.putStringPref("kids_mode_hash", result);

            AppPrefs.putBoolPref("kids_basic_mode", basicMode.value);
            boolean whitelistVal = whitelistOnly.value;
            AppPrefs.putBoolPref("kids_whitelist_only_followed", whitelistVal);
            AppPrefs.putBoolPref("kids_time_limit_enabled", timeLimited.value);
            AppPrefs.putIntPref("kids_time_limit_mode", timeLimitMode.value);
            AppPrefs.putIntPref("kids_time_start_min", startMinutes.value);
            AppPrefs.putIntPref("kids_time_end_min", endMinutes.value);
            AppPrefs.putIntPref("kids_time_duration_min", durationMinutes.value);

            // An end time is stored only when the limit is on and its mode is 1; otherwise 0 is
            // written, replacing any earlier end. Example: 90 minutes adds 90 * 60000 = 5,400,000
            // ms to the server time, and the long literal keeps the product from overflowing int.
            long durationEnd = 0L;
            if (timeLimited.value && timeLimitMode.value == 1) {
                ServerClock serverClock = ServerClock.INSTANCE;
                long now = ServerClock.currentServerTimeMillis();
                durationEnd = now + durationMinutes.value * 60000L;
            }
            AppPrefs.putLongPref(durationEnd, "kids_time_duration_end_ms");
            // Written after the hash and every limit value, so the enabled flag is set only once
            // they are stored.
            AppPrefs.putBoolPref("kids_mode_enabled", true);

            // The background thread is started only when whitelist-only mode is chosen.
            if (whitelistOnly.value) {
                new Thread(new BackgroundTask3(13)).start();
            }

            LinkedHashSet pendingSessions = OverlayDismisser.pendingSessions;
            kidsController.dismiss(true);
            navigator.goBack();

            return MediaHelper.UNIT;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from MessageDigest.getInstance) unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
