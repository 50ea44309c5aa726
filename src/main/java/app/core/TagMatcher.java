package app.core;

/**
 * Takes the values a producer hands out one by one, e.g. each batch of timed cues a subtitle
 * parser (SampleDecoder.decode) produces.
 */
public interface TagMatcher {
    void accept(Object value);
}
