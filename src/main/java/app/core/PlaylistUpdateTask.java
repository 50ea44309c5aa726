/*
 * Runnable with two jobs, chosen by the constructor. Mode 0 runs MediaHelper.probeCdnUrls with the
 * play-url JSON, the requested quality, the key and the map, then posts the resulting URL list to
 * the NativePlayerActivity's UI thread. Mode 1 applies one resolved stream to an OfflineCacheList.
 * It removes the empty-list text, finds or creates the row for the requested quality and fills
 * every row field from the StreamInfo. It then refreshes the row, sorts the list and updates
 * focus. The generic source, target and extra fields hold different types per mode and are cast
 * back in run.
 */
package app.core;

import android.view.ViewGroup;
import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class PlaylistUpdateTask implements Runnable {
    /**
     * Set to 0 by the CDN-probe constructor and 1 by the offline-cache constructor; run treats any
     * value other than 0 as mode 1.
     */
    public final int mode;
    public final int requestedQn;

    /**
     * Per mode, source is the JSONObject or the OfflineCacheList, target is the activity or the
     * DownloadEntry, and extra is the LinkedHashMap or the StreamInfo.
     */
    public final Object source;
    public final Object target;
    public final Object extra;
    public final String key;

    public final long timestamp;

    public PlaylistUpdateTask(JSONObject jSONObject, int requestedQn, String key, LinkedHashMap linkedHashMap, NativePlayerActivity nativePlayerActivity, long generation) {
        this.mode = 0;
        this.source = jSONObject;
        this.requestedQn = requestedQn;
        this.key = key;
        this.extra = linkedHashMap;
        this.target = nativePlayerActivity;
        this.timestamp = generation;
    }

    /**
     * In this mode, timestamp holds the row's byte count.
     */
    public PlaylistUpdateTask(OfflineCacheList offlineCacheList, StreamInfo streamInfo, int requestedQn, String key, long bytes, DownloadEntry downloadEntry) {
        this.mode = 1;
        this.source = offlineCacheList;
        this.extra = streamInfo;
        this.requestedQn = requestedQn;
        this.key = key;
        this.timestamp = bytes;
        this.target = downloadEntry;
    }

    @Override
    public final void run() {
        int i = this.mode;
        Object obj = this.target;
        Object obj2 = this.extra;
        Object obj3 = this.source;
        switch (i) {
            case 0:
                JSONObject jSONObject = (JSONObject) obj3;
                LinkedHashMap linkedHashMap = (LinkedHashMap) obj2;
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) obj;
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                // The probed URLs go back to the activity on the UI thread, together with the
                // stats generation this task was created with (held in timestamp).
                ArrayList urls = MediaHelper.probeCdnUrls(jSONObject, this.requestedQn, this.key, linkedHashMap, new PageListener(10), null);
                nativePlayerActivity.runOnUiThread(new PlayerTask7(nativePlayerActivity, this.timestamp, urls, 3));
                return;
            default:
                OfflineCacheList offlineCacheList = (OfflineCacheList) obj3;
                StreamInfo streamInfo = (StreamInfo) obj2;
                int qn = streamInfo.qn;
                DownloadEntry downloadEntry = (DownloadEntry) obj;
                // Does nothing when the list cannot show: the empty view stays and no row is
                // touched.
                if (!offlineCacheList.canShow()) {
                    return;
                }
                TextView textView = offlineCacheList.emptyView;
                if (textView != null) {
                    ViewGroup viewGroup = offlineCacheList.container;
                    if (viewGroup != null) {
                        viewGroup.removeView(textView);
                    }
                }
                // Cleared so the empty text is removed only once, when the first row arrives.
                offlineCacheList.emptyView = null;
                // The row's audio quality id (findItem and the entry's key take it).
                int codecId = streamInfo.audioQualityId;
                // Lookup order: the first row created for the same requested quality (each answer
                // its own row), then an exact qn and codec match, and only then a new row. This
                // keeps a placeholder row from being duplicated.
                RowState rowState = null;
                int requestedQn = this.requestedQn;
                String label = this.key;
                // rowState starts null, so this search always runs.
                if (rowState == null) {
                    Iterator it = offlineCacheList.items.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            rowState = null;
                            break;
                        }
                        Object next = it.next();
                        // Only rows not yet ready match, so a row filled by an earlier answer is
                        // passed over and the lookup falls through to findItem.
                        if (((RowState) next).requestedQn == requestedQn && !((RowState) next).ready) {
                            rowState = (RowState) next;
                            break;
                        }
                    }
                    if (rowState == null) {
                        rowState = offlineCacheList.findItem(qn, codecId);
                    }
                    if (rowState == null) {
                        // With no match, a new row is created from the key and the requested
                        // quality.
                        rowState = offlineCacheList.createItemView(label, requestedQn);
                    }
                }
                rowState.requestedQn = requestedQn;
                rowState.qn = qn;
                String formatted = BiliUtil.formatQualityLabel(streamInfo);
                // A blank formatted label falls back to the key passed to the constructor.
                if (StringUtils2.isBlank(formatted)) {
                    formatted = label;
                }
                UtilsKt.checkParameterIsNotNull("<set-?>", formatted);
                rowState.label = formatted;
                String codec = streamInfo.codec;
                UtilsKt.checkParameterIsNotNull("<set-?>", codec);
                rowState.codec = codec;
                rowState.audioQualityId = codecId;
                rowState.width = streamInfo.width;
                rowState.height = streamInfo.height;
                String frameRate = streamInfo.frameRate;
                UtilsKt.checkParameterIsNotNull("<set-?>", frameRate);
                rowState.frameRate = frameRate;
                rowState.videoBandwidth = streamInfo.videoBandwidth;
                // Stores the byte count held in timestamp. The row is then marked ready, with its
                // loading, VIP and error state cleared.
                rowState.bytes = timestamp;
                rowState.loadingSize = false;
                rowState.ready = true;
                rowState.vipRequired = false;
                rowState.errorText = "";
                rowState.entry = downloadEntry;
                offlineCacheList.refreshItemViews(rowState);
                // Sorting runs after the row is refreshed, and focus is updated last, once the
                // rows have their new order.
                offlineCacheList.sortItems();
                offlineCacheList.updateFocus();
        }
    }
}
