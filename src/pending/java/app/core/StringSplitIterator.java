/*
 * Lazily splits a character sequence into strings at each character the separator matcher accepts,
 * then trims each piece at both ends with a second matcher. Each hasNext call computes at most one
 * token and buffers it in nextToken; next hands it out and clears it. Empty pieces come back as
 * empty strings: between adjacent separators, after a trailing separator, or as the single token
 * of empty input. When limit has counted down to 1, that token runs to the end of the input and
 * ignores later separators.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class StringSplitIterator implements Iterator {

    /**
     * Token computed by hasNext and not yet returned by next.
     */
    public String nextToken;
    public final CharSequence input;
    /**
     * Tokens still allowed before the rest of the input becomes one final token; each token cut at
     * a separator decrements it.
     */
    public int limit;
    public final CharPredicate trimMatcher;
    public final CompatHelper strategy;

    /**
     * Values set here: 2 before the first token and after each next, 4 while a token is being
     * computed, 1 when a token is buffered, and 3 once the input is used up.
     */
    public int state;
    /**
     * Index where the next separator search starts, or -1 once the last token has been cut.
     */
    public int searchIndex;

    /**
     * Starts in state 2 with the search at index 0. The trim matcher and the limit are taken from
     * the splitter's data and position.
     */
    public StringSplitIterator(CompatHelper splittingIterator, ResponseHolder splitter, CharSequence toSplit) {
        this.strategy = splittingIterator;
        this.state = 2;
        this.searchIndex = 0;
        this.trimMatcher = (CharPredicate) splitter.data;
        this.limit = splitter.position;
        this.input = toSplit;
    }

    @Override
    public final boolean hasNext() {
        int currentState = state;
        // State 4 on entry means an earlier computation threw partway, so the iterator refuses to
        // continue.
        if (currentState == 4) {
            throw new IllegalStateException();
        }
        // Helpers.classifyState decides from the state whether to answer true, answer false, or
        // compute the next token.
        switch (Helpers.classifyState(currentState)) {
            case 0:
                return true;
            case 2:
                return false;
            default:
                state = 4;
                // Start of the current token, which is where the previous search stopped.
                int transitionTo = searchIndex;
                String nextToken;
                while (true) {
                    if (searchIndex == -1) {
                        state = 3;
                        nextToken = null;
                        break;
                    } else {
                        CharIsMatcher separator = (CharIsMatcher) strategy.delegate;
                        CharSequence text = input;
                        int length = text.length();
                        // Throws if the saved search index lies beyond the end of the input.
                        CommonUtils.checkPositionIndex(searchIndex, length);
                        int c = searchIndex;
                        while (true) {
                            if (c >= length) {
                                c = -1;
                                break;
                            }
                            if (separator.matches(text.charAt(c))) {
                                break;
                            }
                            c++;
                        }
                        // No separator is left, so the token runs to the end and the search is
                        // marked finished.
                        if (c == -1) {
                            c = text.length();
                            searchIndex = -1;
                        } else {
                            searchIndex = c + 1;
                        }
                        int nextIndex = searchIndex;
                        if (nextIndex == transitionTo) {
                            // Empty token: skip past it and search again.
                            searchIndex = nextIndex + 1;
                            if (searchIndex > text.length()) {
                                searchIndex = -1;
                            }
                        } else {
                            while (true) {
                                CharPredicate trimmer = trimMatcher;
                                // Trims matching characters from the front of the token, never
                                // past its end c.
                                if (transitionTo >= c || !trimmer.matches(text.charAt(transitionTo))) {
                                    break;
                                }
                                transitionTo++;
                            }
                            // Trims from the back down to the new start, so a token made only of
                            // trim characters becomes empty.
                            while (c > transitionTo && trimMatcher.matches(text.charAt(c - 1))) {
                                c--;
                            }
                            // The last permitted token takes the whole remainder. For example,
                            // with limit 2, ',' as separator and whitespace trimming, " a , b ,c"
                            // gives "a" and then "b ,c". Only the remainder's end is trimmed
                            // again, because its start is already trimmed.
                            if (limit == 1) {
                                c = text.length();
                                searchIndex = -1;
                                while (c > transitionTo && trimMatcher.matches(text.charAt(c - 1))) {
                                    c--;
                                }
                            } else {
                                limit--;
                            }
                            nextToken = text.subSequence(transitionTo, c).toString();
                            break;
                        }
                    }
                }
                this.nextToken = nextToken;
                // State 3 was set only when the search was already finished, so that case reports
                // no further tokens.
                if (state != 3) {
                    state = 1;
                    return true;
                } else {
                    return false;
                }
        }
    }

    @Override
    public final Object next() {
        // hasNext computes a token only if none is buffered, so calling hasNext repeatedly before
        // next never skips a token.
        if (hasNext()) {
            // Returning to state 2 makes the following hasNext compute a fresh token.
            state = 2;
            String store = nextToken;
            nextToken = null;
            return store;
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
