/*
 * Builds the rows of the uploader page in the player's side panel from a follow flag and a JSON
 * answer, on the UI thread. It then either swaps the rows into the open uploader page or opens
 * that page. The row actions run later, when tapped: follow calls go to the activity's executor,
 * and video rows close the menu and switch this screen to the chosen video.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A background answer for the player, applied on the UI thread; kind picks which. Kind 13: the
 * uploader's page of the side panel (PlayerTask5 1 loaded whether the account follows the
 * uploader, and the uploader's latest videos): a follow row, a row to the uploader's space and a
 * row per video, which plays it in this screen.
 */
public final class PlayerResultTask implements Runnable {
    /**
     * The account's follow state for the uploader. When true, the row shows the following label
     * and a tap sends an unfollow.
     */
    public final NativePlayerActivity activity;
    public final boolean flag;
    /**
     * The answer holding the videos under list.vlist. When it is null or a key is missing, only
     * the follow and space rows are built.
     */
    public final JSONObject data;
    public final int kind;

    public PlayerResultTask(NativePlayerActivity activity, boolean flag, JSONObject data, int kind) {
        this.activity = activity;
        this.flag = flag;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public final void run() {
        NativePlayerActivity activity = this.activity;
        switch (this.kind) {
            case 13: {
                CommentPanel panel = activity.commentPanel;
                VideoInfo info = activity.videoInfo;
                // A late answer after the panel or video info is gone, or while the screen
                // finishes, changes nothing.
                if (panel == null || info == null || activity.isFinishing()) {
                    return;
                }
                // Copied into finals so every row action uses this answer's uploader and follow
                // state, even if videoInfo changes before a tap.
                final long mid = info.ownerMid;
                final boolean following = this.flag;
                ArrayList items = new ArrayList();
                String followLabel = activity.getString(following ? R.string.common_follow_following : R.string.cmd_attention_follow);
                // The action returns at once. The follow call runs on the executor, and only a
                // successful call queues PlayerTask5 kind 1 for the same uploader, so a failed
                // call leaves the page untouched.
                items.add(new CommentItem("up_follow", followLabel, null, 0, following, null, null, 0, 0, null, (ItemSource) () -> {
                    activity.executor.execute(() -> {
                        boolean ok = BilibiliApi.followUser(mid, !following);
                        if (ok) {
                            activity.executor.execute(new PlayerTask5(mid, activity, 1));
                        }
                    });
                    return MediaHelper.UNIT;
                }, 0));
                items.add(new CommentItem("up_space", info.ownerName, null, 0, false, null, null, 0, 0, null, (ItemSource) () -> {
                    new PlayerCallback2(activity, 1).invoke(Long.valueOf(mid));
                    return MediaHelper.UNIT;
                }, 0));
                JSONObject list = data != null ? data.optJSONObject("list") : null;
                JSONArray videos = list != null ? list.optJSONArray("vlist") : null;
                for (int i = 0; videos != null && i < videos.length(); i++) {
                    JSONObject video = videos.optJSONObject(i);
                    if (video == null) {
                        continue;
                    }
                    // A missing aid reads as 0 and a missing bvid as "", so such rows still get
                    // built.
                    final long aid = video.optLong("aid");
                    final String bvid = video.optString("bvid", "");
                    // The fifth argument is true only for the row whose bvid equals the activity's
                    // current bvid, just as the follow row passes its follow state there.
                    items.add(new CommentItem("up_video_" + aid, video.optString("title", ""), video.optString("length", ""), 0,
                            bvid.equals(activity.bvid), null, null, 0, 0, null, (ItemSource) () -> {
                        activity.closeMenu(false);
                        activity.openVideo(aid, bvid);
                        return MediaHelper.UNIT;
                    }, 0));
                }
                String title = info.ownerName != null ? info.ownerName : "";
                // A page already showing under the "uploader" tag gets its rows replaced in place
                // instead of being opened again.
                if (panel.isShowing() && "uploader".equals(panel.currentTag)) {
                    panel.setItems(items);
                } else {
                    activity.cancelHideTimer();
                    CommentPanel.showPage(panel, title, items, 0, "uploader", 0);
                }
                return;
            }
            // Only kind 13 is handled; any other kind throws IllegalStateException.
            default:
                throw new IllegalStateException("PlayerResultTask: unknown kind " + kind);
        }
    }
}
