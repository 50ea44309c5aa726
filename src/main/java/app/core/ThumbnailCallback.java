/*
 * Receives the outcome of a frame capture as a Bitmap or null and moves the follow-up work onto
 * the Handler from ScreenshotSaver.encoderWebp. A null result posts a PlayerTask for the activity.
 * A bitmap posts a ScreenshotTask built from it and from the activity, anchor, items, container,
 * meta, position and title captured at construction. Either way the caller gets MediaHelper.UNIT
 * back at once, before the posted work runs.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.elvetix.bt.NativePlayerActivity;

import java.util.ArrayList;

public final class ThumbnailCallback implements ValueTransform {
    public final NativePlayerActivity activity;
    public final View anchor;
    public final ArrayList items;
    public final FrameLayout container;
    public final VideoMeta meta;
    public final long positionMs;
    public final String title;

    public ThumbnailCallback(NativePlayerActivity activity, View anchor, ArrayList items, FrameLayout container, 
                             VideoMeta meta, long positionMs, String title) {
        this.activity = activity;
        this.anchor = anchor;
        this.items = items;
        this.container = container;
        this.meta = meta;
        this.positionMs = positionMs;
        this.title = title;
    }

    @Override
    public final Object invoke(Object result) {
        NativePlayerActivity activity = this.activity;
        View anchor = this.anchor;
        ArrayList items = this.items;
        FrameLayout container = this.container;
        VideoMeta meta = this.meta;
        long positionMs = this.positionMs;
        String title = this.title;
        
        Bitmap clip = (Bitmap) result;
        boolean initialized = ScreenshotSaver.isCapturing;
        
        // Any result that is not a Bitmap fails the cast above; only null takes this branch.
        if (clip == null) {
            Handler handler = (Handler) ScreenshotSaver.encoderWebp.getValue();
            PlayerTask task = new PlayerTask(activity, 7);
            handler.post(task);
        } else {
            Handler handler = (Handler) ScreenshotSaver.encoderWebp.getValue();
            ScreenshotTask task = new ScreenshotTask(clip, anchor, items, container, activity, meta, positionMs, title);
            handler.post(task);
        }
        return MediaHelper.UNIT;
    }
}
