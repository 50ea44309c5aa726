/*
 * Looks up an AI dub audio track for the current video and hands the result to the UI thread. run
 * fetches the dub audio through the activity's lazily obtained CodecSource. The fetch uses the
 * activity's bvid and currentCid together with the start time, mode and the language of the given
 * AudioTrack2. It then posts an AiSubtitleTask carrying the found track with the stored delay,
 * callback, listener, source and timeout. The fetch runs on whatever thread runs this task, and
 * only that last step moves to the UI thread.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;

public final class SourceLoader implements Runnable {
    public final NativePlayerActivity activity;
    public final DubAudioTrack callback;
    public final long delay;
    public final int mode;
    public final StreamInfo listener;
    public final long startTime;
    public final AudioTrack2 source;
    public final long timeout;

    public SourceLoader(NativePlayerActivity activity,
                        long startTime, int mode, AudioTrack2 source, long delay,
                        DubAudioTrack callback, StreamInfo listener, long timeout) {
        this.activity = activity;
        this.startTime = startTime;
        this.mode = mode;
        this.source = source;
        this.delay = delay;
        this.callback = callback;
        this.listener = listener;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
        NativePlayerActivity nativePlayerActivity = this.activity;
        long startTime = this.startTime;
        int mode = this.mode;
        AudioTrack2 audioTrack2 = this.source;
        WeakReference weakReference = NativePlayerActivity.instanceRef;
        DubAudioTrack dubTrack = null;
        try {
            AiDubResult selectAiDubAudioTrack = DrawableUtil.fetchDubAudio((CodecSource) nativePlayerActivity.codecSourceLazy.getValue(), startTime, nativePlayerActivity.bvid, nativePlayerActivity.currentCid, mode, audioTrack2.language, 0);
            // A null result leaves dubTrack null, just as an exception does.
            if (selectAiDubAudioTrack != null) {
                dubTrack = selectAiDubAudioTrack.selectedTrack;
            }
        } catch (Exception e) {
            // lookup failures leave the dub track unset
        }
        // Posted whether or not a track was found, so the UI side always gets a result, possibly
        // null.
        nativePlayerActivity.runOnUiThread(new AiSubtitleTask(delay, nativePlayerActivity, dubTrack, callback, listener, audioTrack2, timeout));
    }
}
