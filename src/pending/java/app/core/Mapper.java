package app.core;

import app.core.ab;
import app.core.nP;
import app.core.qP;

/**
 * Implements three unrelated interfaces; kind picks which behaviour apply() uses.
 */
public final class Mapper implements Mapper2, Matcher2, TagMatcher {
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
                return ((ab) obj).value;
            case 1:
                // Mapper(5) has no case of its own, so each group goes through the default branch.
                return ImmutableList.copyOf(CommonUtils.wrapList(((TrackSourceBase) obj).getTrackGroups().groups, new Mapper(5)));
            case 2:
            default:
                return ((qP) obj).value;
            case 3:
                return (nP) obj;
        }
    }

    @Override
    public boolean matchesTag(int mode, int ch0, int ch1, int ch2, int ch3) {
        // In mode 2 the fourth character is not checked.
        return (ch0 == 67 && ch1 == 79 && ch2 == 77 && (ch3 == 77 || mode == 2)) || (ch0 == 77 && ch1 == 76 && ch2 == 76 && (ch3 == 84 || mode == 2));
    }
}
