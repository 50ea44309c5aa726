/*
 * A runnable that records a captured screenshot as a local favorite and then tells the user. It
 * builds a LocalFavVideo from the video metadata and a LocalFavNode holding the timestamp, cid,
 * directory, display name and file name, and passes both to LocalFavorites.addFavorite. It then
 * shows a toast naming the file and finally invokes the callback. Every input is fixed at
 * construction.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

public final class ScreenshotSaveTask implements Runnable {
    public final NativePlayerActivity activity;
    public final DispatchTask2 callback;
    public final String directory;
    public final String displayName;
    public final String fileName;
    public final VideoMeta source;
    public final long timestampMs;

    public ScreenshotSaveTask(VideoMeta videoMeta, long j, String str, String str2, String str3, NativePlayerActivity nativePlayerActivity, DispatchTask2 dispatchTask2) {
        this.source = videoMeta;
        this.timestampMs = j;
        this.directory = str;
        this.displayName = str2;
        this.fileName = str3;
        this.activity = nativePlayerActivity;
        this.callback = dispatchTask2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VideoMeta videoMeta = this.source;
        long j = this.timestampMs;
        String str = this.directory;
        String str2 = this.displayName;
        String str3 = this.fileName;
        NativePlayerActivity nativePlayerActivity = this.activity;
        DispatchTask2 dispatchTask2 = this.callback;
        boolean z = ScreenshotSaver.isCapturing;
        // Each object makes its own currentTimeMillis call, so the two saved times can differ
        // slightly; the video's extra list starts as EmptyList.
        LocalFavorites.addFavorite(new LocalFavVideo(videoMeta.bvid, videoMeta.title, videoMeta.pic, videoMeta.ownerName, videoMeta.ownerMid, videoMeta.durationSec, System.currentTimeMillis(), EmptyList.INSTANCE), new LocalFavNode(j, videoMeta.cid, "", str, System.currentTimeMillis(), str2, str3));
        String string = nativePlayerActivity.getString(R.string.player_screenshot_saved, str3);
        UtilsKt.checkNotNullParam("getString(...)", string);
        ScreenshotSaver.showToast(nativePlayerActivity, string);
        // The callback runs only after the save and the toast; an exception thrown earlier means
        // it is never invoked.
        dispatchTask2.invoke();
    }
}
