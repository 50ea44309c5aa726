package app.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;

public interface CodecWrapper {
    void renderOutputBufferAtTime(int index, long renderTimeNs);

    void setFrameRenderedListener(FrameRenderedListener listener, Handler handler);

    int dequeueInputBufferIndex();

    void queueInputBuffer(int index, int offset, int size, long presentationTimeUs);

    void queueSecureInputBuffer(int index, BufferCryptoInfo cryptoInfo, long presentationTimeUs, int flags);

    void setParameters(Bundle params);

    void flush();

    int dequeueOutputBufferIndex(MediaCodec.BufferInfo bufferInfo);

    void releaseOutputBuffer(int index, boolean render);

    void setVideoScalingMode(int scalingMode);

    void release();

    MediaFormat getOutputFormat();

    boolean registerBufferAvailableListener(BufferAvailableListener listener);

    ByteBuffer getInputBuffer(int index);

    void setOutputSurface(Surface surface);

    ByteBuffer getOutputBuffer(int index);
}
