/*
 * Bundles up to four captured objects with a mode number, so one two-argument callback type can
 * serve four unrelated jobs. The constructor stores the objects, and apply casts them back by
 * position according to mode. Mode 0 stores an index pair and asks for a rebuild. Mode 1 adds a
 * region-unlock entry, and mode 2 edits a stored server endpoint. Any other mode forwards
 * monotonically rising progress values. Callers must pass captured objects in the order and types
 * the chosen branch casts them to, or apply fails with a ClassCastException.
 */
package app.core;

import android.content.SharedPreferences;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class BoundFunction implements BinaryFunction {

    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * Selects the branch in apply: 0, 1 and 2 have their own cases and every other value falls to
     * the default branch.
     */
    public final int mode;

    public BoundFunction(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override
    public final Object apply(Object firstArg, Object secondArg) {
        switch (this.mode) {
            case 0:
                {
                    MutableInt firstRef = (MutableInt) this.first;
                    MutableInt secondRef = (MutableInt) this.second;
                    MutableInt stateRef = (MutableInt) this.third;
                    ValueHolder rebuildRef = (ValueHolder) this.fourth;
                    // Unboxing makes a null first argument throw; a null second argument is
                    // allowed and turns the call into a no-op.
                    int firstValue = (Integer) firstArg;
                    Number secondNumber = (Integer) secondArg;
                    if (secondNumber != null) {
                        int secondValue = secondNumber.intValue();
                        firstRef.value = firstValue;
                        secondRef.value = secondValue;
                        // The state is set to 4 before rebuild runs, so the rebuild already sees
                        // the new pair and state.
                        stateRef.value = 4;
                        Object rebuild = rebuildRef.value;
                        // A missing rebuild callback is reported as uninitialized rather than
                        // silently skipped.
                        if (rebuild == null) {
                            UtilsKt.throwUninitialized("rebuild");
                            throw null;
                        }
                        ((ItemSource) rebuild).invoke();
                    }
                    return MediaHelper.UNIT;
                }
            case 1:
                {
                    SettingsPanel2 panel = (SettingsPanel2) this.first;
                    RegionUnlockPlugin store = (RegionUnlockPlugin) this.second;
                    SharedPreferences prefs = (SharedPreferences) this.third;
                    ValueTransform callback = (ValueTransform) this.fourth;
                    String name = (String) firstArg;
                    String url = (String) secondArg;
                    UtilsKt.checkParameterIsNotNull("name", name);
                    UtilsKt.checkParameterIsNotNull("url", url);
                    // An empty result is treated as an invalid URL, and nothing is stored or
                    // reported to the callback.
                    String normalized = CommonUtils.stripUrlParams(url);
                    if (normalized.length() == 0) {
                        String string = panel.getContext().getString(R.string.settings_plugin_region_unlock_url_invalid);
                        UtilsKt.checkNotNullExpressionValue("getString(...)", string);
                        panel.showMessage(string);
                    } else {
                        // Tell the user when the entered URL was rewritten
                        if (!normalized.equals(StringUtils2.trim(url).toString())) {
                            String string = panel.getContext()
                                    .getString(R.string.settings_plugin_region_unlock_url_normalized, normalized);
                            UtilsKt.checkNotNullExpressionValue("getString(...)", string);
                            panel.showMessage(string);
                        }
                        store.addEntry(prefs, name, normalized, "");
                        callback.invoke(name + "|" + normalized);
                    }
                    return MediaHelper.UNIT;
                }
            case 2:
                {
                    BlanaPlugin serverStore = (BlanaPlugin) this.first;
                    SharedPreferences prefs = (SharedPreferences) this.second;
                    BLanaEndpoint oldEntry = (BLanaEndpoint) this.third;
                    ValueTransform callback = (ValueTransform) this.fourth;
                    String newName = (String) firstArg;
                    String newUrl = (String) secondArg;
                    UtilsKt.checkParameterIsNotNull("newName", newName);
                    UtilsKt.checkParameterIsNotNull("newUrl", newUrl);
                    String oldName = oldEntry.name;
                    String oldBaseUrl = oldEntry.baseUrl;
                    UtilsKt.checkParameterIsNotNull("oldName", oldName);
                    UtilsKt.checkParameterIsNotNull("oldBaseUrl", oldBaseUrl);
                    // Old and new values are trimmed and normalized the same way as stored
                    // entries, so the equality searches below compare like with like.
                    String trimmedOldName = StringUtils2.trim(oldName).toString();
                    String normalizedOldUrl = ActionDispatcher.normalizeUrl(oldBaseUrl);
                    String trimmedNewName = StringUtils2.trim(newName).toString();
                    String normalizedNewUrl = ActionDispatcher.normalizeUrl(newUrl);
                    // If any of the four values is empty after cleanup, nothing is edited, but the
                    // callback below still runs.
                    if (trimmedOldName.length() != 0 && (normalizedOldUrl.length() != 0
                            && (trimmedNewName.length() != 0 && normalizedNewUrl.length() != 0))) {
                        ArrayList servers = serverStore.config.endpoints;
                        int size = servers.size();
                        int oldIndex = 0;
                        int position = 0;
                        // Linear search for the old entry; oldIndex advances only past
                        // non-matching items, so a match at position 2 leaves oldIndex at 2, and
                        // no match sets it to -1.
                        while (true) {
                            if (position >= size) {
                                oldIndex = -1;
                                break;
                            }
                            Object item = servers.get(position);
                            position++;
                            BLanaEndpoint entry = (BLanaEndpoint) item;
                            if (UtilsKt.areEqual(entry.name, trimmedOldName) && UtilsKt.areEqual(entry.baseUrl, normalizedOldUrl)) {
                                break;
                            }
                            oldIndex++;
                        }
                        if (oldIndex >= 0) {
                            BLanaEndpoint existing = (BLanaEndpoint) serverStore.config.endpoints.get(oldIndex);
                            ArrayList servers2 = serverStore.config.endpoints;
                            int size2 = servers2.size();
                            int newIndex = 0;
                            int position2 = 0;
                            // Second search for an entry already holding the new name and URL,
                            // using the same index scheme.
                            while (true) {
                                if (position2 >= size2) {
                                    newIndex = -1;
                                    break;
                                }
                                Object item = servers2.get(position2);
                                position2++;
                                BLanaEndpoint entry = (BLanaEndpoint) item;
                                if (UtilsKt.areEqual(entry.name, trimmedNewName) && UtilsKt.areEqual(entry.baseUrl, normalizedNewUrl)) {
                                    break;
                                }
                                newIndex++;
                            }
                            // Only replace when the new values do not duplicate another entry
                            if (newIndex < 0 || newIndex == oldIndex) {
                                serverStore.config.endpoints.set(oldIndex, BLanaEndpoint.copy(existing, trimmedNewName, normalizedNewUrl, false, 4));
                                serverStore.saveConfig(prefs, serverStore.config);
                            }
                        }
                    }
                    String trimmedUrl = StringUtils2.trim(newUrl).toString();
                    callback.invoke(newName + "|" + (trimmedUrl.length() != 0
                            && (StringUtils3.startsWith(trimmedUrl, "http://", false)
                                    || StringUtils3.startsWith(trimmedUrl, "https://", false)) ? trimmedUrl
                            : ""));
                    return MediaHelper.UNIT;
                }
            default:
                {
                    AtomicInteger guard = (AtomicInteger) this.first;
                    AtomicInteger maxProgress = (AtomicInteger) this.second;
                    Object lock = this.third;
                    ValueTransform callback = (ValueTransform) this.fourth;
                    String ignored = (String) firstArg;
                    int progress = (Integer) secondArg;
                    UtilsKt.checkParameterIsNotNull("<unused var>", ignored);
                    // The first check skips the lock for stale values, and the recheck inside the
                    // lock stops two threads from both reporting. Only a value above the current
                    // maximum is reported, and only while guard is non-negative.
                    if (guard.get() >= 0 && progress > maxProgress.get()) {
                        synchronized (lock) {
                            if (progress > maxProgress.get()) {
                                maxProgress.set(progress);
                                // Progress is reported in thousandths, so 250 becomes 0.25.
                                double scaledValue = progress / 1000.0;
                                callback.invoke(scaledValue);
                            }
                        }
                    }
                    return MediaHelper.UNIT;
                }
        }
    }
}
