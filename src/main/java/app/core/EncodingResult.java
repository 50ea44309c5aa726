package app.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import androidx.media3.decoder.CryptoInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;

import java.nio.ByteBuffer;

/**
 * One name for several of the copies' helper objects, told apart by kind (set by the constructor
 * used). Kind 0 (EncodingResult(MediaCodec)) is the synchronous codec adapter CodecFactory hands
 * out: every CodecWrapper call goes straight to the started MediaCodec, and dequeues never wait.
 * Kind 1 (EncodingResult(ResourcePool, ValueProvider)) is a pool that makes a new instance with
 * its factory when the pool is empty (the image loader's thread-safe factory pools: its load jobs,
 * decode tasks, locked resources); instances that carry a ReleaseGuard are marked released while
 * they sit in the pool. Other kinds (the image loader's cache writer and load status, the
 * extractors' output wrappers, the QR encoder's result list ...) are added by their owners as
 * constructors of this class.
 */
public final class EncodingResult implements CodecWrapper, ResourcePool {
    public final int kind;
    public final MediaCodec codec;
    public final ResourcePool pool;
    public final ValueProvider factory;

    public EncodingResult(MediaCodec codec) {
        this.kind = 0;
        this.codec = codec;
        this.pool = null;
        this.factory = null;
    }

    public EncodingResult(ResourcePool pool, ValueProvider factory) {
        this.kind = 1;
        this.codec = null;
        this.pool = pool;
        this.factory = factory;
    }

    /** Kind 1: a pooled instance, else a new one from the factory; either is marked in use. */
    @Override
    public Object acquire() {
        Object instance = this.pool.acquire();
        if (instance == null) {
            instance = this.factory.get();
        }
        if (instance instanceof SourceProvider) {
            ((SourceProvider) instance).getSource().released = false;
        }
        return instance;
    }

    /** Kind 1: the instance is marked released and goes back to the pool (false when it is full). */
    @Override
    public boolean release(Object instance) {
        if (instance instanceof SourceProvider) {
            ((SourceProvider) instance).getSource().released = true;
        }
        return this.pool.release(instance);
    }

    @Override
    public void renderOutputBufferAtTime(int index, long renderTimeNs) {
        this.codec.releaseOutputBuffer(index, renderTimeNs);
    }

    @Override
    public void setFrameRenderedListener(MediaCodecAdapter.OnFrameRenderedListener listener, Handler handler) {
        // The listener gets no adapter of its own: this one is not a media3 adapter.
        this.codec.setOnFrameRenderedListener((mediaCodec, presentationTimeUs, nanoTime) -> listener.onFrameRendered(null, presentationTimeUs, nanoTime), handler);
    }

    @Override
    public int dequeueInputBufferIndex() {
        return this.codec.dequeueInputBuffer(0);
    }

    @Override
    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs) {
        this.codec.queueInputBuffer(index, offset, size, presentationTimeUs, 0);
    }

    @Override
    public void queueSecureInputBuffer(int index, CryptoInfo cryptoInfo, long presentationTimeUs, int flags) {
        this.codec.queueSecureInputBuffer(index, 0, cryptoInfo.getFrameworkCryptoInfo(), presentationTimeUs, flags);
    }

    @Override
    public void setParameters(Bundle params) {
        this.codec.setParameters(params);
    }

    @Override
    public void flush() {
        this.codec.flush();
    }

    @Override
    public int dequeueOutputBufferIndex(MediaCodec.BufferInfo bufferInfo) {
        return this.codec.dequeueOutputBuffer(bufferInfo, 0);
    }

    @Override
    public void releaseOutputBuffer(int index, boolean render) {
        this.codec.releaseOutputBuffer(index, render);
    }

    @Override
    public void setVideoScalingMode(int scalingMode) {
        this.codec.setVideoScalingMode(scalingMode);
    }

    @Override
    public void release() {
        this.codec.release();
    }

    @Override
    public MediaFormat getOutputFormat() {
        return this.codec.getOutputFormat();
    }

    /** A synchronous adapter has no buffer-available callbacks. */
    @Override
    public boolean registerBufferAvailableListener(MediaCodecAdapter.OnBufferAvailableListener listener) {
        return false;
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        return this.codec.getInputBuffer(index);
    }

    @Override
    public void setOutputSurface(Surface surface) {
        this.codec.setOutputSurface(surface);
    }

    @Override
    public ByteBuffer getOutputBuffer(int index) {
        return this.codec.getOutputBuffer(index);
    }
}
