/*
 * Handles several value callbacks from PIN and settings screens, with one set of untyped slots
 * whose meaning depends on kind. Kind 0 checks an entered PIN against a stored SHA-256 hex hash: a
 * match dismisses the PIN overlay and reports true, a miss counts the failure and updates the
 * prompt. Kind 1 records a chosen index and posts a deferred step. Kind 2 and any other kind store
 * a chosen duration in seconds for a plugin and save its config.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public final class PinEntryAction implements ValueTransform {
    /**
     * 0 is the PIN check, 1 the popup selection, 2 the plugin duration clamped to 3..20, and any
     * other value the plugin duration clamped to 3..15.
     */
    public final int kind;
    /**
     * For kind 0 this counts failed PIN attempts across calls; for the other kinds it receives the
     * selected index.
     */
    public final MutableInt owner;
    public final Object payload;
    public final Object controller;
    public final Object label;
    public final Object view;
    public final Object prefs;

    /**
     * Always builds kind 1; the slots hold different objects than in the other constructors, so
     * invoke reads them by kind.
     */
    public PinEntryAction(MutableInt mutableInt, SettingsPanel2 settingsPanel2, ValueHolder holder, MutableInt mutableInt2, ScrollView scrollView, ValueHolder holder2) {
        this.kind = 1;
        this.owner = mutableInt;
        this.payload = settingsPanel2;
        this.controller = holder;
        this.label = mutableInt2;
        this.view = scrollView;
        this.prefs = holder2;
    }

    /**
     * Builds kind 2 or another duration kind; the Plugin must be a BlanaPlugin for kind 2 and a
     * RegionUnlockPlugin otherwise, since invoke casts it that way.
     */
    public PinEntryAction(MutableInt mutableInt, List list, TextView textView, SettingsPanel2 settingsPanel2, Plugin plugin, SharedPreferences sharedPreferences, int i) {
        this.kind = i;
        this.owner = mutableInt;
        this.payload = list;
        this.label = textView;
        this.controller = settingsPanel2;
        this.view = plugin;
        this.prefs = sharedPreferences;
    }

    /**
     * Builds kind 0: str is the expected hash, holder holds the PIN controller, valueTransform
     * receives the result, mutableInt counts failures, str2 is the hint for repeated failures, and
     * activity supplies strings.
     */
    public PinEntryAction(String str, ValueHolder holder, ValueTransform valueTransform, MutableInt mutableInt, String str2, Activity activity) {
        this.kind = 0;
        this.payload = str;
        this.controller = holder;
        this.view = valueTransform;
        this.owner = mutableInt;
        this.label = str2;
        this.prefs = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            int kind = this.kind;
            Object prefsArg = this.prefs;
            Object viewArg = this.view;
            Object controllerArg = this.controller;
            Object labelArg = this.label;
            Object payloadArg = this.payload;
            final MutableInt mutableInt = this.owner;
            switch (kind) {
                case 0:
                    String expectedHash = (String) payloadArg;
                    ValueHolder holder = (ValueHolder) controllerArg;
                    ValueTransform onResult = (ValueTransform) viewArg;
                    String str = (String) labelArg;
                    Context context = (Activity) prefsArg;
                    String str2 = (String) obj;
                    UtilsKt.checkParameterIsNotNull("entered", str2);
                    // getInstance can throw the checked NoSuchAlgorithmException, which the outer
                    // catch rethrows unchanged.
                    final MessageDigest instance = MessageDigest.getInstance("SHA-256");
                    final byte[] bytes = str2.getBytes(TextCharsets.utf8);
                    UtilsKt.checkNotNullParam("getBytes(...)", bytes);
                    final byte[] digest = instance.digest(bytes);
                    UtilsKt.checkNotNullParam("digest(...)", digest);
                    // Hex-encode the digest of the entered PIN
                    final Appendable appendable = new StringBuilder();
                    appendable.append((CharSequence) "");
                    int count = 0;
                    for (byte b : digest) {
                        int next = count + 1;
                        if (count > 0) {
                            appendable.append((CharSequence) "");
                        }
                        // %02x with a Byte prints its unsigned value in two lowercase digits, so
                        // -1 becomes ff and 10 becomes 0a; the 32-byte digest gives 64 characters,
                        // and the empty appends add nothing.
                        appendable.append((CharSequence) String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
                        count = next;
                    }
                    appendable.append((CharSequence) "");
                    String hash = appendable.toString();
                    // Only an exact string match passes, so the stored hash must be lowercase hex
                    // with no separators.
                    if (UtilsKt.areEqual(hash, expectedHash)) {
                        Object auto = holder.value;
                        if (auto == null) {
                            // The controller must be in holder before any PIN is checked;
                            // otherwise the call fails with an exception.
                            UtilsKt.throwUninitialized("controller");
                            throw null;
                        }
                        OverlayDismisser parent = ((TextViewBinder) auto).parent;
                        LinkedHashSet pending = OverlayDismisser.pendingSessions;
                        // A correct PIN closes the overlay before onResult receives true.
                        parent.dismiss(true);
                        onResult.invoke(Boolean.TRUE);
                        return MediaHelper.UNIT;
                    }
                    // Kind 0 only increments this count, so failures pile up over repeated calls
                    // on the same action.
                    mutableInt.value++;
                    Object current = holder.value;
                    if (current == null) {
                        UtilsKt.throwUninitialized("controller");
                        throw null;
                    }
                    ((TextViewBinder) current).detail.invoke();
                    ((TextViewBinder) current).leftAction.invoke();
                    Object binder = holder.value;
                    if (binder != null) {
                        String message;
                        // Example: the third wrong entry brings the count to 3, so a non-blank
                        // hint is shown in the subtitle; before that, or with a blank hint, the
                        // generic wrong-PIN text is shown.
                        if (mutableInt.value >= 3 && !StringUtils2.isBlank(str)) {
                            message = context.getString(R.string.numpad_password_hint, str);
                        } else {
                            message = context.getString(R.string.numpad_hint_wrong);
                        }
                        UtilsKt.checkNotNull(message);
                        ((TextViewBinder) binder).setSubtitle(message);
                        return MediaHelper.UNIT;
                    }
                    UtilsKt.throwUninitialized("controller");
                    throw null;
                case 1:
                    SettingsPanel2 settingsPanel2 = (SettingsPanel2) payloadArg;
                    ValueHolder holder2 = (ValueHolder) controllerArg;
                    MutableInt mutableInt2 = (MutableInt) labelArg;
                    ScrollView scrollView = (ScrollView) viewArg;
                    ValueHolder holder3 = (ValueHolder) prefsArg;
                    // Stores the chosen index, gives the panel the controller's current popup and
                    // sets the second counter to 3 before posting.
                    mutableInt.value = ((Integer) obj).intValue();
                    settingsPanel2.popup = (OverlayDismisser) holder2.value;
                    mutableInt2.value = 3;
                    // Posting to the scroll view's queue runs the deferred action on a later turn,
                    // not inside this callback.
                    scrollView.post(new DeferredAction(holder3, 8));
                    return MediaHelper.UNIT;
                case 2:
                    List list = (List) payloadArg;
                    TextView textView = (TextView) labelArg;
                    SettingsPanel2 settingsPanel22 = (SettingsPanel2) controllerArg;
                    BlanaPlugin plugin = (BlanaPlugin) viewArg;
                    SharedPreferences sharedPreferences = (SharedPreferences) prefsArg;
                    mutableInt.value = ((Integer) obj).intValue();
                    // The index picks a seconds value from the list, so it must be within the
                    // list's bounds.
                    int seconds = ((Number) list.get(mutableInt.value)).intValue();
                    textView.setText(settingsPanel22.getContext().getString(R.string.settings_plugin_blana_seconds, Integer.valueOf(seconds)));
                    UtilsKt.checkParameterIsNotNull("prefs", sharedPreferences);
                    // Example: a list value of 25 shows as 25 on the label but is stored as 20,
                    // and 1 is stored as 3.
                    plugin.config.durationSeconds = UtilsKt.coerceInInt(seconds, 3, 20);
                    plugin.saveConfig(sharedPreferences, plugin.config);
                    return MediaHelper.UNIT;
                default:
                    List list2 = (List) payloadArg;
                    TextView textView2 = (TextView) labelArg;
                    SettingsPanel2 settingsPanel23 = (SettingsPanel2) controllerArg;
                    RegionUnlockPlugin plugin2 = (RegionUnlockPlugin) viewArg;
                    SharedPreferences sharedPreferences2 = (SharedPreferences) prefsArg;
                    mutableInt.value = ((Integer) obj).intValue();
                    int seconds2 = ((Number) list2.get(mutableInt.value)).intValue();
                    textView2.setText(settingsPanel23.getContext().getString(R.string.settings_plugin_blana_seconds, Integer.valueOf(seconds2)));
                    UtilsKt.checkParameterIsNotNull("prefs", sharedPreferences2);
                    // Same flow as kind 2 with a lower upper bound, so 18 is stored as 15.
                    plugin2.config.durationSeconds = UtilsKt.coerceInInt(seconds2, 3, 15);
                    plugin2.saveConfig(sharedPreferences2, plugin2.config);
                    return MediaHelper.UNIT;
            }
        } catch (Throwable th) {
            // Any throwable, checked or not, is rethrown as is rather than wrapped.
            throw sneakyThrow(th);
        }
    }

    /**
     * The cast to T is erased, so the original throwable escapes without being declared; the
     * RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
