/*
 * Contract for a media pipeline stage that processes samples with a FormatHolder, seeks, flushes
 * and reports whether it is ready.
 */
package app.core;

import androidx.media3.exoplayer.FormatHolder;

public interface MediaStage {
    int process(FormatHolder holder, SampleBuffer buffer, int flags);

    int seek(long position);

    void flush();

    boolean isReady();
}
