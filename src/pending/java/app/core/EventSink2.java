package app.core;

import android.os.Bundle;

/**
 * Receives decoder frames, events and extras, and has a start, flush, reset and shutdown
 * lifecycle.
 */
public interface EventSink2 {
    void flush();

    void reset();

    void shutdown();

    void start();

    void writeEvent(int type, int data1, int data2, long presentationTimeUs);

    void writeExtras(Bundle output);

    void writeFrame(int index, SampleCryptoInfo info, long presentationTimeUs, int flags);
}
