/*
 * Keeps up to four video sources under short random keys and answers which item plays next from
 * them. cachePlayUrl stores a source and returns its key; request and findNext look that key up
 * and scan the source's current items for the first playable entry after the current bvid and cid.
 * If nothing is found, request also asks the source to load more and posts a TaskDispatcher to the
 * main looper after 5 seconds. Because the shared map keeps insertion order and request re-inserts
 * the key it uses, the oldest key or the one least recently requested is dropped first.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public abstract class PlayUrlCache {
    public static final LinkedHashMap cache = new LinkedHashMap();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Calls valueTransform directly with Category.fullMode when the key is null or unknown, with a
     * ReadyState when a playable item is already loaded, and with Category.defaultMode when there
     * is none and loadMore is null; otherwise the outcome is left to DeferredLoadAction and the
     * delayed TaskDispatcher, which share one Flag.
     */
    public static void request(String str, String str2, long j, ValueTransform valueTransform) {
        Category category = Category.fullMode;
        UtilsKt.checkParameterIsNotNull("currentBvid", str2);
        if (str == null) {
            valueTransform.invoke(category);
            return;
        }
        MediaSource2 mediaSource2 = (MediaSource2) cache.get(str);
        if (mediaSource2 == null) {
            valueTransform.invoke(category);
            return;
        }
        // Re-insert to mark the entry as most recently used
        cache.remove(str);
        cache.put(str, mediaSource2);
        VideoItem findPlayable = findPlayable((List) mediaSource2.currentItems.invoke(), str2, j);
        if (findPlayable != null) {
            valueTransform.invoke(new ReadyState(findPlayable));
            return;
        }
        ValueTransform valueTransform2 = mediaSource2.loadMore;
        if (valueTransform2 == null) {
            valueTransform.invoke(Category.defaultMode);
            return;
        }
        Flag flag = new Flag();
        TaskDispatcher taskDispatcher = new TaskDispatcher(flag, valueTransform, 0);
        // The dispatcher is posted before loadMore is invoked, and DeferredLoadAction gets the
        // same flag and dispatcher along with the source, bvid, cid and callback.
        mainHandler.postDelayed(taskDispatcher, 5000L);
        valueTransform2.invoke(new DeferredLoadAction(flag, taskDispatcher, mediaSource2, str2, j, valueTransform));
    }

    // Returns the first playable item after the current one, matched by bvid and, if given, by cid
    public static VideoItem findPlayable(List list, String str, long j) {
        if (list.isEmpty()) {
            return null;
        }
        // The first pass matches bvid and cid, where a cid of 0 matches any; if that fails, a
        // second pass matches bvid alone, and if bvid is not found either the scan starts at 0.
        // For [A, B live, C] with A current, the scan starts at 1, skips B and returns C.
        int index = -1;
        int i = 0;
        for (VideoItem videoItem : (List<VideoItem>) list) {
            if (UtilsKt.areEqual(videoItem.bvid, str) && (j == 0L || videoItem.cid == j)) {
                index = i;
                break;
            }
            i++;
        }
        if (index < 0) {
            i = 0;
            for (VideoItem videoItem : (List<VideoItem>) list) {
                if (UtilsKt.areEqual(videoItem.bvid, str)) {
                    index = i;
                    break;
                }
                i++;
            }
        }
        int start = index >= 0 ? index + 1 : 0;
        int size = list.size();
        for (int k = start; k < size; k++) {
            VideoItem videoItem = (VideoItem) list.get(k);
            if (isPlayable(videoItem)) {
                return videoItem;
            }
        }
        return null;
    }

    public static boolean isPlayable(VideoItem videoItem) {
        // Items flagged isLive, isPgc or isLocalFav, or with a blank bvid, are never chosen.
        return (videoItem.isLive || videoItem.isPgc || videoItem.isLocalFav || StringUtils2.isBlank(videoItem.bvid)) ? false : true;
    }

    public static VideoItem findNext(long j, String str, String str2) {
        UtilsKt.checkParameterIsNotNull("currentBvid", str2);
        if (str != null) {
            MediaSource2 mediaSource2 = (MediaSource2) cache.get(str);
            if (mediaSource2 != null) {
                return findPlayable((List) mediaSource2.currentItems.invoke(), str2, j);
            }
        }
        return null;
    }

    public static String cachePlayUrl(MediaSource2 mediaSource2) {
        // The key is the first 8 characters of a random UUID; a key that repeats one already
        // stored replaces that entry.
        String uuid = UUID.randomUUID().toString();
        UtilsKt.checkNotNullParam("toString(...)", uuid);
        uuid = uuid.substring(0, 8);
        UtilsKt.checkNotNullParam("substring(...)", uuid);
        cache.put(uuid, mediaSource2);
        // Keep at most four entries, dropping the oldest first
        while (cache.size() > 4) {
            Iterator it = cache.entrySet().iterator();
            if (it.hasNext()) {
                it.next();
                it.remove();
            }
        }
        return uuid;
    }

    public static void evict(String str) {
        if (str == null) {
            return;
        }
        cache.remove(str);
    }
}
