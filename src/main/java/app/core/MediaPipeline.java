/*
 * Contract for a component that, from a Format and an event dispatcher, produces DRM session
 * references or sessions, reports support for a Format as an int and takes a Looper with a
 * SessionId.
 */
package app.core;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionManager;

import android.os.Looper;

public interface MediaPipeline {

    /**
     * Interface fields are implicitly static and final, so every implementer shares this one
     * instance.
     */
    public final SubtitleCodecFactory sharedPool = new SubtitleCodecFactory(19);

    DrmSessionManager.DrmSessionReference createDecoder(MediaSourceEventDispatcher mediaSourceEventDispatcher, Format format);

    void flush();

    void setListener(Looper looper, SessionId sessionId);

    int supportsFormat(Format format);

    DrmSession createSession(MediaSourceEventDispatcher mediaSourceEventDispatcher, Format format);

    void release();
}
