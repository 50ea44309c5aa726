package app.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * An entry picked in the home tab's group menu (a PickerEntry). Kind 10: a weekly issue (its id is
 * the issue number; name and subject come from the series list). Kind 11: a music chart period
 * (its id is the list id, the map gives its chart type). Picking what is shown already does
 * nothing; otherwise the choice is saved and the tab reloads without its old list.
 */
public final class MenuSelection implements ValueTransform {
    public final int kind;
    public final HomeTabView view;
    public final Object data;

    /** Kind 10 (weekly): series is the issue list. */
    public MenuSelection(HomeTabView view, JSONArray series, int kind) {
        this.kind = kind;
        this.view = view;
        this.data = series;
    }

    /** Kind 11 (music chart): listToType maps a list id to its chart type. */
    public MenuSelection(Map<Integer, Integer> listToType, HomeTabView view, int kind) {
        this.kind = kind;
        this.view = view;
        this.data = listToType;
    }

    @Override
    public final Object invoke(Object value) {
        PickerEntry entry = (PickerEntry) value;
        HomeTabView view = this.view;
        if (this.kind == 10) {
            if (entry.id == view.weeklySeriesNumber) {
                return MediaHelper.UNIT;
            }
            JSONArray series = (JSONArray) this.data;
            view.weeklySeriesNumber = entry.id;
            view.weeklyName = entry.label;
            view.weeklySubject = entry.sub;
            for (int i = 0; i < series.length(); i++) {
                JSONObject item = series.optJSONObject(i);
                if (item != null && item.optInt("number") == entry.id) {
                    view.weeklyName = item.optString("name", "");
                    view.weeklySubject = item.optString("subject", "");
                    break;
                }
            }
            view.saveWeeklyPrefs();
        } else {
            if (entry.id == view.musicListId) {
                return MediaHelper.UNIT;
            }
            Integer type = ((Map<Integer, Integer>) this.data).get(Integer.valueOf(entry.id));
            view.musicListId = entry.id;
            if (type != null) {
                view.musicChartType = type.intValue();
            }
            view.setMusicPeriodLabel(entry.label);
            view.saveMusicPrefs();
        }
        view.updateSubtitle();
        int index = view.currentIndex;
        view.videoCache.remove(Integer.valueOf(index));
        view.clearSeenAids(index);
        view.videoAdapter.replaceItems(EmptyList.INSTANCE);
        view.reloadTab(index);
        return MediaHelper.UNIT;
    }
}
