/*
 * A ValueTransform bound to a ProfileView, whose mode chooses the action. Mode 0 takes a VideoItem
 * and starts either VideoDetailActivity or NativePlayerActivity, depending on
 * AppPrefs.isVideoDetailBeforePlay(). Any other mode passes an Integer to
 * ProfileView.loadMoreLikesIfNeeded. Both paths return MediaHelper.UNIT.
 */
package app.core;

import android.content.Intent;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.VideoDetailActivity;

public final class VideoClickAction implements ValueTransform {
    public final int mode;
    public final ProfileView owner;

    public VideoClickAction(ProfileView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        int mode = this.mode;
        ProfileView owner = this.owner;
        switch (mode) {
            case 0: {
                VideoItem video = (VideoItem) obj;
                // In mode 0 the argument must be a non-null VideoItem.
                UtilsKt.checkParameterIsNotNull("video", video);
                final String bvid = video.bvid;
                AppPrefs prefs = AppPrefs.INSTANCE;
                final Intent intent;
                // The detail path sends bvid together with title, cover, owner and count extras,
                // while the player path sends only bvid and cid.
                if (AppPrefs.isVideoDetailBeforePlay()) {
                    intent = new Intent(owner.getContext(), VideoDetailActivity.class);
                    intent.putExtra("bvid", bvid);
                    intent.putExtra("title", video.title);
                    intent.putExtra("pic", video.pic);
                    intent.putExtra("owner_name", video.ownerName);
                    intent.putExtra("owner_face", video.ownerFace);
                    intent.putExtra("owner_mid", video.ownerMid);
                    intent.putExtra("view", video.view);
                    intent.putExtra("danmaku", video.danmaku);
                    intent.putExtra("duration", video.duration);
                } else {
                    intent = new Intent(owner.getContext(), NativePlayerActivity.class);
                    intent.putExtra("bvid", bvid);
                    intent.putExtra("cid", video.cid);
                }
                // The activity is started from the owner view's context.
                owner.getContext().startActivity(intent);
                return MediaHelper.UNIT;
            }
            default: {
                // Outside mode 0 the argument is cast to Integer, so any other type throws
                // ClassCastException.
                ProfileView.loadMoreLikesIfNeeded(owner, (Integer) obj);
                return MediaHelper.UNIT;
            }
        }
    }
}
