/*
 * Runs an action for an offline download entry from a detail panel, choosing the mode by which
 * constructor was used. The two holders swap roles between modes. In mode 0, item holds the entry
 * and target holds the host overlay; in mode 1, item holds the host and target holds the entry.
 * Each mode dismisses the host before starting an activity and returns the unit value.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

/** Callback for an offline cache entry: mode 0 plays it, mode 1 opens its detail page. */
public final class OfflineActionTask implements ItemSource {
    public final int mode;
    public final ValueHolder item;
    public final DownloadDetailPanel context;
    public final ValueHolder target;

    /**
     * Putting the panel first selects mode 0, and the holder-first constructor with the same types
     * selects mode 1, so argument order alone decides the mode.
     */
    public OfflineActionTask(DownloadDetailPanel context, ValueHolder item, ValueHolder target) {
        this.mode = 0;
        this.context = context;
        this.item = item;
        this.target = target;
    }

    public OfflineActionTask(ValueHolder item, DownloadDetailPanel context, ValueHolder target) {
        this.mode = 1;
        this.item = item;
        this.context = context;
        this.target = target;
    }

    @Override
    public Object invoke() {
        switch (mode) {
            case 1: {
                ValueHolder host0 = item;
                Object host = host0.value;
                if (host != null) {
                    ((OverlayDismisser) host).dismiss(true);
                    Activity activity = (Activity) context.activityRef;
                    // Every extra is read from the entry in target, so target must hold a
                    // DownloadEntry.
                    Intent intent = new Intent((Activity) context.activityRef, VideoDetailActivity.class);
                    intent.putExtra("bvid", ((DownloadEntry) target.value).bvid);
                    intent.putExtra("aid", ((DownloadEntry) target.value).aid);
                    intent.putExtra("title", ((DownloadEntry) target.value).title);
                    intent.putExtra("pic", ((DownloadEntry) target.value).pic);
                    intent.putExtra("owner_name", ((DownloadEntry) target.value).ownerName);
                    intent.putExtra("owner_face", ((DownloadEntry) target.value).ownerFace);
                    intent.putExtra("owner_mid", ((DownloadEntry) target.value).ownerMid);
                    intent.putExtra("duration", ((DownloadEntry) target.value).durationSec);
                    intent.putExtra("cid", ((DownloadEntry) target.value).cid);
                    activity.startActivity(intent);
                    return MediaHelper.UNIT;
                }
                UtilsKt.throwUninitialized("host");
                throw null;
            }
            default: {
                final Activity activity = (Activity) this.context.activityRef;
                // The entry is looked up again by id so that its current state is checked. If the
                // lookup finds none, the held entry is used.
                final DownloadEntry resolved = OfflineCache.findEntry(activity, ((DownloadEntry) item.value).id);
                final DownloadEntry playEntry = (resolved != null) ? resolved : (DownloadEntry) item.value;
                // Only a completed entry plays. For any other state a toast is shown and the host
                // stays open.
                if (!playEntry.state.equals("completed")) {
                    Toast.makeText(activity, R.string.offline_cache_error_not_ready, Toast.LENGTH_SHORT).show();
                } else {
                    final Object host = target.value;
                    if (host == null) {
                        UtilsKt.throwUninitialized("host");
                        throw null;
                    }
                    ((OverlayDismisser) host).dismiss(true);
                    final Intent playIntent = new Intent(activity, NativePlayerActivity.class);
                    // The player receives only the entry id, not the entry itself.
                    playIntent.putExtra("offline_id", playEntry.id);
                    activity.startActivity(playIntent);
                }
                return MediaHelper.UNIT;
            }
        }
    }
}
