package app.core;

import androidx.media3.common.TrackGroup;
import androidx.media3.extractor.metadata.id3.Id3Decoder;
import androidx.media3.extractor.text.CuesWithTiming;

/**
 * Implements three unrelated interfaces; kind picks which behaviour apply() uses.
 */
public final class Mapper implements Mapper2, Id3Decoder.FramePredicate, TagMatcher {
    public final int kind;

    public Mapper(int kind) {
        this.kind = kind;
    }

    /**
     * Throws NullPointerException when the pair's second value is null.
     */
    @Override
    public void accept(Object obj) {
        ((ResultPair) obj).second.getClass();
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return ((CuesWithTiming) obj).startTimeUs;
            case 1:
                // The period's track types: media3's TrackGroupArray.getTrackTypes() maps each group
                // as the default branch does (Mapper(5)).
                return ((TrackSourceBase) obj).getTrackGroups().getTrackTypes();
            case 2:
            default:
                return ((TrackGroup) obj).type;
            case 3:
                // A pass-through: the cast's type is a leftover name nothing in the program holds.
                return obj;
        }
    }

    @Override
    public boolean evaluate(int mode, int ch0, int ch1, int ch2, int ch3) {
        // In mode 2 the fourth character is not checked.
        return (ch0 == 67 && ch1 == 79 && ch2 == 77 && (ch3 == 77 || mode == 2)) || (ch0 == 77 && ch1 == 76 && ch2 == 76 && (ch3 == 84 || mode == 2));
    }
}
