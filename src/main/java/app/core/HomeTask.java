package app.core;

import android.widget.Toast;

import com.elvetix.bt.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Small jobs of the home page, by kind: 0 moves the focus down into the grid's cards, or onto the
 * current tab while the grid is empty (posted, after a layout); 1 fetches the weekly issues list
 * on its thread and then shows the weekly menu; 2 tells that the personalised feed of the app
 * source needs the TV login; 3 shows the music chart menu once its periods have been fetched
 * (WorkerTask kind 2).
 */
public final class HomeTask implements Runnable {
    public final HomeTabView host;
    public final int kind;

    public HomeTask(HomeTabView host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void run() {
        HomeTabView view = host;
        switch (kind) {
            case 0:
                if (view.videoAdapter.getItemCount() > 0) {
                    new GridRunnable(view.videoGrid, 2).run();
                } else if (!view.tabViews.isEmpty()) {
                    view.focusCurrentTab();
                }
                return;
            case 1: {
                JSONObject data = BilibiliApi.fetchWeeklySeriesList();
                JSONArray list = data != null ? data.optJSONArray("list") : null;
                view.mainHandler.post(() -> {
                    if (list == null) {
                        Toast.makeText(view.getContext(), R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    view.setWeeklySeriesList(list);
                    if (view.isAttachedToWindow()) {
                        view.showWeeklyMenu();
                    }
                });
                return;
            }
            case 2:
                Toast.makeText(view.getContext(), R.string.blhd_requires_tv_login, Toast.LENGTH_LONG).show();
                return;
            default:
                if (view.isAttachedToWindow()) {
                    view.showMusicChartMenu();
                }
                return;
        }
    }
}
