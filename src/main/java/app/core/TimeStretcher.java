/*
 * Changes the speed and pitch of interleaved 16-bit PCM by pitch-synchronous overlap-add, followed
 * by linear-interpolation resampling. processBuffer consumes the bufferedInput frames at the front
 * of inputBuffer and appends its results to outputBuffer, advancing outputLength; reading and
 * clearing the output is left to the caller. It first finds the dominant pitch period with an
 * average-magnitude-difference search and drops or repeats whole periods, joining them with
 * crossfade. It then resamples the newly produced frames by rateRatio × pitch, keeping leftover
 * frames in tailBuffer and the interpolation position in phase and cycles between calls.
 */
package app.core;

import java.util.Arrays;

public final class TimeStretcher {

    public final int channels;
    public final float pitch;
    public final float rateRatio;
    public final int sampleRate;
    public final float speed;
    public final int bufferSize;
    public final int maxPeriod;
    public final int minPeriod;
    public final short[] envelopeBuffer;
    /**
     * Output frames produced in the current resampling cycle. phase counts input frames consumed,
     * and both reset to 0 once phase reaches the (halved) input rate.
     */
    public int cycles;
    /**
     * Per-frame average differences of the best and worst periods from the last findPeriod call.
     * previousAmplitude keeps the best value from the call before.
     */
    public int amplitude;
    public int amplitudeSpread;
    public int previousAmplitude;
    public int bufferedInput;
    public int phase;
    public short[] inputBuffer;
    public int lastPeriod;
    public short[] outputBuffer;
    public int outputLength;
    /**
     * Frames still to be copied unchanged before the next period search. It is set after each
     * dropped or repeated period so that the changes are spread out.
     */
    public int skipRemaining;
    /**
     * Frames waiting to be resampled. The last frame always stays here, because interpolation
     * needs a following frame.
     */
    public short[] tailBuffer;
    public int tailLength;
    public TimeStretcher(int sampleRate, int channels, float speed, float pitch, int outputSampleRate) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.speed = speed;
        this.pitch = pitch;
        // For 48000 Hz into 44100 Hz this is about 1.088. Together with pitch it sets the
        // resampling factor.
        rateRatio = (float) sampleRate / outputSampleRate;
        // At 44100 Hz, minPeriod = 44100 / 400 = 110 and maxPeriod = 44100 / 65 = 678, so
        // bufferSize is 1356 frames.
        minPeriod = sampleRate / MAX_PITCH;
        maxPeriod = sampleRate / MIN_PITCH;
        bufferSize = 2 * maxPeriod;
        // envelopeBuffer holds one value per frame. The other buffers hold bufferSize interleaved
        // frames, and output and tail grow through ensureCapacity.
        envelopeBuffer = new short[bufferSize];
        inputBuffer = new short[bufferSize * channels];
        outputBuffer = new short[bufferSize * channels];
        tailBuffer = new short[bufferSize * channels];
    }

        /**
         * Averages each block of step frames, across all channels, into one value, writing
         * bufferSize / step points from frame offset. With step 4 and 2 channels, each point is
         * the mean of 8 samples.
         */
        public final void computeEnvelope(short[] input, int offset, int step) {
            int pointCount = bufferSize / step;
            int samplesPerPoint = step * channels;
            int start = offset * channels;
            for (int point = 0; point < pointCount; point++) {
                int sum = 0;
                for (int k = 0; k < samplesPerPoint; k++) {
                    sum += input[(point * samplesPerPoint) + start + k];
                }
                this.envelopeBuffer[point] = (short) (sum / samplesPerPoint);
            }
        }

        /**
         * For each candidate period it sums |x[i] - x[i + period]| over one period, reading
         * consecutive values from position × channels, and compares diff / period values by
         * cross-multiplying instead of dividing.
         */
        public final int findPeriod(short[] buffer, int position, int minPeriod, int maxPeriod) {
            // With bestPeriod 0, the test diff × 0 < 1 × period holds for the first candidate, so
            // it always becomes the best. A worstDiff of 0 lets the first candidate with any
            // difference become the worst.
            int bestPeriod = 0, bestDiff = 1;
            int worstPeriod = 255, worstDiff = 0;
            int basePosition = position * channels;
            for (int period = minPeriod; period <= maxPeriod; period++) {
                int diff = 0;
                for (int i = 0; i < period; i++) {
                    diff += Math.abs(buffer[basePosition + i] - buffer[basePosition + period + i]);
                }
                // Means diff / period < bestDiff / bestPeriod; on a tie the earlier, shorter
                // period is kept.
                if (diff * bestPeriod < bestDiff * period) {
                    bestDiff = diff;
                    bestPeriod = period;
                }
                if (diff * worstPeriod > worstDiff * period) {
                    worstDiff = diff;
                    worstPeriod = period;
                }
            }
            amplitude = bestDiff / bestPeriod;
            amplitudeSpread = worstDiff / worstPeriod;
            return bestPeriod;
        }

        /**
         * Needs bufferSize frames buffered before any period is dropped or repeated, because a
         * search compares two windows of up to maxPeriod frames each.
         */
        public final void processBuffer() {
            int outputLengthBefore = outputLength;
            // len is the tempo change left to overlap-add, since pitch is applied later by
            // resampling. Speed 2 with pitch 1 gives len 2.
            float len = speed / pitch;
            float period = rateRatio * pitch;
            int channel = channels;
            int sampleRate = this.sampleRate;
            // Within 0.001% of 1 no periods are changed, and the input is copied straight to the
            // output.
            if (len > 1.00001 || len < 0.99999) {
                int position;
                if (bufferedInput >= bufferSize) {
                    position = 0;
                    do {
                        // Frames owed from the last period change pass through unchanged, at most
                        // bufferSize at a time.
                        if (skipRemaining > 0) {
                            int bytesToOutput = Math.min(bufferSize, skipRemaining);
                            appendSamply(inputBuffer, position, bytesToOutput);
                            skipRemaining -= bytesToOutput;
                            position += bytesToOutput;
                        } else {
                            short[] bufferZ = inputBuffer;
                            // Above 4000 Hz the search runs on an envelope down-sampled by
                            // sampleRate / 4000; 44100 Hz gives a ratio of 11. Mono audio at a low
                            // rate is searched on the raw samples.
                            int ratio = sampleRate > MAX_AMDF_FREQUENCY ? sampleRate / MAX_AMDF_FREQUENCY : 1;
                            int max = maxPeriod;
                            int min = minPeriod;
                            int bytesToOutput;
                            if (channel == 1 && ratio == 1) {
                                bytesToOutput = findPeriod(bufferZ, position, min, max);
                            } else {
                                computeEnvelope(bufferZ, position, ratio);
                                // The coarse period is refined within ±4 × ratio frames of its
                                // scaled value, clamped to [minPeriod, maxPeriod]. With ratio 11
                                // and a coarse period of 20, the range is 176 to 264.
                                int minDown = min / ratio;
                                bytesToOutput = findPeriod(envelopeBuffer, 0, minDown, max / ratio);
                                if (ratio != 1) {
                                    int min2 = bytesToOutput * ratio;
                                    int range = ratio * 4;
                                    int lower = min2 - range;
                                    int max2 = min2 + range;
                                    if (channel == 1) {
                                        bytesToOutput = findPeriod(bufferZ, position, lower < min ? min : lower, max2 > max ? max : max2);
                                    } else {
                                        // Step 1 still averages the channels of each frame into
                                        // one value.
                                        computeEnvelope(bufferZ, position, 1);
                                        bytesToOutput = findPeriod(envelopeBuffer, 0, lower < min ? min : lower, max2 > max ? max : max2);
                                    }
                                }
                            }
                            int minDiff = amplitude;
                            int maxDiff = amplitudeSpread;
                            int foundPeriod = bytesToOutput;
                            // Keep the previous period when the new match is not clearly better.
                            if (minDiff != 0 && lastPeriod != 0 && maxDiff <= minDiff * 3 && minDiff * 2 > previousAmplitude * 3) {
                                bytesToOutput = lastPeriod;
                            }
                            // lastPeriod stores the period just found, even when the previous one
                            // was kept above.
                            previousAmplitude = minDiff;
                            lastPeriod = foundPeriod;
                            if (len > 1.0f) {
                                short[] bufferCopy = inputBuffer;
                                int newSamples = bytesToOutput;
                                // Speeding up: P frames are written for 2P read. With len 1.5,
                                // skipRemaining = 0.5P / 0.5 = P copied frames, so 3P in gives 2P
                                // out. From len 2 upward nothing is copied and the crossfade
                                // shrinks to P / (len - 1).
                                if (len >= 2.0f) {
                                    newSamples = (int) (newSamples / (len - 1.0f));
                                } else {
                                    skipRemaining = (int) ((((2.0f - len) * bytesToOutput) / (len - 1.0f)));
                                }
                                outputBuffer = ensureCapacity(outputBuffer, outputLength, newSamples);
                                crossfade(newSamples, channels, outputBuffer, outputLength, bufferCopy, position, bufferCopy, position + bytesToOutput);
                                outputLength += newSamples;
                                position += bytesToOutput + newSamples;
                            } else {
                                short[] bufferCopy2 = inputBuffer;
                                int newSamples = bytesToOutput;
                                // Slowing down: P frames are copied and then a repeat is
                                // crossfaded. With len 0.75, 2P frames come out for P read, then
                                // skipRemaining = 0.5P / 0.25 = 2P, so 3P in gives 4P out. Below
                                // 0.5 the repeat is P × len / (1 - len) frames.
                                if (len < 0.5f) {
                                    newSamples = (int) ((bytesToOutput * len) / (1.0f - len));
                                } else {
                                    skipRemaining = (int) ((((2.0f * len) - 1.0f) * bytesToOutput) / (1.0f - len));
                                }
                                outputBuffer = ensureCapacity(outputBuffer, outputLength, bytesToOutput + newSamples);
                                System.arraycopy(bufferCopy2, position * channels, outputBuffer, outputLength * channels, bytesToOutput * channels);
                                crossfade(newSamples, channels, outputBuffer, outputLength + bytesToOutput, bufferCopy2, position + bytesToOutput, bufferCopy2, position);
                                outputLength += bytesToOutput + newSamples;
                                position += newSamples;
                            }
                        }
                    } while (position + bufferSize <= bufferedInput);
                    int bytesToOutput2 = bufferedInput - position;
                    short[] remaining = inputBuffer;
                    // Unconsumed frames move to the front, so the next call finds them at position
                    // 0.
                    System.arraycopy(remaining, position * channels, remaining, 0, bytesToOutput2 * channels);
                    bufferedInput = bytesToOutput2;
                }
            } else {
                // With the tempo unchanged, every buffered frame passes through.
                appendSamply(inputBuffer, 0, bufferedInput);
                bufferedInput = 0;
            }

            // Resampling is skipped when the rate needs no change or nothing new was produced.
            if (period == 1.0f || outputLength == outputLengthBefore) {
                return;
            }
            // Resample the new output; both rates are halved until their products fit in an int.
            int newRate;
            // For 44100 Hz and a factor of 1.5, newRate starts at 29400; two halvings give 7350
            // against 11025, the same ratio.
            for (newRate = (int) (sampleRate / period); newRate > 16384 || sampleRate > 16384; sampleRate /= 2) {
                newRate /= 2;
            }
            // The new frames move into tailBuffer and outputLength is rolled back, so the
            // resampled frames replace them.
            int newFrames = outputLength - outputLengthBefore;
            tailBuffer = ensureCapacity(tailBuffer, tailLength, newFrames);
            System.arraycopy(outputBuffer, outputLengthBefore * channel, tailBuffer, tailLength * channel, newFrames * channel);
            outputLength = outputLengthBefore;
            tailLength += newFrames;
            int frame = 0;
            while (frame < this.tailLength - 1) {
                int nextPhase;
                // Emits each output frame whose time cycles / newRate falls before input frame
                // phase + 1, that is, between tail frames frame and frame + 1.
                while (true) {
                    nextPhase = phase + 1;
                    if (nextPhase * newRate <= this.cycles * sampleRate) {
                        break;
                    }

                    outputBuffer = ensureCapacity(this.outputBuffer, this.outputLength, 1);
                    for (int c = 0; c < channel; c++) {
                        short[] output = this.outputBuffer;
                        int outputIndex = (this.outputLength * channel) + c;
                        short[] tail = tailBuffer;
                        short s = tail[(frame * channel) + c];
                        short s2 = tail[(frame * channel) + c + channel];
                        int cycleOffset = this.cycles * sampleRate;
                        int nextOffset = (phase + 1) * newRate;
                        // weight / width is the share of s. When cycles × sampleRate equals phase
                        // × newRate, weight equals width and the output is exactly s.
                        int weight = nextOffset - cycleOffset;
                        int width = nextOffset - (phase * newRate);
                        output[outputIndex] = (short) ((((width - weight) * s2) + (s * weight)) / width);
                    }
                    cycles++;
                    outputLength++;

                }

                phase = nextPhase;
                // After sampleRate input frames exactly newRate output frames have been made, so
                // both counters restart and their products stay within int range.
                if (nextPhase == sampleRate) {
                    phase = 0;
                    Assertions.checkState(this.cycles == newRate);
                    cycles = 0;
                }
                frame++;
            }
            if (frame == 0) {
                return;
            }

            // Consumed tail frames are shifted out, and the unconsumed last frame is kept for the
            // next call.
            System.arraycopy(tailBuffer, frame * this.channels, tailBuffer, 0, (tailLength - frame) * this.channels);
            tailLength -= frame;
        }



        /**
         * Works in frames. When lastPos + nearSize does not fit, it returns a larger copy of 1.5 ×
         * capacity + nearSize frames, for example 1356 × 3 / 2 + 200 = 2234, so callers must store
         * the result.
         */
        public final short[] ensureCapacity(short[] oldbuffer, int lastPos, int nearSize) {
            int newMaxSize = (oldbuffer.length / this.channels);
            if (lastPos + nearSize <= newMaxSize) {
                return oldbuffer;
            }
            return Arrays.copyOf(oldbuffer, ((newMaxSize * 3) / 2 + nearSize) * this.channels);
        }

        /**
         * Appends strLength frames from frame offset of oldbuffer to outputBuffer, growing the
         * buffer first.
         */
        public final void appendSamply(short[] oldbuffer, int offset, int strLength) {
            short[] newBuffer = this.outputBuffer = ensureCapacity(this.outputBuffer, this.outputLength, strLength);
            int channelCount = this.channels;
            System.arraycopy(oldbuffer, offset * channelCount, newBuffer, this.outputLength * channelCount, strLength * channelCount);
            this.outputLength += strLength;
        }

        /**
         * At step t the output is (down × (count - t) + up × t) / count, so the first frame equals
         * rampDown and later frames approach rampUp. A count of 0 writes nothing and never
         * divides.
         */
        public static void crossfade(int count, int channelCount, short[] output, int outputPos, short[] rampDown, int rampDownPos, short[] rampUp, int rampUpPos) {
            for (int c = 0; c < channelCount; c++) {
                int outIndex = (outputPos * channelCount) + c;
                int upIndex = (rampUpPos * channelCount) + c;
                int downIndex = (rampDownPos * channelCount) + c;
                for (int t = 0; t < count; t++) {
                    output[outIndex] = (short) ((((rampDown[downIndex] * (count - t)) + (rampUp[upIndex] * t)) / count));
                    outIndex += channelCount;
                    downIndex += channelCount;
                    upIndex += channelCount;
                }
            }
        }
    // Pitch period search range: sampleRate / MAX_PITCH to sampleRate / MIN_PITCH.
    private static final int MAX_PITCH = 400;
    private static final int MIN_PITCH = 65;
    // Above this rate the period search runs on a down-sampled envelope.
    private static final int MAX_AMDF_FREQUENCY = 4000;
}
