/*
 * Runnable that carries out one of several jobs chosen by kind: finishing a history batch removal,
 * saving a sprite tile as a thumbnail, loading a page in a new WebView under a timeout, updating
 * video folders, saving a player screenshot with a thumbnail, fetching subtitle lines, and
 * applying fetched subtitle lines. The constructors pack arguments into the untyped slots first to
 * fifth plus position, and each run branch casts them back, so a slot's type depends on the kind.
 * Results are posted to a Handler instead of being applied here. The subtitle fetch (kind 5) posts
 * a new instance of this class, and that instance applies the lines on the view's main handler.
 */
package app.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundTask4 implements Runnable {
    /**
     * Selects the branch in run: 0 to 5 have their own cases, and every other value, including 6,
     * runs the subtitle apply step.
     */
    public final int kind;
    /**
     * Long argument whose meaning depends on kind: the account id compared in kind 0, the time
     * passed to loadTile in kind 1, the timeout delay in milliseconds in kind 2, the first
     * argument to updateVideoFolders in kind 3, the playback time in milliseconds in kind 4, and
     * the batch version in kinds 5 and 6.
     */
    public final long position;
    /**
     * Untyped argument slots that each constructor fills in its own order, and run must cast them
     * in that same order; for example, the kind 6 constructor puts the list in third and the view
     * in fifth.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fifth;
    public final Object fourth;

    /**
     * Builds a kind 3 folder update. The two strings go to updateVideoFolders, and the result is
     * posted together with the list to the TextView's handler, or to the activity's handler when
     * the view has none.
     */
    public BackgroundTask4(long position, String first, String second, TextView view,
            NativePlayerActivity activity, ArrayList list) {
        this.kind = 3;
        this.position = position;
        this.first = first;
        this.second = second;
        this.third = view;
        this.fifth = activity;
        this.fourth = list;
    }

    /**
     * General form with an explicit kind. Its argument order (first, position, second, third,
     * fourth, fifth) differs from that of the last constructor.
     */
    public BackgroundTask4(Object first, long position, Object second, Serializable third,
            Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.position = position;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Builds the kind 6 apply step that kind 5 posts: the expected tab value and version are
     * checked against the two sources before the lines are stored.
     */
    public BackgroundTask4(ItemSource itemSource, String str, ItemSource itemSource2, long editingBatchVersion,
            SubtitleView view, List subtitleLines) {
        this.kind = 6;
        this.first = itemSource;
        this.second = str;
        this.fourth = itemSource2;
        this.position = editingBatchVersion;
        this.fifth = view;
        this.third = subtitleLines;
    }

    /**
     * Builds a kind 5 subtitle fetch. The two sources, the tab value and the version are passed
     * unchanged to the kind 6 task it posts.
     */
    public BackgroundTask4(SubtitleTrack subtitleItem, SubtitleView subtitleView,
            ItemSource itemSource, String currentTab, ItemSource editingBatchSource,
            long editingBatchVersion) {
        this.kind = 5;
        this.first = subtitleItem;
        this.second = subtitleView;
        this.third = itemSource;
        this.fourth = currentTab;
        this.fifth = editingBatchSource;
        this.position = editingBatchVersion;
    }

    /**
     * General form whose first slot is a KeyEvent.Callback, with position given as the fourth
     * argument.
     */
    public BackgroundTask4(KeyEvent.Callback callback, Object obj,
            Object obj2, long j,
            Object obj3, Serializable serializable, int i) {
        this.kind = i;
        this.first = callback;
        this.second = obj;
        this.third = obj2;
        this.position = j;
        this.fourth = obj3;
        this.fifth = serializable;
    }

    @Override
    public final void run() {
        String thumbName;
        File thumbFile;
        Bitmap bitmapCreateScaledBitmap;
        switch (this.kind) {
            // Finishes a history batch. first is the view and second the request callback; third
            // is an optional list to cache; fourth holds the items to drop; fifth is a list whose
            // size, minus fourth's size, gives the second count shown in the toast.
            case 0:
                HistoryView historyView = (HistoryView) this.first;
                ClearCallback clearCallback = (ClearCallback) this.second;
                List list = (List) this.third;
                ArrayList arrayList = (ArrayList) this.fourth;
                ArrayList arrayList2 = (ArrayList) this.fifth;
                SelectionBar selectionBar = historyView.batchBar;
                LinkedHashSet linkedHashSet = historyView.selectedKeys;
                // Clears the active request only if it is still this callback, so a newer request
                // started in the meantime stays active.
                if (historyView.activeRequest == clearCallback) {
                    clearCallback.setActive(false);
                    historyView.activeRequest = null;
                }
                if (list != null) {
                    // The list is cached only while the account that started the batch (position)
                    // is still the active one; after an account switch it is discarded.
                    if (AccountStore.getActiveAccountId() == this.position) {
                        historyView.cacheHistory(list);
                    }
                }
                // UI updates are skipped once the view is detached, but the cache step above has
                // already run.
                if (historyView.isAttachedToWindow()) {
                    HashSet hashSet = new HashSet();
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        hashSet.add(historyView.keyOf((VideoItem) it.next()));
                    }
                    // Keys of the dropped items are removed from the item list, the search results
                    // and the selection, matching by keyOf rather than by object identity.
                    CollectionUtilsKt.removeAllMatching(historyView.items, new ContainsFilter(hashSet, historyView, 0));
                    CollectionUtilsKt.removeAllMatching(historyView.searchResults, new ContainsFilter(hashSet, historyView, 1));
                    linkedHashSet.removeAll(hashSet);
                    // Example: fifth holds 5 items and fourth holds 3, so size is 2. Select mode
                    // stays on, the adapter and bar show the reduced selection, the list is
                    // rebuilt, focus goes to the bar's cancel button, and the toast reports 3 and
                    // 2. When both sizes are equal, select mode simply ends.
                    int size = arrayList2.size() - arrayList.size();
                    if (size == 0) {
                        historyView.exitSelectMode();
                    } else {
                        historyView.gridAdapter.setSelection(true, linkedHashSet);
                        if (selectionBar != null) {
                            selectionBar.updateCount(linkedHashSet.size());
                        }
                        historyView.rebuildList(false);
                        if (selectionBar != null) {
                            selectionBar.focusCancel();
                        }
                    }
                    Toast.makeText(historyView.getContext(), historyView.getContext().getString(R.string.history_batch_result, Integer.valueOf(arrayList.size()), Integer.valueOf(size)), Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            // Saves a sprite tile as a thumbnail. The tile at position is loaded, written to a
            // file named from position and the third string, and then the name and the bitmap are
            // posted to the main handler. If there is no tile, nothing is posted.
            case 1:
                SpriteCache spriteCache = (SpriteCache) this.first;
                long jMillis = this.position;
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.second;
                String str = (String) this.third;
                TextBinder textBinder = (TextBinder) this.fourth;
                ImageView imageView = (ImageView) this.fifth;
                Bitmap bitmapLoadTile2 = spriteCache.loadTile(jMillis, null);
                if (bitmapLoadTile2 != null) {
                    // An empty id or a recycled bitmap skips the write and posts a null name. A
                    // failed saveBitmap also posts null, so the receiver sees null whenever saving
                    // did not succeed.
                    if (str.length() != 0 && !bitmapLoadTile2.isRecycled()) {
                        thumbName = Assertions.thumbName(jMillis, str);
                        thumbFile = Assertions.thumbFile(nativePlayerActivity, thumbName);
                        // The local_fav_thumbs directory under the app's files directory is
                        // created first if it does not exist.
                        File file = new File(nativePlayerActivity.getFilesDir(), "local_fav_thumbs");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        if (!Assertions.saveBitmap(bitmapLoadTile2, thumbFile)) {
                            thumbName = null;
                        }
                    } else {
                        thumbName = null;
                    }
                    nativePlayerActivity.mainHandler.post(new DispatchTask(nativePlayerActivity, thumbName, textBinder, imageView, bitmapLoadTile2, 3));
                    return;
                }
                return;
            // Loads the URL in second inside a new WebView and collects results in a shared set.
            // third (a done flag), fourth (the result slot) and fifth (a latch) are also handed to
            // the timeout task and the load callbacks, so a waiting thread can block on the latch
            // until one of them finishes.
            case 2:
                NativePlayerActivity nativePlayerActivity2 = (NativePlayerActivity) this.first;
                long jMillis2 = this.position;
                String str2 = (String) this.second;
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.third;
                AtomicReference atomicReference = (AtomicReference) this.fourth;
                CountDownLatch countDownLatch = (CountDownLatch) this.fifth;
                WebView webView = new WebView(nativePlayerActivity2);
                LinkedHashSet linkedHashSet2 = new LinkedHashSet();
                ValueHolder valueHolder = new ValueHolder();
                DispatchTask dispatchTask = new DispatchTask(atomicBoolean, atomicReference, nativePlayerActivity2, linkedHashSet2, webView, countDownLatch);
                LoadCompletion loadCompletion = new LoadCompletion(valueHolder, nativePlayerActivity2, atomicBoolean, atomicReference, linkedHashSet2, dispatchTask, countDownLatch, webView);
                ActionDispatcher2 actionDispatcher2 = new ActionDispatcher2(nativePlayerActivity2, linkedHashSet2, loadCompletion);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                // Cache mode 2 is WebSettings.LOAD_NO_CACHE, so each load goes to the network;
                // media is also allowed to play without a user gesture.
                webView.getSettings().setCacheMode(2);
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                webView.setWebViewClient(new VideoUrlWebViewClient(actionDispatcher2, nativePlayerActivity2));
                // The timeout task is queued before loading starts, delayed by position
                // milliseconds, so it can fire even when the load never reports back.
                nativePlayerActivity2.mainHandler.postDelayed(dispatchTask, jMillis2);
                try {
                    webView.loadUrl(str2, HttpHeaders.build(true, false));
                    return;
                } catch (Exception unused) {
                    EmptyList emptyList = EmptyList.INSTANCE;
                    // When loadUrl throws, this branch finishes the job only if the flag is still
                    // false. It publishes an empty result, cancels the timeout and any runnable
                    // held in valueHolder, posts the WebView teardown and releases the latch. If
                    // the flag is already set, another path has finished and this one just
                    // returns.
                    if (atomicBoolean.compareAndSet(false, true)) {
                        atomicReference.set(CollectionsKt.sortedWith(CollectionsKt.distinct(emptyList), new SortComparator(9)));
                        nativePlayerActivity2.mainHandler.removeCallbacks(dispatchTask);
                        Runnable runnable = (Runnable) valueHolder.value;
                        if (runnable != null) {
                            nativePlayerActivity2.mainHandler.removeCallbacks(runnable);
                        }
                        nativePlayerActivity2.mainHandler.post(new WebViewTask(webView, 0));
                        countDownLatch.countDown();
                        return;
                    }
                    return;
                }
            case 3:
                long j = this.position;
                // The folder update runs on this thread, and its boolean result is posted in a
                // UiTask together with the list.
                boolean updated = BilibiliApi.INSTANCE.updateVideoFolders(j, (String) this.first, (String) this.second);
                // A detached view has no handler; the activity's handler then delivers the result.
                Handler viewHandler = ((TextView) this.third).getHandler();
                NativePlayerActivity favoriteActivity = (NativePlayerActivity) this.fifth;
                (viewHandler != null ? viewHandler : favoriteActivity.mainHandler).post(new UiTask(favoriteActivity, updated, (ArrayList) this.fourth, 14));
                return;
            // Saves a player screenshot. The bitmap in second is written as an image named after
            // the video and the playback time, and a small JPEG thumbnail is written to the
            // thumbnail file for that time and video. The encoder handler then receives either a
            // failure task or a ScreenshotSaveTask.
            case 4:
                NativePlayerActivity nativePlayerActivity3 = (NativePlayerActivity) this.first;
                Bitmap bitmap = (Bitmap) this.second;
                VideoMeta videoMeta = (VideoMeta) this.third;
                Object obj2 = this.fourth;
                long jMillis3 = this.position;
                DispatchTask2 dispatchTask2 = (DispatchTask2) obj2;
                String str3 = (String) this.fifth;
                boolean capturing = ScreenshotSaver.isCapturing;
                String str4 = videoMeta.bvid;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // The preference screenshot_format_quality maps 0 to JPEG_STD at 85, 2 to JPEG_MAX
                // at 98 and 3 to PNG at 100; any other value, including the default 1, maps to
                // DEFAULT at 92.
                int qualitySetting = AppPrefs.getIntPref("screenshot_format_quality", 1);
                SaveResult formatPair = qualitySetting != 0 ? qualitySetting != 2 ? qualitySetting != 3 ? new SaveResult(ScreenshotFormat.DEFAULT, 92) : new SaveResult(ScreenshotFormat.PNG, 100) : new SaveResult(ScreenshotFormat.JPEG_MAX, 98) : new SaveResult(ScreenshotFormat.JPEG_STD, 85);
                ScreenshotFormat gd = (ScreenshotFormat) formatPair.first;
                int quality = ((Number) formatPair.second).intValue();
                // Every character outside ASCII letters and digits is stripped from the bvid
                // before it goes into the file name; for example, a dash or a space is dropped.
                Pattern patternCompile = Pattern.compile("[^A-Za-z0-9]");
                UtilsKt.checkNotNullParam("compile(...)", patternCompile);
                UtilsKt.checkParameterIsNotNull("input", str4);
                String strReplaceAll = patternCompile.matcher(str4).replaceAll("");
                UtilsKt.checkNotNullParam("replaceAll(...)", strReplaceAll);
                String str5 = gd.extension;
                String str6 = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                // The playback time in milliseconds becomes HHMMSS, with negative values clamped
                // to 0. Example: 3725000 ms is 3725 s, which is 1 hour with 125 s left, that is 2
                // minutes and 5 seconds, so it prints 010205. Hours are not capped, so 100 hours
                // print as three digits.
                long j2 = jMillis3 / 1000;
                if (j2 < 0) {
                    j2 = 0;
                }
                long j3 = j2 / 3600;
                long j4 = j2 % 3600;
                long j5 = j4 / 60;
                long j6 = j4 % 60;
                // The name is BT_, the cleaned id, the time code and the local timestamp, joined
                // by underscores, followed by a dot and the format's extension.
                StringBuilder sb = new StringBuilder("BT_");
                sb.append(strReplaceAll);
                sb.append("_");
                sb.append(String.format(Locale.US, "%02d%02d%02d", Arrays.copyOf(new Object[]{Long.valueOf(j3), Long.valueOf(j5), Long.valueOf(j6)}, 3)));
                sb.append("_");
                sb.append(str6);
                sb.append(".");
                sb.append(str5);
                String string = sb.toString();
                SaveResult persistResult;
                // API 29 (Android 10) and later save through MediaStore, and older versions use
                // legacy storage. Any Throwable is logged and turned into an empty result.
                try {
                    persistResult = Build.VERSION.SDK_INT >= 29 ? ScreenshotSaver.saveToMediaStore(nativePlayerActivity3, bitmap, string, gd, quality) : ScreenshotSaver.saveToLegacyStorage(nativePlayerActivity3, bitmap, string, gd, quality);
                } catch (Throwable th) {
                    Log.w("PlayerScreenshot", "persist failed", th);
                    persistResult = new SaveResult(null, null);
                }
                Uri uri = (Uri) persistResult.first;
                String str7 = (String) persistResult.second;
                // A Uri and a path are both required. If either is missing, only the failure task
                // is posted and no thumbnail is made.
                if (uri == null || str7 == null) {
                    ((Handler) ScreenshotSaver.encoderWebp.getValue()).post(new TaskDispatcher(nativePlayerActivity3, dispatchTask2, 2));
                    return;
                }
                // The thumbnail file name is derived from the playback time and the bvid, and any
                // missing parent directories are created first.
                thumbName = Assertions.thumbName(jMillis3, videoMeta.bvid);
                File thumbTarget = Assertions.thumbFile(nativePlayerActivity3, thumbName);
                File parentFile = thumbTarget.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // The thumbnail is a scaled copy of 320x180, saved as JPEG at quality 70. If
                // scaling or writing fails, the name becomes an empty string, not null, and the
                // ScreenshotSaveTask is still posted with the saved path.
                try {
                    bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmap, 320, 180, true);
                } catch (Throwable th2) {
                    Log.w("PlayerScreenshot", "thumb scale failed", th2);
                    bitmapCreateScaledBitmap = null;
                    thumbName = "";
                }
                if (bitmapCreateScaledBitmap != null) {
                    try (FileOutputStream fileOutputStream = new FileOutputStream(thumbTarget)) {
                        bitmapCreateScaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                    } catch (Throwable th3) {
                        Log.w("PlayerScreenshot", "thumb save failed", th3);
                        thumbName = "";
                    } finally {
                        // createScaledBitmap can return the source itself when no scaling is
                        // needed, so only a separate copy is recycled and the original screenshot
                        // bitmap is never recycled here.
                        if (bitmapCreateScaledBitmap != bitmap && !bitmapCreateScaledBitmap.isRecycled()) {
                            bitmapCreateScaledBitmap.recycle();
                        }
                    }
                }
                ((Handler) ScreenshotSaver.encoderWebp.getValue()).post(new ScreenshotSaveTask(videoMeta, jMillis3, str3, thumbName, str7, nativePlayerActivity3, dispatchTask2));
                return;
            // Fetches subtitle lines on this thread and posts them to the view's main handler as a
            // kind 6 task. The task carries the same tab value and version, so stale results can
            // be detected there.
            case 5:
                SubtitleTrack subtitleItem = (SubtitleTrack) this.first;
                SubtitleView subtitleView = (SubtitleView) this.second;
                ItemSource itemSource = (ItemSource) this.third;
                String str8 = (String) this.fourth;
                ItemSource itemSource2 = (ItemSource) this.fifth;
                long j7 = this.position;
                BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                String subtitleUrl = subtitleItem.url;
                // The list stays empty when the request returns null, when the JSON has no body
                // array, or when any exception occurs, because the parsed list replaces it only
                // after the whole array has been read.
                List subtitleItems = EmptyList.INSTANCE;
                try {
                    LinkedHashMap headers = HttpHeaders.build(true, false);
                    Map requestHeaders = new LinkedHashMap(headers);
                    requestHeaders.put("Origin", "https://www.bilibili.com");
                    // The request uses the shared headers plus an Origin header; putting them into
                    // a new map keeps that header out of the map that build returned.
                    String body = BilibiliApi.httpGet(10000, subtitleUrl, requestHeaders);
                    if (body != null) {
                        JSONArray jsonArray = new JSONObject(body).optJSONArray("body");
                        if (jsonArray != null) {
                            ArrayList lines = new ArrayList();
                            int length = jsonArray.length();
                            for (int index = 0; index < length; index++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(index);
                                double from = jsonObject.optDouble("from", 0.0);
                                // A missing to defaults to from, which gives a zero-length line. A
                                // missing from is 0.0, and missing content is an empty string.
                                double to = jsonObject.optDouble("to", from);
                                // an end before the start is clamped to the start
                                double end = to < from ? from : to;
                                String content = jsonObject.optString("content", "");
                                lines.add(new SubtitleLine(from, end, content));
                            }
                            subtitleItems = CollectionsKt.sortedWith(lines, new LineComparator(5));
                        }
                    }
                } catch (Exception e) {
                    Log.e("BilibiliApi", "getSubtitleItems error", e);
                }
                subtitleView.mainHandler.post(new BackgroundTask4(itemSource, str8, itemSource2, j7, subtitleView, subtitleItems));
                return;
            // Applies fetched lines only when the first source still returns the same tab value
            // and the second source the same version as when the fetch began; otherwise the result
            // is dropped. On a match, the line index restarts at 0.
            default:
                ItemSource itemSource3 = (ItemSource) this.first;
                String str9 = (String) this.second;
                ItemSource itemSource4 = (ItemSource) this.fourth;
                long j8 = this.position;
                SubtitleView subtitleView2 = (SubtitleView) this.fifth;
                List list2 = (List) this.third;
                if (UtilsKt.areEqual(itemSource3.invoke(), str9) && ((Number) itemSource4.invoke()).longValue() == j8) {
                    subtitleView2.lines = list2;
                    subtitleView2.lineIndex = 0;
                    return;
                }
                return;
        }
    }
}
