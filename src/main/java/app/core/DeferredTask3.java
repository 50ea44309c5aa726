/*
 * Runs one of four deferred jobs chosen by mode, using four untyped slots whose meaning depends on
 * the mode. Mode 0 applies a video's season lookup result to a HistoryView's maps and preferences,
 * then reschedules its pending runnable. Mode 1 saves a bitmap to a file, recycles it and reports
 * the outcome on the main thread. Mode 2 forwards a downstream format change to a listener. Any
 * other mode finds the first sidebar rect visible in a scroll view and stores it on the activity
 * before relayout. Slots holding the wrong types make run throw ClassCastException.
 */
package app.core;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.elvetix.bt.NativeMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public final class DeferredTask3 implements Runnable {
    /**
     * Selects the branch in run; first to fourth are cast there to the types that branch expects.
     */
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Builds a mode-1 save job; the key goes into second and the file into third, matching the
     * casts in run.
     */
    public DeferredTask3(Bitmap bitmap, File file, CoverImageCallback callback, String key) {
        this.mode = 1;
        this.first = bitmap;
        this.third = file;
        this.fourth = callback;
        this.second = key;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object third = this.third;
        Object second = this.second;
        Object fourth = this.fourth;
        Object first = this.first;
        switch (mode) {
            case 0: {
                HistoryView historyView = (HistoryView) first;
                String bvid = (String) second;
                UgcSeason ugcSeason = (UgcSeason) third;
                VideoInfo videoInfo = (VideoInfo) fourth;
                // The bvid stops being pending whatever the outcome, before the success or failure
                // bookkeeping runs.
                HashSet pending = historyView.pendingSeasonLookups;
                HashMap seasonIds = historyView.seasonIdByBvid;
                pending.remove(bvid);
                // A missing season or a non-positive id is split by videoInfo: with it, the video
                // is known to have no season, so 0 is cached and persisted; without it the lookup
                // counts as failed and only failedSeasonLookups records the bvid.
                if (ugcSeason == null || ugcSeason.seasonId <= 0) {
                    if (videoInfo != null) {
                        seasonIds.put(bvid, 0L);
                        AppPrefs appPrefs = AppPrefs.INSTANCE;
                        AppPrefs.saveVideoSeason(0L, bvid);
                    } else {
                        historyView.failedSeasonLookups.add(bvid);
                    }
                } else {
                    String title = ugcSeason.title;
                    long seasonId = ugcSeason.seasonId;
                    // Flattens the episodes of every section, takes their bvids, drops empty ones
                    // and dedupes: sections [A, B] and [B, ""] give members {A, B}.
                    ArrayList episodes = new ArrayList();
                    Iterator it = ugcSeason.sections.iterator();
                    while (it.hasNext()) {
                        CollectionUtilsKt.addAllTo(((UgcSection) it.next()).episodes, episodes);
                    }
                    ArrayList bvids = new ArrayList(CollectionUtils.sizeOrDefault(episodes, 10));
                    Iterator it2 = episodes.iterator();
                    while (it2.hasNext()) {
                        bvids.add(((Credit) it2.next()).bvid);
                    }
                    ArrayList nonEmpty = new ArrayList();
                    Iterator it3 = bvids.iterator();
                    while (it3.hasNext()) {
                        Object next = it3.next();
                        if (((String) next).length() > 0) {
                            nonEmpty.add(next);
                        }
                    }
                    Set members = CollectionUtils.toSet(nonEmpty);
                    historyView.seasonMetaById.put(seasonId, new SeasonMeta(title, members));
                    AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                    // Title and JSON member list go under keys suffixed with the season id and are
                    // written with apply(), so the disk write is asynchronous; each step is
                    // skipped if prefs or an editor is null.
                    if (seasonId > 0) {
                        SharedPreferences sharedPreferences = AppPrefs.prefs;
                        if (sharedPreferences != null) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            if (editor != null) {
                                SharedPreferences.Editor withTitle = editor.putString("season_meta_title_" + seasonId, title);
                                if (withTitle != null) {
                                    SharedPreferences.Editor withMembers = withTitle.putString(StringUtils.withPrefix(seasonId, "season_meta_members_"), new JSONArray(CollectionUtils.toList(members)).toString());
                                    if (withMembers != null) {
                                        withMembers.apply();
                                    }
                                }
                            }
                        }
                    }
                    // The looked-up bvid is mapped to the season even when it is not among the
                    // members.
                    seasonIds.put(bvid, Long.valueOf(seasonId));
                    AppPrefs appPrefs3 = AppPrefs.INSTANCE;
                    AppPrefs.saveVideoSeason(seasonId, bvid);
                    // large seasons are only cached in memory, not persisted member by member
                    boolean persistEach = false;
                    // With 60 members each one is persisted; with 61 only seasonIds is updated for
                    // them.
                    if (members.size() <= 60) {
                        persistEach = true;
                    }
                    Iterator it4 = members.iterator();
                    while (it4.hasNext()) {
                        String memberBvid = (String) it4.next();
                        Long known = (Long) seasonIds.get(memberBvid);
                        // Only members missing from the map or mapped to another season are
                        // written, so repeating the same result causes no extra preference writes.
                        if (known == null || known.longValue() != seasonId) {
                            seasonIds.put(memberBvid, Long.valueOf(seasonId));
                            if (persistEach) {
                                AppPrefs appPrefs4 = AppPrefs.INSTANCE;
                                AppPrefs.saveVideoSeason(seasonId, memberBvid);
                            }
                        }
                    }
                }
                Handler handler = historyView.uiHandler;
                Runnable scrollToStartRunnable = historyView.pendingRunnable;
                // Removing before reposting debounces: lookups that finish within 120 ms of each
                // other lead to one run of the shared runnable, 120 ms after the last.
                handler.removeCallbacks(scrollToStartRunnable);
                handler.postDelayed(scrollToStartRunnable, 120L);
                break;
            }
            case 1: {
                Bitmap bitmap = (Bitmap) first;
                File file = (File) third;
                CoverImageCallback callback = (CoverImageCallback) fourth;
                String key = (String) second;
                // saved stays false if saveBitmap throws; the Throwable is logged, not rethrown,
                // so the callback still gets a result.
                boolean saved = false;
                try {
                    saved = Assertions.saveBitmap(bitmap, file);
                } catch (Throwable e) {
                    Log.w("LocalFavThumb", "saveJpeg failed", e);
                } finally {
                    // The finally block recycles the bitmap on success and failure alike, so this
                    // task owns it and callers must not draw it afterwards; the isRecycled check
                    // avoids a second recycle.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                LoaderTask loaderTask = new LoaderTask(callback, saved, key);
                // The callback runs on the main looper, through a LoaderTask carrying the
                // callback, saved flag and key, wrapped in an ActionRunnable3 of mode 2.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new ActionRunnable3(loaderTask, 2));
                break;
            }
            case 2: {
                // Passes the listener the dispatcher's windowIndex together with the entry and
                // load data from third and fourth.
                MediaSourceEventDispatcher mediaSourceEventDispatcher = (MediaSourceEventDispatcher) first;
                ((LoadEventListener) second).onDownstreamFormatChanged(mediaSourceEventDispatcher.windowIndex, (ItemEntry) third, (MediaLoadData) fourth);
                break;
            }
            default: {
                FrameLayout frameLayout = (FrameLayout) first;
                ScrollView scrollView = (ScrollView) second;
                NativeMainActivity nativeMainActivity = (NativeMainActivity) third;
                List rects = (List) fourth;
                Set preloadTabs = NativeMainActivity.preloadTabIndices;
                int[] frameLocation = new int[2];
                int[] scrollLocation = new int[2];
                frameLayout.getLocationInWindow(frameLocation);
                scrollView.getLocationInWindow(scrollLocation);
                // first rect that is horizontally visible inside the scroll view
                Object visible = null;
                Iterator rectIterator = rects.iterator();
                while (rectIterator.hasNext()) {
                    Object next = rectIterator.next();
                    Rect rect = (Rect) next;
                    int left = rect.left;
                    int offsetX = frameLocation[0];
                    // Overlap test on x only, first match wins: with frame x 0, scroll x 100 and
                    // width 300, a rect from 350 to 420 counts (350 < 400, 420 > 100), but one
                    // starting at 400 does not.
                    if (left + offsetX < scrollLocation[0] + scrollView.getWidth() && rect.right + offsetX > scrollLocation[0]) {
                        visible = next;
                        break;
                    }
                }
                Rect visibleRect = (Rect) visible;
                // The chosen rect is shifted by the frame's window offset into window coordinates;
                // with none visible sidebarBounds becomes null, and layoutSidebarItems runs in
                // both cases.
                nativeMainActivity.sidebarBounds = visibleRect != null ? new Rect(visibleRect.left + frameLocation[0], visibleRect.top + frameLocation[1], visibleRect.right + frameLocation[0], visibleRect.bottom + frameLocation[1]) : null;
                nativeMainActivity.layoutSidebarItems();
                break;
            }
        }
    }

    public DeferredTask3(Object first, Object second, Object third, Object fourth, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
