package app.core;

/**
 * Tells the site that an uploader's new posts were seen (kind 0, on its own thread): reading the
 * uploader's page of the followed feed (x/polymer/web-dynamic/v1/feed/all?host_mid=) clears its
 * "new posts" mark. The answer is not needed; failures are ignored.
 */
public final class ClearUpBadgeTask implements Runnable {
    public final int kind;
    public final long uid;

    public ClearUpBadgeTask(int kind, long uid) {
        this.kind = kind;
        this.uid = uid;
    }

    @Override
    public final void run() {
        try {
            BilibiliApi.getData(BilibiliApi.API + "x/polymer/web-dynamic/v1/feed/all?type=all&host_mid=" + this.uid, true);
        } catch (Exception e) {
        }
    }
}
