package app.core;

/**
 * A generated sequence (as IteratorWrapper's second kind iterates it): the first value from
 * initialValue, each next one from nextValue applied to the one before, until a value is null
 * (e.g. the matches of a regex, each found after the previous one).
 */
public final class RangeSource {
    public final ItemSource initialValue;
    public final ValueTransform nextValue;

    public RangeSource(ItemSource initialValue, ValueTransform nextValue) {
        this.initialValue = initialValue;
        this.nextValue = nextValue;
    }
}
