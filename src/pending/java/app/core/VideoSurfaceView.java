/*
 * GLSurfaceView that draws decoder output buffers through a FrameRenderer holding one pending
 * buffer. It uses an OpenGL ES 2 context kept across pause and render mode 0
 * (RENDERMODE_WHEN_DIRTY). A frame is therefore drawn only when setOutputBuffer requests a render.
 */
package app.core;

import android.content.Context;
import android.opengl.GLSurfaceView;

import androidx.media3.decoder.VideoDecoderOutputBuffer;

public final class VideoSurfaceView extends GLSurfaceView implements OutputBufferRenderer {
    public static final int DEFAULT_FLAGS;
    public final FrameRenderer renderer = new FrameRenderer(this);

    static {
        DEFAULT_FLAGS = 0;
    }

    public VideoSurfaceView(Context context) {
        super(context, null);
        setPreserveEGLContextOnPause(true);
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(0);
    }

    @Deprecated
    public OutputBufferRenderer getVideoDecoderOutputBufferRenderer() {
        return this;
    }

    @Override
    public void setOutputBuffer(VideoDecoderOutputBuffer videoDecoderOutputBuffer) {
        FrameRenderer renderer = this.renderer;
        // getAndSet swaps in the new buffer atomically. A buffer replaced before it was drawn is
        // released here, so a decoder buffer is never held once superseded.
        VideoDecoderOutputBuffer videoDecoderOutputBuffer2 = (VideoDecoderOutputBuffer) renderer.pendingBuffer.getAndSet(videoDecoderOutputBuffer);
        if (videoDecoderOutputBuffer2 != null) {
            videoDecoderOutputBuffer2.release();
        }
        renderer.surfaceView.requestRender();
    }
}
