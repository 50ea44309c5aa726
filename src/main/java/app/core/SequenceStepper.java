package app.core;

/**
 * The step of a sequence of regex matches (IterableWrapper kind 1): the match that follows the
 * given one in the same input, or null when there is none.
 */
public final class SequenceStepper implements ValueTransform {
    public static final SequenceStepper INSTANCE = new SequenceStepper();

    @Override
    public final Object invoke(Object match) {
        return ((RegexMatch) match).next();
    }
}
