/*
 * Immutable set of three booleans copied from a CapabilitiesBuilder, with DEFAULT built from a
 * fresh builder.
 */
package app.core;

public final class FlagSet {
    public static final FlagSet DEFAULT = new CapabilitiesBuilder().build();
    public final boolean optionOne;
    public final boolean optionTwo;
    public final boolean optionThree;

    public FlagSet(CapabilitiesBuilder capabilitiesBuilder) {
        this.optionOne = capabilitiesBuilder.formatSupported;
        this.optionTwo = capabilitiesBuilder.gaplessSupported;
        this.optionThree = capabilitiesBuilder.speedChangeSupported;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || FlagSet.class != obj.getClass()) {
            return false;
        }
        FlagSet flagSet = (FlagSet) obj;
        return this.optionOne == flagSet.optionOne && this.optionTwo == flagSet.optionTwo && this.optionThree == flagSet.optionThree;
    }

    @Override
    public final int hashCode() {
        // Each flag takes its own bit, so the eight combinations hash to 0 through 7; for example,
        // true, false, true gives 4 + 0 + 1 = 5.
        return ((this.optionOne ? 1 : 0) << 2) + ((this.optionTwo ? 1 : 0) << 1) + (this.optionThree ? 1 : 0);
    }
}
