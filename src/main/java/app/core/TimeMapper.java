/*
 * SeekMap that also converts time values and reports a position and a mode.
 */
package app.core;

import androidx.media3.extractor.SeekPoint;

import androidx.media3.extractor.SeekMap;

public interface TimeMapper extends SeekMap {
    long convert(long time);

    long getPosition();

    int getMode();
}
