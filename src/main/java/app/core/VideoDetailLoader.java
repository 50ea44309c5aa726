/*
 * Defers a lookup: when invoked, it loads the detail for the video id fixed at construction
 * through the API singleton and returns the result.
 */
package app.core;

import com.elvetix.bt.VideoDetailActivity;

public final class VideoDetailLoader implements Action {
    public final long videoId;

    public VideoDetailLoader(long videoId) {
        this.videoId = videoId;
    }

    @Override
    public Object invoke() {
        int position = VideoDetailActivity.DEFAULT_POSITION;
        return BilibiliApi.INSTANCE.loadVideoDetail(this.videoId);
    }

}
