/*
 * Keyword search contract. The static pool is one Dispatch shared by every implementation.
 */
package app.core;

import java.util.List;

public interface SearchSource {
    Dispatch pool = new Dispatch(26);

    List search(String keyword, boolean allHitsAreAsciiDigits, boolean preferY) throws MediaCodecQueryException;
}
