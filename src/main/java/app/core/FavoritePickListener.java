/*
 * Compares each folder's checked flag with its wasChecked flag to split the picker's folders into
 * ids to add and ids to remove. It then sends both lists in one request off the main thread and
 * posts the outcome back through the activity's main handler. The favourite mark follows whether
 * any folder is still checked, not only the folders that changed.
 */
package app.core;

import android.widget.Toast;

import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The OK button of the detail screen's favourite-folder picker (PlayerTask7 12): the folders
 * ticked now and not before are added, those unticked now are removed; nothing changed just closes the
 * picker. The change is sent on the screen's executor; the answer updates the favourite mark.
 */
public final class FavoritePickListener implements ValueTransform {
    public final VideoDetailActivity activity;
    public final List targets;
    public final OverlayDismisser overlay;
    public final long aid;

    public FavoritePickListener(VideoDetailActivity activity, List targets, OverlayDismisser overlay, long aid) {
        this.activity = activity;
        this.targets = targets;
        this.overlay = overlay;
        this.aid = aid;
    }

    @Override
    public final Object invoke(Object view) {
        ArrayList added = new ArrayList();
        ArrayList removed = new ArrayList();
        boolean anyChecked = false;
        for (Object item : targets) {
            FocusTarget folder = (FocusTarget) item;
            // Folders left ticked count whether they changed or not; for example, one kept folder
            // and one unticked folder give true, so the video stays favourited.
            anyChecked |= folder.checked;
            if (folder.checked && !folder.wasChecked) {
                added.add(Long.valueOf(folder.id));
            } else if (!folder.checked && folder.wasChecked) {
                removed.add(Long.valueOf(folder.id));
            }
        }
        if (added.isEmpty() && removed.isEmpty()) {
            overlay.dismiss(true);
            return MediaHelper.UNIT;
        }
        // Both lists are joined with commas into id strings, and the request takes the removals
        // before the additions.
        final String addIds = ListUtils.joinToString(added, ",", null, null, 62);
        final String delIds = ListUtils.joinToString(removed, ",", null, null, 62);
        // These values are copied into final locals because the lambdas below capture them.
        final boolean inAnyFolder = anyChecked;
        final VideoDetailActivity activity = this.activity;
        activity.executor.execute(() -> {
            boolean ok = BilibiliApi.addToFavorites(aid, delIds, addIds);
            activity.mainHandler.post(() -> {
                if (ok) {
                    activity.favorited = inAnyFolder;
                    activity.updateActionIconTints();
                    Toast.makeText(activity, inAnyFolder ? R.string.video_detail_favorited : R.string.video_detail_favorite_removed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                }
                // The picker closes whether or not the request succeeded.
                overlay.dismiss(true);
            });
        });
        return MediaHelper.UNIT;
    }
}
