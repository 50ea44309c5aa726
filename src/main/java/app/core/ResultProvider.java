/*
 * An interface pairing an untyped value with a Timeline returned by getMeta.
 */
package app.core;

import androidx.media3.common.Timeline;

public interface ResultProvider {
    Object getValue();

    Timeline getMeta();
}
