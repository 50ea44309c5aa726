/*
 * Background job that fetches one folder's series videos and hands the parsed list to the host's
 * main-thread handler. Each element of the response's "list" array becomes a video card. The
 * result is always posted with the caller's timestamp and page index, so the receiving runnable
 * can match it to its request. If the fetch returns null, the posted list is null rather than
 * empty.
 */
package app.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 加载列表数据，并把结果投递给宿主的 Handler。 */
public final class PostListLoader implements Runnable {
    public final int folderId;
    public final HomeTabView host;
    public final long timestamp;
    public final int pageIndex;

    public PostListLoader(int folderId, HomeTabView host, long timestamp, int pageIndex) {
        this.folderId = folderId;
        this.host = host;
        this.timestamp = timestamp;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void run() {
        try {
            ArrayList<VideoItem> result = null;
            // Blocking call, so this runnable must run off the main thread.
            JSONObject data = BilibiliApi.INSTANCE.getWeeklySeriesVideos(folderId);
            // A null response leaves result null, and that null is still posted.
            if (data != null) {
                JSONArray archives = data.optJSONArray("list");
                // Without a "list" array, an empty list is posted.
                if (archives == null) archives = new JSONArray();
                result = new ArrayList<>();
                int length = archives.length();
                for (int i = 0; i < length; i++) {
                    // A non-object entry makes getJSONObject throw, and the exception aborts the
                    // whole page through the rethrow below.
                    JSONObject vJson = archives.getJSONObject(i);
                    VideoItem card = Preconditions.parseVideoCard(vJson);

                    result.add(card);
                }
            }
            ArrayList<VideoItem> finalResult = result;
            // The post happens on every non-throwing path, so the host always receives either a
            // list or null for this timestamp and page.
            host.mainHandler.post(new CategoryLoadRunnable(timestamp, host, finalResult, pageIndex));
        } catch (Throwable thrown) {
            // Any failure, checked or not, propagates out of run unchanged. Nothing is posted in
            // that case.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows the original throwable, checked or not, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
