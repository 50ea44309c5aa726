/*
 * Holds audio flags, a format code and four sample rates, on top of AudioBase.
 */
package app.core;

public final class AudioSampleConfig extends AudioBase {
    public static final int[] sampleRates = {5512, 11025, 22050, 44100};
    public boolean enabled;
    public boolean released;
    public int format;

    public AudioSampleConfig(TrackSink trackSink) {
        super(trackSink);
    }
}
