/*
 * Fills the offline-cache quality list for one video, with the kind field choosing between two
 * passes. Kind 0 merges the fetched video info into the shared OfflineCacheList fields and
 * requests the stream list. It then probes each quality not yet known, saves its size to a JSON
 * sizes file, and reports every result or error only by posting tasks to
 * OfflineCacheDialog.mainHandler. Every other kind adds a ready row for each stored download entry
 * not yet listed. Kind 0 posts a kind 1 task as soon as a cid is known, before any stream lookup.
 */
package app.core;

import android.app.Activity;

import com.elvetix.bt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;


public final class OfflineCacheTask implements Runnable {
    // 0 resolves the available qualities in the background, any other value lists the cached entries
    public final int kind;
    /**
     * Shared with every task this one posts; kind 0 writes its videoId, cid, updatedAt and
     * fallback fields, which those later tasks then read.
     */
    public final OfflineCacheList task;

    public OfflineCacheTask(OfflineCacheList task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.kind) {
                case 0: {
                    OfflineCacheList offlineCacheList = this.task;
                    // Activity used as the context for every OfflineCache lookup in this branch.
                    Activity context = offlineCacheList.activity;
                    VideoInfo videoInfo = offlineCacheList.listener;
                    // A VideoInfo already held in listener is reused, and only a null one is
                    // fetched; if the fetch also returns null, the list fields stay as they are.
                    if (videoInfo == null) {
                        BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                        videoInfo = bilibiliApi.getVideoInfo(offlineCacheList.fallbackDuration, offlineCacheList.videoId);
                    }
                    // Interactive videos stop here, with only an error message posted to the main
                    // handler.
                    if (videoInfo != null && videoInfo.isSteinGate) {
                        OfflineCacheDialog.mainHandler.post(new TaskRunnable4(R.string.offline_cache_interactive_unsupported, 11, offlineCacheList));
                        return;
                    }
                    if (videoInfo != null) {
                        long infoCid = videoInfo.cid;
                        // Each string merge below prefers the fetched value and keeps the existing
                        // one when the fetched string is blank.
                        offlineCacheList.videoId = StringUtils2.isBlank(videoInfo.bvid) ? offlineCacheList.videoId : videoInfo.bvid;
                        long currentCid = offlineCacheList.cid;
                        // A cid already set on the list wins; the fetched cid only fills an unset
                        // (zero or negative) value.
                        if (currentCid <= 0) {
                            currentCid = infoCid;
                        }
                        offlineCacheList.cid = currentCid;
                        offlineCacheList.fallbackTitle = StringUtils2.isBlank(videoInfo.title) ? offlineCacheList.fallbackTitle : videoInfo.title;
                        offlineCacheList.fallbackCover = StringUtils2.isBlank(videoInfo.pic) ? offlineCacheList.fallbackCover : videoInfo.pic;
                        offlineCacheList.fallbackOwnerName = StringUtils2.isBlank(videoInfo.ownerName) ? offlineCacheList.fallbackOwnerName : videoInfo.ownerName;
                        offlineCacheList.fallbackOwnerFace = StringUtils2.isBlank(videoInfo.ownerFace) ? offlineCacheList.fallbackOwnerFace : videoInfo.ownerFace;
                        // The numeric fields follow the same rule: a fetched value that is zero or
                        // negative leaves the stored one unchanged.
                        long size = videoInfo.ownerMid;
                        if (size <= 0) {
                            size = offlineCacheList.fallbackSize;
                        }
                        offlineCacheList.fallbackSize = size;
                        long aid = videoInfo.aid;
                        if (aid <= 0) {
                            aid = offlineCacheList.fallbackDuration;
                        }
                        offlineCacheList.fallbackDuration = aid;
                        int pageCount = videoInfo.duration;
                        if (pageCount <= 0) {
                            pageCount = offlineCacheList.fallbackPageCount;
                        }
                        offlineCacheList.fallbackPageCount = pageCount;
                        long updatedAt = videoInfo.redirectEpId;
                        // updatedAt is kept only when it is positive and the list's cid equals the
                        // fetched cid; e.g. a list preset to cid 5 with info cid 7 gets updatedAt
                        // 0, because the fetched value came with cid 7.
                        if (updatedAt <= 0 || offlineCacheList.cid != infoCid) {
                            updatedAt = 0;
                        }
                        offlineCacheList.updatedAt = updatedAt;
                    }
                    // With no cid from either source there is nothing to look up, so an error is
                    // posted and the task ends.
                    if (offlineCacheList.cid <= 0) {
                        OfflineCacheDialog.mainHandler.post(new TaskRunnable4(R.string.offline_cache_error_no_source, 11, offlineCacheList));
                        return;
                    }
                    // Lists the stored downloads through the kind 1 branch on the main handler
                    // before any stream lookup runs.
                    OfflineCacheDialog.mainHandler.post(new OfflineCacheTask(offlineCacheList, 1));
                    BilibiliApi bilibiliApi2 = BilibiliApi.INSTANCE;
                    String videoId = offlineCacheList.videoId;
                    long videoCid = offlineCacheList.cid;
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    // This first lookup uses the preferred_quality setting (default 80) and
                    // supplies the set of qualities; each quality is looked up again below.
                    final StreamInfo streamInfo = BilibiliApi.buildItem(AppPrefs.getIntPref("preferred_quality", 80), offlineCacheList.updatedAt, videoCid, videoId);
                    if (streamInfo == null) {
                        OfflineCacheDialog.mainHandler.post(new TaskRunnable4(R.string.offline_cache_error_playurl, 11, offlineCacheList));
                        return;
                    }
                    Iterable<VideoQuality> streams = streamInfo.streams;
                    // Capacity comes from the stream count (10 when the count is unknown) and is
                    // never below 16; the two maps below are sized the same way.
                    int labelCapacity = AppContextHolder.hashMapCapacity(CollectionUtils.sizeOrDefault(streams, 10));
                    if (labelCapacity < 16) {
                        labelCapacity = 16;
                    }
                    // A LinkedHashMap keeps stream order, and a repeated qn keeps its first
                    // position but takes its last label.
                    final LinkedHashMap labelsByQn = new LinkedHashMap(labelCapacity);
                    for (VideoQuality videoQuality : streams) {
                        labelsByQn.put(Integer.valueOf(videoQuality.qn), videoQuality.label);
                    }
                    int vipCapacity = AppContextHolder.hashMapCapacity(CollectionUtils.sizeOrDefault(streams, 10));
                    if (vipCapacity < 16) {
                        vipCapacity = 16;
                    }
                    LinkedHashMap vipByQn = new LinkedHashMap(vipCapacity);
                    for (VideoQuality videoQuality2 : streams) {
                        vipByQn.put(Integer.valueOf(videoQuality2.qn), Boolean.valueOf(videoQuality2.vipRequired));
                    }
                    // Qualities whose sizes are already in the sizes file; these are not probed
                    // again.
                    Iterable cachedQualities = OfflineCache.getQualities(context, offlineCacheList.videoId, offlineCacheList.cid);
                    int cachedCapacity = AppContextHolder.hashMapCapacity(CollectionUtils.sizeOrDefault(cachedQualities, 10));
                    if (cachedCapacity < 16) {
                        cachedCapacity = 16;
                    }
                    final LinkedHashMap cachedByQn = new LinkedHashMap(cachedCapacity);
                    Iterator it = cachedQualities.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        cachedByQn.put(Integer.valueOf(((CacheItemData) next).qn), next);
                    }
                    // Only entries with a positive byte count count as downloaded.
                    ArrayList entries = OfflineCache.findEntriesForBvid(context, offlineCacheList.videoId, offlineCacheList.cid);
                    ArrayList downloadedEntries = new ArrayList();
                    for (Object obj : entries) {
                        if (((DownloadEntry) obj).totalBytes > 0) {
                            downloadedEntries.add(obj);
                        }
                    }
                    ArrayList downloadedQns = new ArrayList(CollectionUtils.sizeOrDefault(downloadedEntries, 10));
                    Iterator it2 = downloadedEntries.iterator();
                    while (it2.hasNext()) {
                        downloadedQns.add(Integer.valueOf(((DownloadEntry) it2.next()).qn));
                    }
                    final Set downloadedQnSet = CollectionUtils.toSet(downloadedQns);
                    ArrayList streamQns = new ArrayList(CollectionUtils.sizeOrDefault(streams, 10));
                    for (VideoQuality videoQuality3 : streams) {
                        streamQns.add(Integer.valueOf(videoQuality3.qn));
                    }
                    // Duplicates are dropped and qns are sorted highest first, falling back to
                    // defaultQualities when there are no streams; e.g. streams 80, 64, 80, 116
                    // give 116, 80, 64.
                    final List sortedQns = CollectionUtils.sortedWith(CollectionUtils.distinct(streamQns.isEmpty() ? streamInfo.defaultQualities : streamQns), java.util.Collections.reverseOrder());
                    if (sortedQns.isEmpty()) {
                        OfflineCacheDialog.mainHandler.post(new TaskRunnable4(R.string.offline_cache_error_no_source, 11, offlineCacheList));
                        return;
                    }
                    // Hands the full sorted list, with its labels, cached sizes and VIP flags, to
                    // the main handler before any per-quality probe.
                    OfflineCacheDialog.mainHandler.post(new DispatchTask(offlineCacheList, sortedQns, labelsByQn, cachedByQn, vipByQn, 5));
                    Iterator qnIterator = sortedQns.iterator();
                    while (qnIterator.hasNext()) {
                        final int qn = ((Number) qnIterator.next()).intValue();
                        // Because the last clause rejects downloaded qualities, the net rule is to
                        // probe a qn only if it is not VIP-only and has neither a cached size nor
                        // a downloaded entry.
                        if ((!UtilsKt.areEqual(vipByQn.get(Integer.valueOf(qn)), Boolean.TRUE) || downloadedQnSet.contains(Integer.valueOf(qn)))
                                && cachedByQn.get(Integer.valueOf(qn)) == null && !downloadedQnSet.contains(Integer.valueOf(qn))) {
                            String label = (String) labelsByQn.get(Integer.valueOf(qn));
                            // A missing label becomes empty and is then replaced by one built from
                            // the P prefix and the qn.
                            if (label == null) {
                                label = "";
                            }
                            if (StringUtils2.isBlank(label)) {
                                label = StringUtils.pageLabel("P", qn);
                            }
                            BilibiliApi bilibiliApi3 = BilibiliApi.INSTANCE;
                            // A second lookup for this exact qn; the returned stream's own qn is
                            // kept apart from the requested qn and keys both the entry lookup and
                            // the stored size.
                            final StreamInfo qualityStream = BilibiliApi.buildItem(qn, offlineCacheList.updatedAt, offlineCacheList.cid, offlineCacheList.videoId);
                            if (qualityStream != null) {
                                int streamQn = qualityStream.qn;
                                String url = qualityStream.url;
                                // A stream counts as usable only if it is not marked unavailable
                                // and has a non-blank url; a DASH stream also needs an audio
                                // stream with a non-blank base URL, or control falls through to
                                // the failure post.
                                if (!qualityStream.unavailable && url != null && !StringUtils2.isBlank(url)
                                        && (!qualityStream.usesDash || !StringUtils2.isBlank(MediaUtils.getBaseUrl(MediaUtils.findAudioStream(qualityStream))))) {
                                    // Looks up a download by the full key (stream qn, audio
                                    // quality, cid, video id), then falls back to the first entry
                                    // for this video and cid that has the same qn.
                                    DownloadEntry entry = OfflineCache.findEntry(context, OfflineCache.buildQualityKey(streamQn, qualityStream.audioQualityId, offlineCacheList.cid, offlineCacheList.videoId));
                                    if (entry == null) {
                                        ArrayList bvidEntries = OfflineCache.findEntriesForBvid(context, offlineCacheList.videoId, offlineCacheList.cid);
                                        for (Object candidate : bvidEntries) {
                                            if (((DownloadEntry) candidate).qn == streamQn) {
                                                entry = (DownloadEntry) candidate;
                                                break;
                                            }
                                        }
                                    }
                                    // A known size counts only when it is positive; otherwise the
                                    // size is measured from the URLs.
                                    Long knownBytes = entry != null ? Long.valueOf(entry.totalBytes) : null;
                                    if (knownBytes == null || knownBytes.longValue() <= 0) {
                                        knownBytes = null;
                                    }
                                    long bytes;
                                    if (knownBytes != null) {
                                        bytes = knownBytes.longValue();
                                    } else {
                                        int pageCount = offlineCacheList.fallbackPageCount;
                                        long videoBytes = ViewUtils.fetchContentLength(url);
                                        // The size is the sum of the content lengths reported for
                                        // the video URL and the audio base URL.
                                        bytes = ViewUtils.fetchContentLength(MediaUtils.getBaseUrl(MediaUtils.findAudioStream(qualityStream))) + videoBytes;
                                        if (bytes <= 0) {
                                            // estimate from the bitrates when the URLs carry no size
                                            long bandwidth = qualityStream.videoBandwidth + qualityStream.audioBandwidth;
                                            if (bandwidth > 0 && pageCount > 0) {
                                                // The bandwidths are divided by 8 to turn bits into
                                                // bytes; e.g. 2,000,000 plus 128,000 with
                                                // fallbackPageCount 100 gives 2,128,000 × 100 / 8 =
                                                // 26,600,000. When either factor is zero, the size
                                                // becomes 0.
                                                bytes = (bandwidth * pageCount) / 8;
                                            } else {
                                                bytes = 0;
                                            }
                                        }
                                    }
                                    List cachedEntries = OfflineCache.cachedEntries;
                                    String bvid = offlineCacheList.videoId;
                                    long cid = offlineCacheList.cid;
                                    int dataQn = qualityStream.qn;
                                    String formattedLabel = BiliUtil.formatQualityLabel(qualityStream);
                                    String dataLabel = StringUtils2.isBlank(formattedLabel) ? label : formattedLabel;
                                    String codec = qualityStream.codec;
                                    int audioQualityId = qualityStream.audioQualityId;
                                    int width = qualityStream.width;
                                    int height = qualityStream.height;
                                    String frameRate = qualityStream.frameRate;
                                    int videoBandwidth = qualityStream.videoBandwidth;
                                    int audioBandwidth = qualityStream.audioBandwidth;
                                    long currentTimeMillis = System.currentTimeMillis();
                                    // The record takes the returned stream's qn and its formatted
                                    // label, uses the row label when that label is blank, and
                                    // stamps the current time.
                                    CacheItemData offlineCacheData = new CacheItemData(dataQn, dataLabel, codec, audioQualityId, bytes, width, height, frameRate, videoBandwidth, audioBandwidth, currentTimeMillis);
                                    // Without a video id and a positive cid there is no sizes
                                    // file, so nothing is saved, but the row update below is still
                                    // posted.
                                    if (!StringUtils2.isBlank(bvid) && cid > 0) {
                                        File qualitySizesFile = OfflineCache.qualitySizesFile(context, bvid, cid);
                                        ArrayList storedQualities = CollectionUtils.toMutableList(OfflineCache.getQualities(context, bvid, cid));
                                        Iterator storedIterator = storedQualities.iterator();
                                        // Finds the first stored record with the same qn and a
                                        // matching audio quality, where a new record with no audio
                                        // quality (zero or negative) matches any; index ends as -1
                                        // when nothing matches.
                                        int index = 0;
                                        while (true) {
                                            if (!storedIterator.hasNext()) {
                                                index = -1;
                                                break;
                                            }
                                            CacheItemData stored = (CacheItemData) storedIterator.next();
                                            if (stored.qn == offlineCacheData.qn) {
                                                int wantedAudioQualityId = offlineCacheData.audioQualityId;
                                                if (wantedAudioQualityId <= 0 || stored.audioQualityId == wantedAudioQualityId) {
                                                    break;
                                                }
                                            }
                                            index++;
                                        }
                                        // Replacing in place keeps one record per qn and audio
                                        // pair; a new pair is appended.
                                        if (index >= 0) {
                                            storedQualities.set(index, offlineCacheData);
                                        } else {
                                            storedQualities.add(offlineCacheData);
                                        }
                                        JSONObject json = new JSONObject();
                                        json.put("bvid", bvid);
                                        json.put("cid", cid);
                                        json.put("updated_at_ms", System.currentTimeMillis());
                                        JSONArray qualitiesArray = new JSONArray();
                                        // The whole file is rewritten each time, with its records
                                        // in SortComparator(16) order.
                                        for (CacheItemData item : (List<CacheItemData>) CollectionUtils.sortedWith(storedQualities, new SortComparator(16))) {
                                            JSONObject itemJson = new JSONObject();
                                            itemJson.put("qn", item.qn);
                                            itemJson.put("label", item.label);
                                            itemJson.put("codec", item.codec);
                                            itemJson.put("audio_quality_id", item.audioQualityId);
                                            itemJson.put("bytes", item.bytes);
                                            itemJson.put("width", item.width);
                                            itemJson.put("height", item.height);
                                            itemJson.put("frame_rate", item.frameRate);
                                            itemJson.put("video_bandwidth", item.videoBandwidth);
                                            itemJson.put("audio_bandwidth", item.audioBandwidth);
                                            itemJson.put("updated_at_ms", item.updatedAtMs);
                                            qualitiesArray.put(itemJson);
                                        }
                                        json.put("qualities", qualitiesArray);
                                        // write to a temporary file first and fall back to a direct write if the rename fails
                                        File tmpFile = new File(qualitySizesFile.getParentFile(), StringUtils.withSuffix(qualitySizesFile.getName(), ".tmp"));
                                        // Written as JSON with two-space indent; the same text is
                                        // rebuilt for the direct write.
                                        String text = json.toString(2);
                                        CacheStore.writeText(tmpFile, text);
                                        // If the rename fails, the target file is written directly
                                        // and the temporary copy is deleted.
                                        if (!tmpFile.renameTo(qualitySizesFile)) {
                                            String retryText = json.toString(2);
                                            CacheStore.writeText(qualitySizesFile, retryText);
                                            tmpFile.delete();
                                        }
                                    }
                                    // The continue skips the failure post below, so each probed qn
                                    // that completes posts exactly one task.
                                    OfflineCacheDialog.mainHandler.post(new PlaylistUpdateTask(offlineCacheList, qualityStream, qn, label, bytes, entry));
                                    continue;
                                }
                            }
                            // Reached when the lookup returned null or an unusable stream, so
                            // qualityStream may be null here.
                            OfflineCacheDialog.mainHandler.post(new TaskRunner2(offlineCacheList, qn, qualityStream, 9));
                        }
                    }
                    return;
                }
                default: {
                    OfflineCacheList offlineCacheList = this.task;
                    // canShow gates every UI change; when it is false, no row is added and
                    // loadItems is not called.
                    if (offlineCacheList.canShow()) {
                        List cachedEntries = OfflineCache.cachedEntries;
                        ArrayList entries = OfflineCache.findEntriesForBvid(offlineCacheList.activity, offlineCacheList.videoId, offlineCacheList.cid);
                        SortComparator baseOrder = new SortComparator(12);
                        KeyComparator keyOrder = new KeyComparator(5, baseOrder);
                        // Entries pass through nested comparators before rows are added, and the
                        // rows are sorted again after each addition.
                        for (DownloadEntry downloadEntry : (List<DownloadEntry>) CollectionUtils.sortedWith(entries, new KeyComparator(6, keyOrder))) {
                            int qn = downloadEntry.qn;
                            int audioQualityId = downloadEntry.audioQualityId;
                            // Skips a download whose qn and audio quality pair already has a row,
                            // so running this branch twice adds no duplicates.
                            if (offlineCacheList.findItem(qn, audioQualityId) == null) {
                                String label = downloadEntry.qualityLabel;
                                if (StringUtils2.isBlank(label)) {
                                    label = StringUtils.pageLabel("P", qn);
                                }
                                // The row is built ready, with the stored byte count and no
                                // pending size, so it needs no probe.
                                RowState itemView = offlineCacheList.createItemView(label, qn);
                                itemView.qn = qn;
                                itemView.codec = downloadEntry.codec;
                                itemView.audioQualityId = audioQualityId;
                                itemView.bytes = downloadEntry.totalBytes;
                                itemView.loadingSize = false;
                                itemView.ready = true;
                                itemView.entry = downloadEntry;
                                offlineCacheList.refreshItemViews(itemView);
                                offlineCacheList.sortItems();
                            }
                        }
                        // Runs once after all downloaded rows are added, even when none were.
                        offlineCacheList.loadItems();
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked JSON or IO errors included, leaves run unwrapped; nothing is
            // caught or reported here.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions (such as JSONException) without wrapping them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
