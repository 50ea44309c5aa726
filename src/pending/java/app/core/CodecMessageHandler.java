/*
 * Handler that makes MediaCodec calls on its looper's thread for a CodecAsyncHandler, chosen by
 * Message.what. Value 1 queues a clear input buffer, 2 queues an encrypted one, 3 opens
 * flushCondition and 4 applies a parameter Bundle. A RuntimeException from the codec, or an
 * unknown what, is stored through compareAndSet on pendingError rather than thrown, so only the
 * first error is kept. Sample info objects are recycled after use.
 */
package app.core;

import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class CodecMessageHandler extends Handler {
    public final CodecAsyncHandler codec;

    public CodecMessageHandler(CodecAsyncHandler handler, Looper looper) {
        super(looper);
        this.codec = handler;
    }

    @Override
    public final void handleMessage(Message msg) {
        CryptoSampleInfo cryptoSampleInfo = null;
        CodecAsyncHandler asyncHandler = codec;
        int what = msg.what;
        if (what == 1) {
            cryptoSampleInfo = (CryptoSampleInfo) msg.obj;
            // In CryptoSampleInfo, count carries the buffer index and index carries the size. The
            // offset passed to the codec is always 0.
            int bufferIndex = cryptoSampleInfo.count;
            int size = cryptoSampleInfo.index;
            long timeUs = cryptoSampleInfo.timestampUs;
            int flags = cryptoSampleInfo.flags;
            try {
                asyncHandler.codec.queueInputBuffer(bufferIndex, 0, size, timeUs, flags);
            } catch (RuntimeException e) {
                asyncHandler.pendingError.compareAndSet(null, e);
            }
        } else if (what == 2) {
            cryptoSampleInfo = (CryptoSampleInfo) msg.obj;
            int bufferIndex = cryptoSampleInfo.count;
            MediaCodec.CryptoInfo cryptoInfo = cryptoSampleInfo.cryptoInfo;
            long timeUs = cryptoSampleInfo.timestampUs;
            int flags = cryptoSampleInfo.flags;
            try {
                // Secure queueing is done while holding the static poolLock.
                synchronized (CodecAsyncHandler.poolLock) {
                    asyncHandler.codec.queueSecureInputBuffer(bufferIndex, 0, cryptoInfo, timeUs, flags);
                }
            } catch (RuntimeException e) {
                asyncHandler.pendingError.compareAndSet(null, e);
            }
        } else if (what == 3) {
            // Because a Handler runs messages in order, this signal fires only after every message
            // posted before it has been handled.
            asyncHandler.flushCondition.open();
        } else if (what != 4) {
            asyncHandler.pendingError.compareAndSet(null, new IllegalStateException(String.valueOf(msg.what)));
        } else {
            Bundle bundle = (Bundle) msg.obj;
            try {
                asyncHandler.codec.setParameters(bundle);
            } catch (RuntimeException e) {
                asyncHandler.pendingError.compareAndSet(null, e);
            }
        }
        // The sample info is recycled even when the codec call failed, because the exception is
        // caught above. Messages 3 and 4 carry no sample info, so nothing is recycled for them.
        if (cryptoSampleInfo != null) {
            CodecAsyncHandler.recycle(cryptoSampleInfo);
        }
    }
}
