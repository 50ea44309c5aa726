/*
 * Callback that receives a media source together with its Timeline.
 */
package app.core;

import androidx.media3.common.Timeline;

public interface ResultCallback4 {
    void onResult(BaseMediaSource2 source, Timeline timeline);
}
