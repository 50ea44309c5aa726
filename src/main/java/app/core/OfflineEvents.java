package app.core;

import android.util.Log;

import com.elvetix.bt.OfflineDownloadService;

import java.io.File;

/**
 * What happens when an offline download has its streams on disk: the video page's danmaku are
 * saved beside them as danmaku.xml, which the offline player reads and an upload to remote storage
 * takes along. A failure leaves the copy without danmaku.
 */
public final class OfflineEvents {

    private OfflineEvents() {
    }

    public static void onDownloaded(OfflineDownloadService service, DownloadEntry entry) {
        if (entry.cid <= 0) {
            return;
        }
        try {
            String xml = BilibiliApi.httpGet(10000, "https://api.bilibili.com/x/v1/dm/list.so?oid=" + entry.cid,
                    HttpHeaders.build(true, false));
            if (xml != null && xml.length() > 0) {
                CacheStore.writeText(new File(OfflineCache.entryDir(service, entry.id), "danmaku.xml"), xml);
            }
        } catch (Exception e) {
            Log.w("OfflineDanmaku", "danmaku save failed for " + entry.id, e);
        }
    }
}
