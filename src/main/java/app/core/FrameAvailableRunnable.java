/*
 * Moves SurfaceTexture frame callbacks onto a Handler thread. onFrameAvailable posts this
 * runnable, and run() calls updateTexImage on the handler's thread, where the texture's GL context
 * is expected to be current. run() does nothing until surfaceTexture is set, and it swallows a
 * RuntimeException from updateTexImage, so a failed update skips that frame instead of ending the
 * handler's work.
 */
package app.core;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;

public final class FrameAvailableRunnable implements SurfaceTexture.OnFrameAvailableListener, Runnable {
    // EGL config attribute list as raw EGL constants, terminated by EGL_NONE (12344).
    public static final int[] EGL_CONFIG_ATTRIBUTES =
            new int[] {
                    12352, 4,
                    12324, 8,
                    12323, 8,
                    12322, 8,
                    12321, 8,
                    12325, 0,
                    12327, 12344,
                    12339, 4,
                    12344
            };

    public final Handler handler;
    public final int[] textureIdHolder;

    public SurfaceTexture surfaceTexture;

    public EGLSurface eglSurface;
    public EGLDisplay display;
    public EGLContext context;

    public FrameAvailableRunnable(Handler handler) {
        this.handler = handler;
        this.textureIdHolder = new int[1];
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The callback may arrive on any thread, so the texture update is not done here.
        handler.post(this);
    }

    @Override
    public final void run() {
        SurfaceTexture localSurfaceTexture = surfaceTexture;
        if (localSurfaceTexture == null) {
            return;
        }
        try {
            localSurfaceTexture.updateTexImage();
        } catch (RuntimeException e) {
        }
    }

}
