/*
 * Click handler (a ValueTransform fed the clicked View) for choosing a gesture action, with the
 * mode set by kind through the constructor. Kind 0 (LinearLayout target) stores value into state,
 * forces it to 0 when otherState is 4 or 5, focuses the target and refreshes items. Kind 1 (Dialog
 * target) writes value into the stored tap-action map for the zone in state, mirrors some values
 * into a vertical-action pref for zones 4 and 5, refreshes items and dismisses the dialog. The two
 * updateActionItems calls pass state and otherState in swapped order, so the zone role belongs to
 * otherState in kind 0 and to state in kind 1.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZoneActionHandler implements ValueTransform {

    public final int kind;
    public final MutableInt state;
    public final MutableInt otherState;
    public final int value;
    public final Object target;
    public final ArrayList items;
    public final int extra;
    public final float density;
    public final Activity activity;
    public final ArrayList list;

    public ZoneActionHandler(MutableInt state, int value, MutableInt otherState, LinearLayout target, ArrayList items, int extra, float density, Activity activity, ArrayList list) {
        kind = 0;
        this.state = state;
        this.value = value;
        this.otherState = otherState;
        this.target = target;
        this.items = items;
        this.extra = extra;
        this.density = density;
        this.activity = activity;
        this.list = list;
    }

    public ZoneActionHandler(MutableInt state, MutableInt otherState, int value, android.app.Dialog target, ArrayList items, int extra, float density, Activity activity, ArrayList list) {
        kind = 1;
        this.state = state;
        this.otherState = otherState;
        this.value = value;
        this.target = target;
        this.items = items;
        this.extra = extra;
        this.density = density;
        this.activity = activity;
        this.list = list;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0: {
                LinearLayout target = (LinearLayout) this.target;
                View it = (View) input;
                UtilsKt.checkParameterIsNotNull("it", it);
                state.value = value;
                int otherStateValue = otherState.value;
                // In zones 4 and 5 the chosen value is dropped and state becomes 0.
                if (otherStateValue == 4 || otherStateValue == 5) {
                    state.value = 0;
                }
                if (!target.hasFocus()) {
                    target.requestFocus();
                }
                MediaUtils.updateActionItems(otherState, state, items, extra, density, activity, list);
                return MediaHelper.UNIT;
            }
            default: {
                android.app.Dialog dialog = (android.app.Dialog) target;
                View it = (View) input;
                UtilsKt.checkParameterIsNotNull("it", it);
                AppPrefs gestureManager = AppPrefs.INSTANCE;
                // A locked zone returns with no change, and the dialog stays open.
                if (AppPrefs.isGestureLocked(state.value)) {
                    return MediaHelper.UNIT;
                }
                int zone = state.value;
                int otherStateValue = otherState.value;
                // Zones 4 and 5 use 0 as the second key part; e.g. zone 4 with otherState 3 gives
                // touchActionKey(4, 0).
                int zoneForKey = (zone != 4 && zone != 5) ? otherStateValue : 0;
                Map actionMap = AppPrefs.touchTapActions();
                // put works on this copy, so the map returned by touchTapActions is untouched; an
                // existing entry for the same key is replaced.
                Map actionMapCopy = new LinkedHashMap<>(actionMap);
                actionMapCopy.put(AppPrefs.touchActionKey(zone, zoneForKey), value);
                String prefKey = AppPrefs.touchTapActionsKey;
                JSONObject jsonObject = new JSONObject();
                try {
                    // Every value is written as an int, so map values must be Numbers.
                    for (Map.Entry entry : (Set<Map.Entry>) actionMapCopy.entrySet()) {
                        jsonObject.put((String) entry.getKey(), ((Number) entry.getValue()).intValue());
                    }
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
                String json = jsonObject.toString();
                UtilsKt.checkNotNullParam("toString(...)", json);
                AppPrefs.putStringPref(prefKey, json);
                Integer actionCode;
                // Only values 6, 15, 16 and 17 map to codes 3, 2, 0 and 1; other values write no
                // vertical pref. Example: value 15 in zone 5 sets right_zone_vertical_action to 2.
                switch (value) {
                    case 6:
                        actionCode = 3;
                        break;
                    case 15:
                        actionCode = 2;
                        break;
                    case 16:
                        actionCode = 0;
                        break;
                    case 17:
                        actionCode = 1;
                        break;
                    default:
                        actionCode = null;
                        break;
                }
                if (actionCode != null) {
                    int code = actionCode.intValue();
                    if (zone == 4) {
                        AppPrefs.putIntPref("left_zone_vertical_action", code);
                    } else if (zone == 5) {
                        AppPrefs.putIntPref("right_zone_vertical_action", code);
                    }
                }
                MediaUtils.updateActionItems(state, otherState, items, extra, density, activity, list);
                // The dialog is dismissed only after prefs are saved and items refreshed.
                dialog.dismiss();
                return MediaHelper.UNIT;
            }
        }
    }

    // 原样抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception is thrown unchanged
        // without a throws clause; the RuntimeException return type lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
