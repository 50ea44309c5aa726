/*
 * Plays the capture feedback for a player screenshot and starts saving it. run first draws the
 * overlay views onto the bitmap, then stacks a full-size image of that bitmap and a white flash
 * over the container. The flash fades out while the image shrinks toward the bottom-left corner.
 * Saving is posted to a separate encoder handler. An AtomicInteger starting at 2 is wrapped in
 * check, which goes both to the save task and, through toast, to the shrink animation's end
 * action.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvetix.bt.NativePlayerActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ScreenshotTask implements Runnable {
    public final Bitmap bitmap;
    public final View view;
    public final ArrayList views;
    public final FrameLayout container;
    public final NativePlayerActivity activity;
    public final VideoMeta callback;
    public final long time;
    public final String path;

    public ScreenshotTask(Bitmap bitmap, View view, ArrayList views, FrameLayout container,
                   NativePlayerActivity activity, VideoMeta callback, long time, String path) {
        this.bitmap = bitmap;
        this.view = view;
        this.views = views;
        this.container = container;
        this.activity = activity;
        this.callback = callback;
        this.time = time;
        this.path = path;
    }

    @Override
    public final void run() {
        Bitmap bitmap = this.bitmap;
        View view = this.view;
        ArrayList views = this.views;
        try {
            // Overlay compositing is best-effort: any Throwable is logged, and the frame is still
            // shown and saved.
            ScreenshotSaver.drawOverlays(bitmap, view, views);
        } catch (Throwable e) {
            Log.w("PlayerScreenshot", "compose failed", e);
        }
        AtomicInteger remaining = new AtomicInteger(2);
        DispatchTask2 check = new DispatchTask2(remaining, bitmap, 28);
        CallableTask toast = new CallableTask(13, check);

        FrameLayout container = this.container;
        Context ctx = container.getContext();
        int h = container.getHeight();
        RingImageView ring = new RingImageView(ctx);
        ring.setImageBitmap(bitmap);
        ring.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The pivot sits at the top-left corner, so scaling keeps that corner fixed and the
        // translation alone places the thumbnail.
        ring.setPivotX(0f);
        ring.setPivotY(0f);
        // The image is added before the white overlay so the flash draws on top of it; -1 is
        // MATCH_PARENT.
        container.addView(ring, new FrameLayout.LayoutParams(-1, -1));
        View overlay = new View(ctx);
        overlay.setBackgroundColor(-1);
        overlay.setAlpha(1f);
        container.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        overlay.animate().alpha(0f).setDuration(240L)
                .withEndAction(new TaskDispatcher(container, overlay, 1)).start();

        float scale = 0.22f;
        float margin = 28f;
        float dx = margin;
        // For a container 1080 px tall, dy is 1080 - 237.6 - 28 = 814.4. The scaled image's bottom
        // edge then sits 28 px above the container's bottom, with the same 28 px offset from the
        // left.
        float dy = h - h * scale - margin;
        // The shrink starts 120 ms in, halfway through the 240 ms flash, and runs for 550 ms.
        ring.animate().scaleX(scale).scaleY(scale).translationX(dx).translationY(dy)
                .setStartDelay(120L).setDuration(550L)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new AnimatedViewTask(ring, container, toast, 0)).start();

        // Saving runs on ScreenshotSaver's encoder handler rather than here, so run returns as
        // soon as the animations have started.
        Handler handler = (Handler) ScreenshotSaver.encoderPng.getValue();
        handler.post(new BackgroundTask4(activity, bitmap, callback, time, check, path, 4));
    }
}
