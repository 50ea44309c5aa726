/*
 * Queues MediaCodec input requests, extras and flushes as messages to a CodecMessageHandler that
 * runs on its own HandlerThread. start must run first, because it starts the thread and creates
 * the handler that the write methods post to; shutdown flushes and then quits the thread. Input
 * descriptions travel in CryptoSampleInfo objects taken from a static pool that all instances
 * share, with the encryption data copied in. Any error stored in pendingError is rethrown at the
 * start of the next writeEvent, writeFrame or writeExtras call.
 */
package app.core;

import androidx.media3.decoder.CryptoInfo;

import android.media.MediaCodec;
import android.os.Bundle;
import android.os.HandlerThread;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class CodecAsyncHandler implements EventSink2 {
    /**
     * Free list of CryptoSampleInfo objects; obtain and recycle synchronize on this deque itself.
     */
    public static final ArrayDeque pool = new ArrayDeque();
    public static final Object poolLock = new Object();
    public final MediaCodec codec;
    public final HandlerThread handlerThread;
    public final PlaybackUsage flushCondition = new PlaybackUsage();
    /**
     * Holds at most one RuntimeException, which maybeThrowPendingError reads and clears
     * atomically.
     */
    public final AtomicReference pendingError;
    public boolean started;
    public CodecMessageHandler handler;

    public CodecAsyncHandler(MediaCodec codec, HandlerThread handlerThread) {
        this.codec = codec;
        this.handlerThread = handlerThread;
        this.pendingError = new AtomicReference();
    }

    public static CryptoSampleInfo obtain() {
        ArrayDeque arrayDeque = pool;
        synchronized (arrayDeque) {
            // An empty pool allocates a new object, so the pool only grows by what callers hand
            // back through recycle.
            if (!arrayDeque.isEmpty()) {
                return (CryptoSampleInfo) arrayDeque.removeFirst();
            }
            return new CryptoSampleInfo();
        }
    }

    public static void recycle(CryptoSampleInfo cryptoSampleInfo) {
        ArrayDeque arrayDeque = pool;
        synchronized (arrayDeque) {
            arrayDeque.add(cryptoSampleInfo);
        }
    }

    @Override
    public final void writeEvent(int i, int arg1, int arg2, long arg3) {
        maybeThrowPendingError();
        CryptoSampleInfo cryptoSampleInfo = obtain();
        cryptoSampleInfo.count = i;
        cryptoSampleInfo.index = arg1;
        cryptoSampleInfo.timestampUs = arg3;
        cryptoSampleInfo.flags = arg2;
        // Message code 1 is used by writeEvent, 2 by writeFrame, 3 by flush and 4 by writeExtras;
        // the handler side must use the same codes.
        handler.obtainMessage(1, cryptoSampleInfo).sendToTarget();
    }

    @Override
    public final void writeFrame(int i,
                                 CryptoInfo cryptoInfo,
                                 long arg2, int arg3) {
        maybeThrowPendingError();
        CryptoSampleInfo cryptoSampleInfo = obtain();
        cryptoSampleInfo.count = i;
        // The index is fixed at 0 here, unlike writeEvent, which takes it from arg1.
        cryptoSampleInfo.index = 0;
        cryptoSampleInfo.timestampUs = arg2;
        cryptoSampleInfo.flags = arg3;
        android.media.MediaCodec.CryptoInfo mediaCryptoInfo = cryptoSampleInfo.cryptoInfo;
        mediaCryptoInfo.numSubSamples = cryptoInfo.numSubSamples;
        int[] numBytesOfClearData = cryptoInfo.numBytesOfClearData;
        int[] numBytesOfClearData2 = mediaCryptoInfo.numBytesOfClearData;
        if (numBytesOfClearData != null) {
            // Destination arrays from a recycled object are reused when they are long enough. An
            // old array of 6 receiving 4 values gets slots 0 to 3 overwritten and keeps its last
            // two, while a shorter or null array is replaced by a fresh copy.
            if (numBytesOfClearData2 == null || numBytesOfClearData2.length < numBytesOfClearData.length) {
                numBytesOfClearData2 = Arrays.copyOf(numBytesOfClearData, numBytesOfClearData.length);
            } else {
                System.arraycopy(numBytesOfClearData, 0, numBytesOfClearData2, 0, numBytesOfClearData.length);
            }
        }
        // A null source leaves the pooled array as it was, which may still hold a previous
        // sample's values.
        mediaCryptoInfo.numBytesOfClearData = numBytesOfClearData2;
        int[] numBytesOfEncryptedData = cryptoInfo.numBytesOfEncryptedData;
        int[] numBytesOfEncryptedData2 = mediaCryptoInfo.numBytesOfEncryptedData;
        if (numBytesOfEncryptedData != null) {
            if (numBytesOfEncryptedData2 == null || numBytesOfEncryptedData2.length < numBytesOfEncryptedData.length) {
                numBytesOfEncryptedData2 = Arrays.copyOf(numBytesOfEncryptedData, numBytesOfEncryptedData.length);
            } else {
                System.arraycopy(numBytesOfEncryptedData, 0, numBytesOfEncryptedData2, 0, numBytesOfEncryptedData.length);
            }
        }
        mediaCryptoInfo.numBytesOfEncryptedData = numBytesOfEncryptedData2;
        byte[] keyBytes = cryptoInfo.key;
        byte[] keyBytes2 = mediaCryptoInfo.key;
        byte[] bArr;
        if (keyBytes != null) {
            if (keyBytes2 == null || keyBytes2.length < keyBytes.length) {
                bArr = Arrays.copyOf(keyBytes, keyBytes.length);
            } else {
                bArr = keyBytes2;
                System.arraycopy(keyBytes, 0, keyBytes2, 0, keyBytes.length);
            }
        } else {
            bArr = keyBytes2;
        }
        // The key and IV cannot end up null: if both the source and the pooled array are null,
        // this throws NullPointerException.
        Objects.requireNonNull(bArr);
        mediaCryptoInfo.key = bArr;
        byte[] byteArray = cryptoInfo.iv;
        byte[] ivBytes = mediaCryptoInfo.iv;
        byte[] bArr2;
        if (byteArray != null) {
            if (ivBytes == null || ivBytes.length < byteArray.length) {
                bArr2 = Arrays.copyOf(byteArray, byteArray.length);
            } else {
                bArr2 = ivBytes;
                System.arraycopy(byteArray, 0, ivBytes, 0, byteArray.length);
            }
        } else {
            bArr2 = ivBytes;
        }
        Objects.requireNonNull(bArr2);
        mediaCryptoInfo.iv = bArr2;
        mediaCryptoInfo.mode = cryptoInfo.mode;
        // Encryption patterns need MediaCodec.CryptoInfo.Pattern, which exists from API level 24.
        if (AppConstants.sdkInt >= 24) {
            mediaCryptoInfo.setPattern(new MediaCodec.CryptoInfo.Pattern(cryptoInfo.encryptedBlocks, cryptoInfo.clearBlocks));
        }
        this.handler.obtainMessage(2, cryptoSampleInfo).sendToTarget();
    }

    @Override
    public final void writeExtras(Bundle bundle) {
        maybeThrowPendingError();
        this.handler.obtainMessage(4, bundle).sendToTarget();
    }

    @Override
    public final void flush() {
        if (started) {
            try {
                // Dropping the queued messages first means requests posted before the flush are
                // discarded rather than handled.
                handler.removeCallbacksAndMessages(null);
                flushCondition.reset();
                this.handler.obtainMessage(3).sendToTarget();
                synchronized (this.flushCondition) {
                    // The looped wait guards against spurious wakeups; it ends only when whatever
                    // handles message 3 sets flushCondition.active and notifies on flushCondition.
                    while (!flushCondition.active) {
                        flushCondition.wait();
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag before converting to an unchecked exception, since
                // flush declares no checked ones.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public final void maybeThrowPendingError() {
        // getAndSet(null) makes each stored error throw once; later calls pass until a new one is
        // stored.
        RuntimeException andSet = (RuntimeException) this.pendingError.getAndSet(null);
        if (andSet != null) {
            throw andSet;
        }
    }

    @Override
    public final void shutdown() {
        if (started) {
            flush();
            this.handlerThread.quit();
        }
        // A quit HandlerThread cannot be started again, so calling start after shutdown fails with
        // IllegalThreadStateException from Thread.start.
        started = false;
    }

    @Override
    public final void start() {
        if (!started) {
            this.handlerThread.start();
            this.handler = new CodecMessageHandler(this, this.handlerThread.getLooper());
            started = true;
        }
    }
}
