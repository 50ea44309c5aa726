/*
 * Declares a codec abstraction whose methods follow MediaCodec's buffer cycle. An input index is
 * dequeued, its buffer is filled and queued back. An output index is dequeued and then released,
 * optionally rendered or rendered at a set time. Format, surface, scaling and listener hooks sit
 * alongside that cycle.
 */
package app.core;

import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;

import androidx.media3.decoder.CryptoInfo;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;

public interface CodecWrapper {
    void renderOutputBufferAtTime(int index, long renderTimeNs);

    void setFrameRenderedListener(MediaCodecAdapter.OnFrameRenderedListener listener, Handler handler);

    /**
     * The returned index is what getInputBuffer and both queue methods take, so the three calls
     * share one index.
     */
    int dequeueInputBufferIndex();

    void queueInputBuffer(int index, int offset, int size, long presentationTimeUs);

    void queueSecureInputBuffer(int index, CryptoInfo cryptoInfo, long presentationTimeUs, int flags);

    void setParameters(Bundle params);

    void flush();

    /**
     * The caller supplies the BufferInfo, which follows MediaCodec's convention of filling it for
     * the dequeued output buffer.
     */
    int dequeueOutputBufferIndex(MediaCodec.BufferInfo bufferInfo);

    /**
     * The render flag chooses between showing the buffer on the output surface and just returning
     * it; renderOutputBufferAtTime adds a timestamp.
     */
    void releaseOutputBuffer(int index, boolean render);

    void setVideoScalingMode(int scalingMode);

    void release();

    MediaFormat getOutputFormat();

    boolean registerBufferAvailableListener(MediaCodecAdapter.OnBufferAvailableListener listener);

    ByteBuffer getInputBuffer(int index);

    void setOutputSurface(Surface surface);

    ByteBuffer getOutputBuffer(int index);
}
