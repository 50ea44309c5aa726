/*
 * Connects both Android surface sources, a SurfaceView's holder and a TextureView's texture, to
 * one ExoPlayer2 by passing it the output surface and its size. Holder callbacks attach the
 * surface only when player.useSurfaceHolder is set, while the texture path always attaches a
 * Surface it creates and also stores it in videoSurface. Both destroy callbacks report a size of
 * zero.
 */
package app.core;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

public final class RendererHost implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    public final ExoPlayer2 player;

    public RendererHost(ExoPlayer2 player) {
        this.player = player;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.player.setVideoSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (this.player.useSurfaceHolder) {
            this.player.setVideoSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.player.useSurfaceHolder) {
            this.player.setVideoSurface(null);
        }
        // The size is reset even when useSurfaceHolder is false.
        this.player.setVideoSize(0, 0);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Surface s = new Surface(surface);
        this.player.setVideoSurface(s);
        this.player.videoSurface = s;
        this.player.setVideoSize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        this.player.setVideoSurface(null);
        this.player.setVideoSize(0, 0);
        // Returning true lets the TextureView release the SurfaceTexture itself, so nothing may
        // render into it after this call.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        this.player.setVideoSize(width, height);
    }

    /**
     * Called for every new frame; none of the code here depends on it.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
