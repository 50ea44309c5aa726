/*
 * Sends the requested like, coin and favorite actions for one video and posts the outcomes to the
 * activity's main handler. With the app API enabled, a single tripleVideo call covers every
 * requested action. Otherwise each requested action is a separate call. An action that was not
 * requested always reports true.
 */
package app.core;

import com.elvetix.bt.VideoDetailActivity;

public final class VideoDetailUpdateTask implements ItemSource {
    public final VideoDetailActivity activity;
    public final boolean checkFirst;
    public final boolean checkSecond;
    public final boolean checkThird;
    public final long timestamp;

    public VideoDetailUpdateTask(boolean checkFirst, boolean checkSecond, boolean checkThird, long timestamp, VideoDetailActivity activity) {
        this.checkFirst = checkFirst;
        this.checkSecond = checkSecond;
        this.checkThird = checkThird;
        this.timestamp = timestamp;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        boolean appApiEnabled = AppPrefs.INSTANCE.isAppApiEnabled();
        // with the app API all three actions go through one combined request
        boolean tripleDone;
        if (appApiEnabled && (this.checkFirst || this.checkSecond || this.checkThird)) {
            tripleDone = BilibiliApi.INSTANCE.tripleVideo(this.timestamp);
        } else {
            tripleDone = true;
        }

        boolean newFirst;
        if (AppPrefs.INSTANCE.isAppApiEnabled()) {
            // With the combined call, a requested action succeeds only if tripleVideo did:
            // checkFirst true and tripleDone false give false.
            newFirst = !this.checkFirst || tripleDone;
        } else if (this.checkFirst) {
            newFirst = BilibiliApi.INSTANCE.likeVideo(this.timestamp, true);
        } else {
            newFirst = true;
        }

        boolean newSecond;
        if (AppPrefs.INSTANCE.isAppApiEnabled()) {
            newSecond = !this.checkSecond || tripleDone;
        } else if (this.checkSecond) {
            newSecond = BilibiliApi.INSTANCE.coinVideo(this.timestamp);
        } else {
            newSecond = true;
        }

        boolean newThird;
        if (AppPrefs.INSTANCE.isAppApiEnabled()) {
            newThird = !this.checkThird || tripleDone;
        } else if (this.checkThird) {
            newThird = BilibiliApi.INSTANCE.favoriteVideo(this.timestamp);
        } else {
            newThird = true;
        }

        VideoDetailActivity activity = this.activity;
        // Each result travels beside its request flag, because a true result alone cannot tell
        // success from an action that was never requested.
        activity.mainHandler.post(new VideoDetailUpdate(activity, newFirst, this.checkFirst, newSecond, this.checkSecond, newThird, this.checkThird));
        return MediaHelper.UNIT;
    }
}
