/*
 * Callback contract for a sink that is started, fed frames, events and extras, flushed, checked
 * for pending errors and shut down.
 */
package app.core;

import androidx.media3.decoder.CryptoInfo;

import android.os.Bundle;

public interface EventSink2 {
    void flush();

    void maybeThrowPendingError();

    void shutdown();

    void start();

    void writeEvent(int type, int data1, int data2, long presentationTimeUs);

    void writeExtras(Bundle output);

    void writeFrame(int index, CryptoInfo info, long presentationTimeUs, int flags);
}
