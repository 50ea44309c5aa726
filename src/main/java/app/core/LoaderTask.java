/*
 * Holds one of five deferred tasks, chosen by kind and run through invoke(), which casts target
 * and data to that kind's types. Kind 0 fetches comments and any kind outside 0 to 3 fetches
 * related videos; both post the result to the host's handler. Kind 1 switches the live room unless
 * enabled is set, and kind 2 hands data, or null, to a cover callback. Kind 3 returns a new list,
 * and every other kind returns MediaHelper.UNIT.
 */
package app.core;

import android.app.Activity;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.UpSpaceActivity;
import com.elvetix.bt.VideoDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class LoaderTask implements Action {
    public final int kind;
    public final Object target;
    public final Object data;
    public final boolean enabled;

    /**
     * data must be a String here, which fits kind 0, kind 2 and the default branch.
     */
    public LoaderTask(int kind, Object target, String data, boolean enabled) {
        this.kind = kind;
        this.target = target;
        this.data = data;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        boolean enabled = this.enabled;
        Object data = this.data;
        Object target = this.target;
        switch (kind) {
            case 0: {
                ChapterAdapter host = (ChapterAdapter) target;
                String mode = (String) data;
                BilibiliApi api = BilibiliApi.INSTANCE;
                // Pages by the host's nextOffset, so that value must be current before the task
                // runs.
                JSONObject comments = api.getComments(host.oid, host.commentType, host.nextOffset, mode);
                // enabled travels with the fetched comments to the UI task.
                host.handler.post(new UiTask(host, enabled, comments, 0));
                return MediaHelper.UNIT;
            }
            case 1: {
                LivePlayerActivity activity = (LivePlayerActivity) target;
                LiveMember member = (LiveMember) data;
                int i = LivePlayerActivity.DEFAULT_MODE;
                // When enabled is true the room stays unchanged.
                if (enabled) {
                    return MediaHelper.UNIT;
                }
                activity.switchRoom(member.roomId);
                return MediaHelper.UNIT;
            }
            case 2: {
                CoverImageCallback callback = (CoverImageCallback) target;
                // enabled false hands null to the callback instead of the string.
                callback.invoke(!enabled ? null : (String) data);
                return MediaHelper.UNIT;
            }
            case 3: {
                UpSpaceActivity activity = (UpSpaceActivity) target;
                ArrayList items = (ArrayList) data;
                List list;
                // enabled picks the activity's own items over the passed list; either way the
                // caller gets a new list.
                if (enabled) {
                    list = CollectionsKt.toList(activity.videoItems);
                } else {
                    int i = UpSpaceActivity.defaultFlag;
                    list = CollectionsKt.toList(items);
                }
                return list;
            }
            default: {
                VideoDetailActivity activity = (VideoDetailActivity) target;
                int i = VideoDetailActivity.DEFAULT_POSITION;
                BilibiliApi api = BilibiliApi.INSTANCE;
                RelatedVideosPage page = api.getRelatedVideosPage(activity.bvid, (String) data);
                // The related page's raw items are converted before posting, and the page itself
                // is also passed on.
                ArrayList list = VideoDetailActivity.toRelatedItems((List) page.items);
                activity.mainHandler.post(new ResultRunnable2(activity, enabled, list, page, 4));
                return MediaHelper.UNIT;
            }
        }
    }

    public LoaderTask(CoverImageCallback target, boolean enabled, String data) {
        this.kind = 2;
        this.target = target;
        this.enabled = enabled;
        this.data = data;
    }

    /**
     * Taking Object data allows LiveMember, ArrayList or String values, so kinds 1 and 3 and the
     * default use this form.
     */
    public LoaderTask(boolean enabled, Activity target, Object data, int kind) {
        this.kind = kind;
        this.enabled = enabled;
        this.target = target;
        this.data = data;
    }
}
