/*
 * Normalizes the loudness of 16-bit PCM audio and limits its peaks, taking each input buffer in 10
 * ms chunks. A first pass over a chunk measures its peak and energy. The running loudness average
 * then moves a dB gain toward the target level set by mode, and a peak envelope lowers that gain
 * where the boosted peak would run out of headroom. A second pass writes the samples with the gain
 * ramped from where the previous chunk ended. The running state lives in fields and onConfigure
 * resets it.
 */
package app.core;

import androidx.media3.common.audio.AudioProcessor.AudioFormat;
import androidx.media3.common.audio.BaseAudioProcessor;

import java.nio.ByteBuffer;

public final class AudioCompressor extends BaseAudioProcessor {
    public int channelCount;
    public double energySum;
    public float envelope;
    public float gainDb;
    /**
     * Linear gain reached at the end of the previous chunk, so the next chunk's ramp starts there;
     * 1 after configure.
     */
    public float previousGain = 1.0f;
    public int sampleRate;
    public double sampleCount;
    /**
     * Volatile so another thread may switch it; each call reads it to choose pass-through, and
     * each chunk reads it again to pick the target level.
     */
    public volatile ColorMode mode = ColorMode.OFF;

    /**
     * Always active, so even with mode OFF every buffer goes through queueInput and is copied.
     */
    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final void queueInput(ByteBuffer inputBuffer) {
        float startGain;
        int remaining = inputBuffer.remaining();
        if (remaining == 0) {
            return;
        }
        ByteBuffer outputBuffer = replaceOutputBuffer(remaining);
        UtilsKt.checkNotNullParam("replaceOutputBuffer(...)", outputBuffer);
        // Samples are read as 16-bit values, so an odd byte count cannot be split and the buffer
        // is copied untouched.
        if (this.mode != ColorMode.OFF && (remaining & 1) == 0) {
            int channels = this.channelCount;
            int frameChannels = channels >= 1 ? channels : 1;
            // chunks of 10 ms of audio
            int framesPerChunk = this.sampleRate / 100;
            // At 48000 Hz stereo this is 480 frames and 960 samples, or 1920 bytes per chunk; the
            // last chunk of a buffer may be shorter.
            int chunkSamples = (framesPerChunk < 1 ? 1 : framesPerChunk) * frameChannels;
            while (inputBuffer.hasRemaining()) {
                int samples = inputBuffer.remaining() / 2;
                if (samples >= chunkSamples) {
                    samples = chunkSamples;
                }
                // The duplicate measures the chunk without moving inputBuffer, which the writing
                // loop reads later; a duplicate starts big-endian, so the source order is copied
                // over.
                ByteBuffer peekBuffer = inputBuffer.duplicate().order(inputBuffer.order());
                float peak = 0.0f;
                double sumSquares = 0.0d;
                for (int s = 0; s < samples; s++) {
                    float sample = peekBuffer.getShort() / 32768.0f;
                    double square = sample * sample;
                    Double.isNaN(square);
                    sumSquares += square;
                    peak = Math.max(peak, Math.abs(sample));
                }
                int frames = samples / frameChannels;
                if (frames < 1) {
                    frames = 1;
                }
                float frameCount = frames;
                float chunkSeconds = frameCount / this.sampleRate;
                double sampleTotal = samples;
                Double.isNaN(sampleTotal);
                double meanSquare = sumSquares / sampleTotal;
                double previousCount = this.sampleCount;
                // Chunks with mean square below 1e-7 count as silence and leave the average alone;
                // the first chunk above it sets the gain at once, with no step limit.
                boolean firstLoudChunk = previousCount == 0.0d && meanSquare >= 1.0E-7d;
                if (meanSquare >= 1.0E-7d) {
                    this.energySum += sumSquares;
                    Double.isNaN(sampleTotal);
                    this.sampleCount = previousCount + sampleTotal;
                }
                double totalCount = this.sampleCount;
                if (totalCount > 0.0d) {
                    double averageEnergy = this.energySum / totalCount;
                    double clampedEnergy = 9.999999960041972E-13d;
                    if (averageEnergy >= 9.999999960041972E-13d) {
                        clampedEnergy = averageEnergy;
                    }
                    // Power in dB of the running average, floored near -120 dB. For example, an
                    // average of 0.001 gives -30 dB, so STANDARD's -10 target asks for +20 dB, the
                    // top of the clamp.
                    float loudnessDb = ((float) Math.log10((float) clampedEnergy)) * 10.0f;
                    float targetGain = UtilsKt.coerceInFloat((this.mode == ColorMode.STANDARD ? -10.0f : -14.0f) - loudnessDb, -20.0f, 20.0f);
                    if (firstLoudChunk) {
                        this.gainDb = targetGain;
                    } else {
                        double countNow = this.sampleCount;
                        double channelsD = frameChannels;
                        Double.isNaN(channelsD);
                        double rateD = this.sampleRate;
                        Double.isNaN(rateD);
                        // fast adaptation over the first 8 seconds, slow afterwards
                        float stepRate = (countNow / channelsD) / rateD < 8.0d ? 8.0f : 0.05f;
                        // For a 10 ms chunk the gain moves at most 0.08 dB while fewer than 8 s of
                        // loud audio per channel are counted, and 0.0005 dB after that.
                        float maxStep = stepRate * chunkSeconds;
                        float gain = this.gainDb;
                        this.gainDb = UtilsKt.coerceInFloat(targetGain - gain, -maxStep, maxStep) + gain;
                    }
                }
                float clampedPeak = peak < 1.0E-6f ? 1.0E-6f : peak;
                // Amount in dB by which the gained peak plus 1 dB passes full scale, floored at 0,
                // so quiet chunks let the envelope decay toward 0.
                float peakDb = (((float) Math.log10(clampedPeak)) * 20.0f) + this.gainDb + 1.0f;
                if (peakDb < 0.0f) {
                    peakDb = 0.0f;
                }
                float timeConstant = peakDb > this.envelope ? 0.0020000001f : 0.2f;
                // Rising overshoot is followed with a 2 ms time constant and falling with 200 ms;
                // for a 10 ms chunk the step fraction is about 0.993 up and 0.049 down.
                float smoothing = 1.0f - ((float) Math.exp(-(chunkSeconds / timeConstant)));
                float oldEnvelope = this.envelope;
                float newEnvelope = ((peakDb - oldEnvelope) * smoothing) + oldEnvelope;
                this.envelope = newEnvelope;
                float peakLimit = peak > 0.0f ? 0.8912509f / peak : Float.MAX_VALUE;
                // The gain is cut by the envelope in dB and capped so that peak times gain stays
                // at most 0.8912509 of full scale; a silent chunk gets no cap.
                float endGain = Math.min((float) Math.pow(10.0d, (this.gainDb - newEnvelope) / 20.0f), peakLimit);
                if (firstLoudChunk) {
                    startGain = endGain;
                } else {
                    // The start is capped too, so the first samples of the ramp stay within this
                    // chunk's peak limit.
                    startGain = Math.min(this.previousGain, peakLimit);
                }
                this.previousGain = endGain;
                // ramp the gain linearly across the chunk
                for (int s = 0; s < samples; s++) {
                    // All samples of one frame share a gain, and (frame + 1) / frameCount reaches
                    // endGain exactly at the last frame; for example, 1.0 to 0.5 over 480 frames
                    // starts at about 0.999.
                    float rampGain = (endGain - startGain) * (((s / frameChannels) + 1) / frameCount) + startGain;
                    outputBuffer.putShort((short) UtilsKt.coerceInInt((int) (inputBuffer.getShort() / 32768.0f * rampGain * 32768.0f), Short.MIN_VALUE, Short.MAX_VALUE));
                }
            }
            outputBuffer.flip();
            return;
        }
        outputBuffer.put(inputBuffer);
        outputBuffer.flip();
    }

    @Override
    public final AudioFormat onConfigure(AudioFormat pcmFormat) {
        // The returned format is unchanged, so output keeps the input's encoding and rate.
        this.sampleRate = pcmFormat.sampleRate;
        this.channelCount = pcmFormat.channelCount;
        this.energySum = 0.0d;
        this.sampleCount = 0.0d;
        this.gainDb = 0.0f;
        this.envelope = 0.0f;
        this.previousGain = 1.0f;
        return pcmFormat;
    }
}
