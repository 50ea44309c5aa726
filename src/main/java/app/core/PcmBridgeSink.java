/*
 * Passes PCM audio through unchanged while handing a copy of every non-empty chunk to an
 * AudioBridge's WavStreamServer queue. onConfigure starts the server once, using the negotiated
 * sample rate and channel count, and always returns the input format. queueInput offers each copy
 * with a 200 ms timeout and retries until the server accepts it, stops running or the thread is
 * interrupted, so the audio thread can block here. onFlush ignores the first flush after start-up
 * and otherwise posts a bridge task and reschedules the bridge's flush task.
 */
package app.core;

import android.util.Log;

import androidx.media3.common.audio.AudioProcessor.AudioFormat;
import androidx.media3.common.audio.BaseAudioProcessor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public final class PcmBridgeSink extends BaseAudioProcessor {
    public final AudioBridge bridge;

    public PcmBridgeSink(AudioBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void queueInput(ByteBuffer inputBuffer) {
        int remaining = inputBuffer.remaining();
        if (remaining == 0) {
            return;
        }
        // The position is restored after the copy so output.put below reads the same bytes again.
        int position = inputBuffer.position();
        byte[] bytes = new byte[remaining];
        inputBuffer.get(bytes);
        ((Buffer) inputBuffer).position(position);
        AudioBridge bridge = this.bridge;
        // hand a copy to the bridge server, retrying while it is still running
        if (bridge.started) {
            WavStreamServer server = bridge.server;
            while (server.running) {
                try {
                    if (server.pcmQueue.offer(bytes, 200L, TimeUnit.MILLISECONDS)) {
                        break;
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        // The output buffer is sized to the chunk and flipped after the put so the same bytes are
        // readable downstream.
        ByteBuffer output = replaceOutputBuffer(remaining);
        UtilsKt.checkNotNullExpressionValue("replaceOutputBuffer(...)", output);
        output.put(inputBuffer);
        ((Buffer) output).flip();
    }

    @Override
    public final AudioFormat onConfigure(AudioFormat targetOutputEncoding) {
        AudioBridge bridge = this.bridge;
        int sampleRate = targetOutputEncoding.sampleRate;
        int channelCount = targetOutputEncoding.channelCount;
        int encoding = targetOutputEncoding.encoding;
        if (!bridge.started) {
            bridge.sampleRate = sampleRate;
            bridge.channelCount = channelCount;
            try {
                // If start throws, started stays false, so the next onConfigure tries again.
                String address = bridge.server.start(sampleRate, channelCount);
                LogOverlay logger = bridge.logger;
                if (logger != null) {
                    logger.info("audio bridge  server " + address + " sr=" + sampleRate + " ch=" + channelCount + " enc=" + encoding);
                }
                bridge.started = true;
                bridge.skipNextFlush = true;
                bridge.handler.post(new WorkerTask(bridge, address, 25));
                return targetOutputEncoding;
            } catch (Throwable e) {
                Log.w("PcmAudioBridge", "onFormat failed", e);
                LogOverlay logger = bridge.logger;
                if (logger != null) {
                    logger.error("audio bridge  \u542f\u52a8\u5931\u8d25 " + e.getClass().getSimpleName() + " " + e.getMessage());
                }
                return targetOutputEncoding;
            }
        }
        return targetOutputEncoding;
    }

    @Override
    public final void onFlush() {
        AudioBridge bridge = this.bridge;
        if (!bridge.started) {
            return;
        }
        // the first flush after the server starts is ignored
        if (bridge.skipNextFlush) {
            bridge.skipNextFlush = false;
            return;
        }
        bridge.handler.post(new AudioBridgeTask(bridge, 1));
        // Removing the pending flush task before reposting it keeps only one queued, so repeated
        // flushes within 400 ms run it once after the last one.
        bridge.handler.removeCallbacks(bridge.flushTask);
        bridge.handler.postDelayed(bridge.flushTask, 400L);
    }
}
