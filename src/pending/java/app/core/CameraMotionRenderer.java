/*
 * Renderer that turns camera-motion samples into timed float triples for a listener. render pulls
 * samples from the source up to 100,000 µs past the current position and skips those before
 * lastResetPositionUs. From each 16-byte sample it reads three little-endian floats after the
 * 4-byte header and passes them on with the sample time minus the stream offset. The listener
 * arrives through onResult message 8 and is flushed on reset and on position reset. The renderer
 * reports ready at all times and ends when its stream does.
 */
package app.core;

import androidx.media3.exoplayer.FormatHolder;

import androidx.media3.common.Format;

import java.nio.ByteBuffer;

public final class CameraMotionRenderer extends BaseRenderer {
    public TimedFloatSink cameraMotionListener;
    public final SampleBuffer buffer = new SampleBuffer(1);
    public final ParsableBytes scratch = new ParsableBytes();
    public long streamOffsetUs2;
    public long lastSampleTimeUs;

    public CameraMotionRenderer() {
        super(6);
    }

    @Override
    public final String getName() {
        return "CameraMotionRenderer";
    }

    @Override
    public final int supportsFormat(Format format) {
        if ("application/x-camera-motion".equals(format.sampleMimeType)) {
            // Only the application/x-camera-motion sample type gets a non-zero support flag.
            return UiHelper.combineFlags(4, 0, 0, 0);
        }
        return UiHelper.combineFlags(0, 0, 0, 0);
    }

    @Override
    public final boolean isEnded() {
        return isStreamEnded();
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void onResult(int i, Object obj) {
        // Other message numbers are ignored, and a null object clears the listener.
        if (i == 8) {
            cameraMotionListener = (TimedFloatSink) obj;
        }
    }

    @Override
    public final void reset() {
        TimedFloatSink timedFloatSink = cameraMotionListener;
        if (timedFloatSink != null) {
            timedFloatSink.flush();
        }
    }

    @Override
    public final void onPositionReset(long j, boolean z) {
        // Long.MIN_VALUE lets the read-ahead loop start again from the new position, even if later
        // samples were read before.
        lastSampleTimeUs = Long.MIN_VALUE;
        TimedFloatSink timedFloatSink = cameraMotionListener;
        if (timedFloatSink != null) {
            timedFloatSink.flush();
        }
    }

    @Override
    public final void onStreamChanged(Format[] formatArr, long j, long j2) {
        streamOffsetUs2 = j2;
    }

    @Override
    public final void render(long j, long j2) {
        float[] fArr;
        // Example: at position j = 2,000,000 µs, reading goes on until a sample at 2,100,000 µs or
        // later is taken, the stream ends or no sample is ready.
        while (!isStreamEnded() && lastSampleTimeUs < j + 100000L) {
            SampleBuffer sampleBuffer = buffer;
            sampleBuffer.clear();
            FormatHolder formatHolder = formatBuffer;
            formatHolder.clear();
            // Any result other than -4 ends this call, and reading resumes on the next render.
            if (readSource(formatHolder, sampleBuffer, 0) == -4) {
                if (sampleBuffer.isEndOfStream()) {
                    break;
                }
                long j3 = sampleBuffer.timeUs;
                // This is updated even for samples that are dropped below, so the loop bound still
                // advances.
                lastSampleTimeUs = j3;
                if (j3 >= this.lastResetPositionUs) {
                    if (cameraMotionListener != null) {
                        sampleBuffer.flipBuffers();
                        ByteBuffer byteBuffer = sampleBuffer.buffer;
                        int i = Util.SDK_INT;
                        // a motion sample holds exactly 16 bytes: 4 header bytes and three floats
                        if (byteBuffer.remaining() != 16) {
                            fArr = null;
                        } else {
                            byte[] array = byteBuffer.array();
                            int limit = byteBuffer.limit();
                            ParsableBytes parsableBytes = scratch;
                            parsableBytes.reset(limit, array);
                            // arrayOffset + 4 skips the header, so the first float starts right
                            // after it.
                            parsableBytes.setPosition(byteBuffer.arrayOffset() + 4);
                            fArr = new float[3];
                            for (int i2 = 0; i2 < 3; i2++) {
                                fArr[i2] = Float.intBitsToFloat(parsableBytes.readLittleEndianInt());
                            }
                        }
                        if (fArr != null) {
                            // Example: a sample at 5,300,000 µs with a stream offset of 1,000,000
                            // µs is delivered at 4,300,000.
                            cameraMotionListener.render(lastSampleTimeUs - streamOffsetUs2, fArr);
                        }
                    }
                }
            } else {
                return;
            }
        }
    }
}
