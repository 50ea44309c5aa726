/*
 * A single function object whose behaviour is picked by mode. Modes 0 to 6 take a list index and
 * save the matching entry of values as a preference. Modes 7 to 14 map a current setting value
 * back to an index into values. Any other mode streams a list of DayStats to a JsonWriter. The
 * saving modes return MediaHelper.UNIT and the lookup modes return a boxed Integer. The
 * index-taking modes need obj to be an Integer that is a valid position in values; otherwise get
 * throws.
 */
package app.core;

import android.content.SharedPreferences;
import android.util.JsonWriter;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SettingWriter implements ValueTransform {
    public final int mode;
    public final List values;

    public SettingWriter(int mode, List values) {
        this.mode = mode;
        this.values = values;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0: {
                int index = ((Integer) obj).intValue();
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // The entry is clamped to 0.1–0.9 before it is stored as gamepad_deadzone, so an
                // option of 0.95 is saved as 0.9.
                AppPrefs.putDoublePref(UtilsKt.coerceInDouble(((Number) this.values.get(index)).doubleValue(), 0.1d, 0.9d), "gamepad_deadzone");
                return MediaHelper.UNIT;
            }
            case 1: {
                int index = ((Integer) obj).intValue();
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // The repeat delay is clamped to 50–600 ms, so an option of 1000 is stored as 600.
                AppPrefs.putIntPref("gamepad_repeat_delay_ms", UtilsKt.coerceInInt(((Number) this.values.get(index)).intValue(), 50, 600));
                return MediaHelper.UNIT;
            }
            case 2: {
                int index = ((Integer) obj).intValue();
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // Grid columns are limited to 3–6, so an option of 2 would be saved as 3.
                AppPrefs.putIntPref("video_grid_columns", UtilsKt.coerceInInt(((Number) this.values.get(index)).intValue(), 3, 6));
                return MediaHelper.UNIT;
            }
            case 3: {
                int index = ((Integer) obj).intValue();
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // The episode grid accepts only 3 or 4 columns; any larger option is stored as 4.
                AppPrefs.putIntPref("video_detail_episode_grid_columns", UtilsKt.coerceInInt(((Number) this.values.get(index)).intValue(), 3, 4));
                return MediaHelper.UNIT;
            }
            case 4: {
                int index = ((Integer) obj).intValue();
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                String str = (String) this.values.get(index);
                // A non-String entry fails at the cast and a null one fails this check, both
                // before anything is written.
                UtilsKt.checkNotNullParameter("v", str);
                AppPrefs.putStringPref("default_start_page", str);
                return MediaHelper.UNIT;
            }
            case 5: {
                int index = ((Integer) obj).intValue();
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                String str = (String) this.values.get(index);
                // Uses the same cast and non-null check as mode 4, for a different key.
                UtilsKt.checkNotNullParameter("v", str);
                AppPrefs.putStringPref("startup_focus_target", str);
                return MediaHelper.UNIT;
            }
            case 6: {
                int index = ((Integer) obj).intValue();
                SharedPreferences sharedPreferences = InstallerHelper.prefs;
                int interval = ((Number) this.values.get(index)).intValue();
                // Writes straight to InstallerHelper.prefs rather than AppPrefs. If those prefs
                // are null, the choice is dropped without error.
                SharedPreferences prefs = InstallerHelper.prefs;
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        // The int is widened and stored as a long, so any reader of this key must
                        // use getLong.
                        SharedPreferences.Editor updated = editor.putLong("update_auto_check_interval", interval);
                        if (updated != null) {
                            // apply updates the in-memory prefs at once and writes them to disk
                            // asynchronously.
                            updated.apply();
                        }
                    }
                }
                return MediaHelper.UNIT;
            }
            case 7: {
                // Finds the index whose value lies nearest to target. The strict greater-than
                // keeps the earliest index on ties. Example: values [0.5, 1.0, 1.5] with target
                // 1.2 give distances 0.7, 0.2 and 0.3, so the result is 1. A one-entry list gives
                // 0, and an empty list falls back to 2.
                double target = ((Double) obj).doubleValue();
                Iterator indices = UtilsKt.indicesOf(this.values).iterator();
                Integer nearest = null;
                if (indices.hasNext()) {
                    Object best = indices.next();
                    if (indices.hasNext()) {
                        double bestDistance = Math.abs(((Number) this.values.get(((Number) best).intValue())).doubleValue() - target);
                        do {
                            Object candidate = indices.next();
                            double distance = Math.abs(((Number) this.values.get(((Number) candidate).intValue())).doubleValue() - target);
                            if (Double.compare(bestDistance, distance) > 0) {
                                best = candidate;
                                bestDistance = distance;
                            }
                        } while (indices.hasNext());
                    }
                    nearest = (Integer) best;
                }
                return Integer.valueOf(nearest != null ? nearest.intValue() : 2);
            }
            case 8: {
                ((Integer) obj).intValue();
                int index = this.values.indexOf(obj);
                return Integer.valueOf(index >= 0 ? index : 0);
            }
            case 9: {
                // Returns the first index within 0.05 of target, which tolerates floating-point
                // drift: values [0.75, 1.0] with target 1.02 give 1. When nothing matches, the
                // result is -1, not a fallback index.
                double target = ((Double) obj).doubleValue();
                Iterator items = this.values.iterator();
                int i = 0;
                int found = -1;
                while (items.hasNext()) {
                    if (Math.abs(((Number) items.next()).doubleValue() - target) < 0.05d) {
                        found = i;
                        break;
                    }
                    i++;
                }
                return Integer.valueOf(found);
            }
            case 10: {
                // Uses the same 0.05-tolerance first match as mode 9, returning -1 when none
                // matches.
                double target = ((Double) obj).doubleValue();
                Iterator items = this.values.iterator();
                int i = 0;
                int found = -1;
                while (items.hasNext()) {
                    if (Math.abs(((Number) items.next()).doubleValue() - target) < 0.05d) {
                        found = i;
                        break;
                    }
                    i++;
                }
                return Integer.valueOf(found);
            }
            case 11: {
                ((Integer) obj).intValue();
                return Integer.valueOf(this.values.indexOf(obj));
            }
            case 12: {
                // Uses the same 0.05-tolerance first match as mode 9, returning -1 when none
                // matches.
                double target = ((Double) obj).doubleValue();
                Iterator items = this.values.iterator();
                int i = 0;
                int found = -1;
                while (items.hasNext()) {
                    if (Math.abs(((Number) items.next()).doubleValue() - target) < 0.05d) {
                        found = i;
                        break;
                    }
                    i++;
                }
                return Integer.valueOf(found);
            }
            case 13: {
                // Uses the same nearest-value search as mode 7, returning 2 for an empty list.
                double target = ((Double) obj).doubleValue();
                Iterator indices = UtilsKt.indicesOf(this.values).iterator();
                Integer nearest = null;
                if (indices.hasNext()) {
                    Object best = indices.next();
                    if (indices.hasNext()) {
                        double bestDistance = Math.abs(((Number) this.values.get(((Number) best).intValue())).doubleValue() - target);
                        do {
                            Object candidate = indices.next();
                            double distance = Math.abs(((Number) this.values.get(((Number) candidate).intValue())).doubleValue() - target);
                            if (Double.compare(bestDistance, distance) > 0) {
                                best = candidate;
                                bestDistance = distance;
                            }
                        } while (indices.hasNext());
                    }
                    nearest = (Integer) best;
                }
                return Integer.valueOf(nearest != null ? nearest.intValue() : 2);
            }
            case 14: {
                // Uses the same 0.05-tolerance first match as mode 9, returning -1 when none
                // matches.
                double target = ((Double) obj).doubleValue();
                Iterator items = this.values.iterator();
                int i = 0;
                int found = -1;
                while (items.hasNext()) {
                    if (Math.abs(((Number) items.next()).doubleValue() - target) < 0.05d) {
                        found = i;
                        break;
                    }
                    i++;
                }
                return Integer.valueOf(found);
            }
            default: {
                try {
                    // obj must be a JsonWriter and every entry in values a DayStats (the usage-day record). The output is
                    // {"schema":1,"days":[...]} with one object per day.
                    JsonWriter jsonWriter = (JsonWriter) obj;
                    UtilsKt.checkNotNullParameter("json", jsonWriter);
                    // The beginObject and beginArray calls here are closed by endArray and
                    // endObject after the loop. An exception part way through leaves the writer in
                    // the middle of the document.
                    jsonWriter.beginObject();
                    jsonWriter.name("schema").value(1L);
                    jsonWriter.name("days").beginArray();
                    Iterator days = this.values.iterator();
                    while (days.hasNext()) {
                        DayStats day = (DayStats) days.next();
                        JSONObject object = new JSONObject();
                        object.put("id", day.day);
                        object.put("playMs", day.playbackMs);
                        object.put("nonPlayMs", day.nonPlaybackMs);
                        object.put("idleMs", day.idleMs);
                        object.put("rx", day.rxBytes);
                        object.put("tx", day.txBytes);
                        object.put("cpuMax", day.maxCpuPercent);
                        object.put("cpuSum", day.cpuPercentSum);
                        object.put("cpuN", day.sampleCount);
                        object.put("memMaxKb", day.maxPssKb);
                        object.put("memSumKb", day.pssSumKb);
                        object.put("memN", day.pssSampleCount);
                        // slotTrans and slotEnds are written only when non-empty, so a reader must
                        // treat a missing key as an empty array. slotTrans is an array of rows,
                        // one inner array per slotStates row.
                        if (day.slotStates.length != 0) {
                            JSONArray array = new JSONArray();
                            for (int[] row : day.slotStates) {
                                JSONArray rowArray = new JSONArray();
                                for (int value : row) {
                                    rowArray.put(value);
                                }
                                array.put(rowArray);
                            }
                            object.put("slotTrans", array);
                        }
                        if (day.slotEnds.length != 0) {
                            JSONArray array = new JSONArray();
                            int[] slotEnds = day.slotEnds;
                            for (int value : slotEnds) {
                                array.put(value);
                            }
                            object.put("slotEnds", array);
                        }
                        // Each day is built as a JSONObject first, then handed to
                        // JsonUtils.writeObject while the writer sits inside the days array.
                        JsonUtils.writeObject(jsonWriter, object);
                    }
                    jsonWriter.endArray();
                    jsonWriter.endObject();
                    return MediaHelper.UNIT;
                } catch (Exception e) {
                    // Any failure, such as a JSONException from put or an IOException from the
                    // writer, reaches the caller unwrapped.
                    throw sneakyThrow(e);
                }
            }
        }
    }

    // Rethrows checked exceptions from the JSON writer without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
