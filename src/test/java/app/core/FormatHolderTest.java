package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The keyframe track DanmakuView builds for an animated danmaku's scale, alpha and rotation. */
public final class FormatHolderTest {

    @Test
    public void stepsLinearlyBetweenKeyframesAndHoldsTheEnds() {
        // Initial 1, frames (500 ms, 0.5) and (300 ms, unchanged), as DanmakuView.buildTrack makes them.
        FormatHolder track = new FormatHolder(new long[]{0L, 500L, 800L}, new float[]{1f, 0.5f, 0.5f}, 21);
        assertEquals(1f, track.valueAt(-10L), 0f);
        assertEquals(0.75f, track.valueAt(250L), 1e-6f);
        assertEquals(0.5f, track.valueAt(500L), 0f);
        assertEquals(0.5f, track.valueAt(650L), 0f);
        assertEquals(0.5f, track.valueAt(5000L), 0f);
    }
}
