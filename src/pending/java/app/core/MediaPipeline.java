package app.core;

import android.os.Looper;

public interface MediaPipeline {

    /**
     * Interface fields are implicitly static, so every implementation shares this one instance.
     */
    public final SubtitleCodecFactory sharedPool = new SubtitleCodecFactory(19);

    Task createDecoder(MediaSourceEventDispatcher mediaSourceEventDispatcher, Format2 format);

    void flush();

    void setListener(Looper looper, SessionId sessionId);

    int supportsFormat(Format2 format);

    ProtoWriter createSession(MediaSourceEventDispatcher mediaSourceEventDispatcher, Format2 format);

    void release();
}
