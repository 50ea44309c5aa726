package app.core;

public interface MediaStage {
    int read(FormatSlot holder, SampleBuffer buffer, int flags);

    int skip(long position);

    void flush();

    boolean isReady();
}
