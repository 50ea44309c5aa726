package app.core;

/**
 * Fetches the uploader's card (name, face, fans, archive count, following) for the video detail
 * page, which merges it with the card the detail reply carried.
 */
public final class VideoFollowTask implements Action {
    public final long mid;

    public VideoFollowTask(long mid) {
        this.mid = mid;
    }

    @Override
    public Object invoke() {
        return BilibiliApi.getUserCardInfo(this.mid);
    }
}
