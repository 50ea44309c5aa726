/*
 * Runnable in two forms for filling a tab's recommendations. The fetch form runs on a worker
 * thread, fetches and filters a page, and posts the delivery form to the host's main handler. The
 * delivery form runs there and appends the new videos to the tab's cache. It then saves the list
 * and asks fillRecommend for the next round. Generation numbers let deliveries that finish after a
 * reload be set aside instead of appended.
 */
package app.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RecommendFillTask implements Runnable {
    public final HomeTabView host;
    public final long generation;
    public final int tabIndex;
    public final List fetched;
    public final int minCount;
    public final int round;
    /** True for the fetch form: run() fetches the round on its thread and posts the delivery form. */
    public final boolean fetch;
    public final boolean personalized;
    public final int loadedCount;

    /**
     * The fetch form (HomeTabView.fillRecommend, on a worker thread): fetches target - loaded
     * more recommendations, skipping the aids the tab has shown, without blocked videos.
     */
    public RecommendFillTask(HomeTabView homeTabView, int index, boolean personalized, int target, int loaded, long generation, int rounds) {
        this.host = homeTabView;
        this.generation = generation;
        this.tabIndex = index;
        this.fetched = null;
        this.minCount = target;
        this.round = rounds;
        this.fetch = true;
        this.personalized = personalized;
        this.loadedCount = loaded;
    }

    /**
     * Delivery form, built by the fetch form. fetched is null when fetchPage returned null.
     */
    public RecommendFillTask(HomeTabView homeTabView, long j, int i, List list, int i2, int i3) {
        this.fetch = false;
        this.personalized = false;
        this.loadedCount = 0;
        this.host = homeTabView;
        this.generation = j;
        this.tabIndex = i;
        this.fetched = list;
        this.minCount = i2;
        this.round = i3;
    }

    @Override
    public final void run() {
        HomeTabView host = this.host;
        if (fetch) {
            List<VideoItem> page = host.fetchPage(tabIndex, minCount - loadedCount, generation, false,
                    new HashSet<>(host.seenAids(tabIndex)), null);
            List<VideoItem> list = page == null ? null : host.filterBlockedVideos(page);
            host.mainHandler.post(new RecommendFillTask(host, generation, tabIndex, list, minCount, round));
            return;
        }
        long j = this.generation;
        int i = this.tabIndex;
        List list = this.fetched;
        int i2 = this.minCount;
        int i3 = this.round;
        // Counted down on every delivery, including stale and stalled ones, so each posted fetch
        // is matched once.
        host.pendingLoads--;
        // A delivery whose generation no longer equals loadGeneration, or whose tab has no cache,
        // is not appended. Non-empty results are kept in refreshTokens for that tab instead.
        if (j != host.loadGeneration || host.videoCache.get(i) == null) {
            List list2 = list;
            if (list2 == null || list2.isEmpty()) {
                return;
            }
            Map<Integer, List<VideoItem>> map = host.refreshTokens;
            Integer valueOf = Integer.valueOf(i);
            List<VideoItem> list3 = map.get(valueOf);
            if (list3 == null) {
                list3 = new ArrayList<>();
                host.refreshTokens.put(valueOf, list3);
            }
            List<VideoItem> list4 = list3;
            list4.addAll(list);
            // Oldest entries are dropped from the front until at most minCount remain. For
            // example, 5 held plus 4 new with minCount 6 keeps the last 6.
            while (list4.size() > i2) {
                list4.remove(0);
            }
            return;
        }
        List cache = (List) MapUtils.getOrFail(host.videoCache, i);
        ArrayList arrayList = new ArrayList();
        for (Object obj : cache) {
            long j2 = ((VideoItem) obj).aid;
            // An aid of 0 counts as no aid and stays out of the set.
            Long aid = j2 == 0 ? null : Long.valueOf(j2);
            if (aid != null) {
                arrayList.add(aid);
            }
        }
        HashSet aids = CollectionUtils.toHashSet(arrayList);
        ArrayList arrayList2 = new ArrayList();
        for (Object obj2 : cache) {
            String str = ((VideoItem) obj2).bvid;
            // Empty bvids stay out of the bvid set too.
            if (!(str.length() > 0)) {
                str = null;
            }
            if (str != null) {
                arrayList2.add(str);
            }
        }
        HashSet bvids = CollectionUtils.toHashSet(arrayList2);
        List arrayList3 = null;
        if (list != null) {
            arrayList3 = new ArrayList();
            for (Object obj3 : list) {
                VideoItem videoItem = (VideoItem) obj3;
                long j3 = videoItem.aid;
                // Items with an aid are deduped by aid only, and items without one by bvid. An
                // item with neither is always kept. The sets grow as items are added, so
                // duplicates inside the batch are dropped too.
                if (j3 != 0) {
                    if (aids.add(Long.valueOf(j3))) {
                        arrayList3.add(obj3);
                    }
                } else if (videoItem.bvid.length() <= 0 || bvids.add(videoItem.bvid)) {
                    arrayList3.add(obj3);
                }
            }
        }
        if (arrayList3 == null) {
            arrayList3 = EmptyList.INSTANCE;
        }
        List<VideoItem> list5 = arrayList3;
        // When nothing new arrives, the chain stops here: it logs and returns without calling
        // fillRecommend.
        if (list5.isEmpty()) {
            int size = list == null ? 0 : list.size();
            Log.w("HomeTabView", StringUtils.concatToBuilder("recommend fill stalled at ", cache.size(), "/", i2, " (round ").append(i3).append(" fetched ").append(size).append(", none new)").toString());
            return;
        }
        cache.addAll(list5);
        host.recordShown(i, list5);
        // Only the tab on screen updates its adapter. Other tabs just grow their cache and saved
        // list.
        if (i == host.currentIndex) {
            host.videoAdapter.appendItems(list5);
            host.updateRollbackButton();
        }
        String lowerCase = host.tabs.get(i).name().toLowerCase(Locale.ROOT);
        UtilsKt.checkNotNullExpressionValue("toLowerCase(...)", lowerCase);
        HomeTabView.saveVideoList(lowerCase, cache);
        // Next round starts from the grown cache size and carries the same generation, so a later
        // reload makes the rest of this chain stale.
        host.fillRecommend(i, cache.size(), i3 + 1, j);
    }
}
