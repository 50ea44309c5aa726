/*
 * Wraps one target object and runs one small action on it, chosen by kind, when invoke is called.
 * Most kinds tear things down: they stop servers, detach adapters or views and null out fields.
 * Others return a value: a log snapshot, a padding, a focus result, the result of a wrapped
 * Callable, or whether a UGC season is followed. Any Throwable thrown by an action, checked or
 * not, leaves invoke unwrapped through sneakyThrow.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.VideoDetailActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;


public final class CallableTask implements ItemSource {
    public final int kind;
    public final Object target;

    public CallableTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind 10, so invoke closes the given DataSource.
     */
    public CallableTask(MultiConnectionDataSource multiConnectionDataSource, androidx.media3.datasource.DataSource dataSource) {
        this.kind = 10;
        this.target = dataSource;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {
        try {
            // The kind must match the runtime type of target. A mismatch throws
            // ClassCastException, which is rethrown as is.
            switch (this.kind) {
                case 0:
                    Activity activity = (Activity) this.target;
                    // The passcode flag is reset before finishAffinity closes this activity and
                    // the activities below it that share its affinity.
                    ActionDispatcher.passcodeShowing = false;
                    activity.finishAffinity();
                    return MediaHelper.UNIT;
                case 1:
                    DownloadDetailPanel downloadDetailPanel = (DownloadDetailPanel) this.target;
                    // The mainHandler field is read as a BackgroundImageServer. When it is set,
                    // the server is stopped before both references are dropped.
                    HttpServer httpServer = (BackgroundImageServer) downloadDetailPanel.mainHandler;
                    if (httpServer != null) {
                        httpServer.stop();
                    }
                    downloadDetailPanel.mainHandler = null;
                    downloadDetailPanel.activityRef = null;
                    return MediaHelper.UNIT;
                case 2:
                    EmotePicker emotePicker = (EmotePicker) this.target;
                    // Visible holders are recycled only while an adapter is present, and before
                    // the adapter is detached below. Children whose holder is not a
                    // BindableViewHolder are skipped.
                    if (emotePicker.adapter != null) {
                        FadingRecyclerView fadingRecyclerView = emotePicker.recyclerView;
                        if (fadingRecyclerView != null) {
                            int childCount = fadingRecyclerView.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                ViewHolder holder = fadingRecyclerView.getChildViewHolder(fadingRecyclerView.getChildAt(i));
                                BindableViewHolder bindableViewHolder = holder instanceof BindableViewHolder ? (BindableViewHolder) holder : null;
                                if (bindableViewHolder != null) {
                                    bindableViewHolder.recycle();
                                }
                            }
                        }
                    }
                    // The adapter is detached before the references are nulled and itemViews is
                    // cleared, so the picker keeps nothing of its old list.
                    RecyclerView recyclerView = emotePicker.recyclerView;
                    if (recyclerView != null) {
                        recyclerView.setAdapter(null);
                    }
                    emotePicker.recyclerView = null;
                    emotePicker.adapter = null;
                    emotePicker.itemViews.clear();
                    emotePicker.popup = null;
                    return MediaHelper.UNIT;
                case 3:
                    ((SearchController) this.target).dialog = null;
                    return MediaHelper.UNIT;
                case 4:
                    OverlayHolder overlayHolder = (OverlayHolder) this.target;
                    int lastKeyCode = GamepadInput.lastKeyCode;
                    GamepadInput.rawInputMode = false;
                    GamepadInput.backListener = null;
                    ((Handler) overlayHolder.handler).removeCallbacks((ScheduledTask) overlayHolder.runnable);
                    FrameLayout frameLayout = (FrameLayout) overlayHolder.view;
                    if (frameLayout != null) {
                        ViewParent parent = frameLayout.getParent();
                        // The view is detached only when its parent is a FrameLayout. The view
                        // field is still cleared when the parent is of another type.
                        ViewGroup viewGroup = parent instanceof FrameLayout ? (FrameLayout) parent : null;
                        if (viewGroup != null) {
                            viewGroup.removeView(frameLayout);
                        }
                        overlayHolder.view = null;
                    }
                    return MediaHelper.UNIT;
                case 5:
                    ((PageBar) this.target).onUpTarget.invoke();
                    return MediaHelper.UNIT;
                case 6:
                    ServerQrDialog serverQrDialog = (ServerQrDialog) this.target;
                    // server is stopped without a null check, so it must be set whenever this kind
                    // runs.
                    serverQrDialog.server.stop();
                    serverQrDialog.dialog = null;
                    return MediaHelper.UNIT;
                case 7:
                    ((CoverImageCallback) this.target).invoke(null);
                    return MediaHelper.UNIT;
                case 8:
                    ((StringBuilder) this.target).setLength(0);
                    return MediaHelper.UNIT;
                case 9:
                    OfflineCacheList offlineCacheList = (OfflineCacheList) this.target;
                    // released is set before the refresh task is removed and the player reference
                    // is dropped.
                    offlineCacheList.released = true;
                    OfflineCacheDialog.mainHandler.removeCallbacks(offlineCacheList.refreshTask);
                    offlineCacheList.player = null;
                    return MediaHelper.UNIT;
                case 10:
                    androidx.media3.datasource.DataSource dataSource = (androidx.media3.datasource.DataSource) this.target;
                    // Errors while closing are swallowed, so kind 10 returns UNIT whether or not
                    // close succeeds.
                    try {
                        dataSource.close();
                        return MediaHelper.UNIT;
                    } catch (Throwable unused) {
                        return MediaHelper.UNIT;
                    }
                case 11:
                    LogOverlay logOverlay = (LogOverlay) this.target;
                    Iterable iterable;
                    // The lines are copied while holding the list's monitor, and the mapping below
                    // runs on that copy outside the lock.
                    synchronized (logOverlay.lines) {
                        iterable = CollectionUtils.toList(logOverlay.lines);
                    }
                    ArrayList arrayList = new ArrayList(CollectionUtils.sizeOrDefault(iterable, 10));
                    Iterator it = iterable.iterator();
                    while (it.hasNext()) {
                        LogEntry logEntry = (LogEntry) it.next();
                        int entryKind = logEntry.kind;
                        // Each known colour maps to its style and any other value becomes DEFAULT.
                        // For example, an entry with COLOR_WARN becomes SaveResult(WARN, text).
                        MessageStyle messageStyle = entryKind == LogOverlay.COLOR_OK ? MessageStyle.SUCCESS : entryKind == LogOverlay.COLOR_WARN ? MessageStyle.WARN : entryKind == LogOverlay.COLOR_ERROR ? MessageStyle.ERROR : MessageStyle.DEFAULT;
                        String str = logEntry.text;
                        arrayList.add(new SaveResult(messageStyle, str));
                    }
                    return arrayList;
                case 12:
                    ((SettingsActionHandler) this.target).invoke();
                    return MediaHelper.UNIT;
                case 13:
                    ((DispatchTask2) this.target).invoke();
                    return MediaHelper.UNIT;
                case 14:
                    GalleryPager galleryPager = (GalleryPager) this.target;
                    ImageView imageView = galleryPager.imageView;
                    if (imageView != null) {
                        // The image target is cleared through the request manager of the
                        // application context, not through the activity.
                        RequestManager requests = com.bumptech.glide.Glide.with(galleryPager.activity.getApplicationContext());
                        // Dereferencing requests throws NullPointerException here if it is null.
                        requests.getClass();
                        requests.clear(new ImageTarget3(imageView, 1));
                    }
                    galleryPager.popup = null;
                    galleryPager.imageView = null;
                    galleryPager.counterView = null;
                    return MediaHelper.UNIT;
                case 15:
                    ((View) this.target).requestFocus();
                    // The result of requestFocus is ignored, so this kind always returns TRUE.
                    return Boolean.TRUE;
                case 16:
                    return Integer.valueOf(((LoginFrameLayout) this.target).list.getPaddingTop());
                case 17:
                // A checked exception from call() leaves invoke unchanged through the outer catch.
                case 18:
                    // Both kinds run the wrapped Callable.
                    return ((java.util.concurrent.Callable) this.target).call();
                case 19:
                    Boolean bool = (Boolean) ((ItemSource) this.target).invoke();
                    // If the wrapped source returns null, this dereference throws instead of
                    // returning null.
                    bool.getClass();
                    return bool;
                case 20:
                    VideoInfo videoInfo = (VideoInfo) this.target;
                    int defaultPosition = VideoDetailActivity.DEFAULT_POSITION;
                    boolean followed = false;
                    // A null videoInfo or a null ugcSeason leaves the answer false without any
                    // lookup.
                    if (videoInfo != null) {
                        UgcSeason ugcSeason = videoInfo.ugcSeason;
                        if (ugcSeason != null) {
                            SharedPreferences activePrefs = AccountStore.getActivePrefs();
                            String string = activePrefs != null ? activePrefs.getString("sessdata", null) : null;
                            // Without a non-empty sessdata token, or with an expired session, the
                            // answer is false and no request is made.
                            if (string == null || string.length() == 0 || AccountStore.isActiveSessionExpired()) {
                                followed = false;
                            } else if (!ugcSeason.followed) {
                                BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                                long seasonId = ugcSeason.seasonId;
                                // A seasonId of zero or less gives false without a request.
                                if (seasonId > 0) {
                                    SharedPreferences activePrefs2 = AccountStore.getActivePrefs();
                                    String string2 = activePrefs2 != null ? activePrefs2.getString("sessdata", null) : null;
                                    // The session is checked again just before the network search.
                                    if (string2 == null || string2.length() == 0 || AccountStore.isActiveSessionExpired()) {
                                        followed = false;
                                    } else {
                                        Log.w("BilibiliApi", "isUgcSeasonFollowed source=web transport=http seasonId=" + seasonId);
                                        followed = false;
                                        // Pages through at most 20 pages looking for the season id
                                        int page = 1;
                                        while (true) {
                                            // Pages 1 to 20 are fetched in order, and each page's
                                            // list is scanned for an entry whose id equals
                                            // seasonId.
                                            if (page <= 20) {
                                                JSONObject historyPage = BilibiliApi.getHistoryPage(page);
                                                if (historyPage != null) {
                                                    JSONArray optJSONArray = historyPage.optJSONArray("list");
                                                    if (optJSONArray != null) {
                                                        int length = optJSONArray.length();
                                                        for (int index = 0; index < length; index++) {
                                                            // optLong falls back to 0, so an entry without an id
                                                            // never matches a positive seasonId.
                                                            if (optJSONArray.getJSONObject(index).optLong("id", 0L) == seasonId) {
                                                                followed = true;
                                                                break;
                                                            }
                                                        }
                                                        if (followed) {
                                                            break;
                                                        }
                                                        // The search stops when has_more is false, or when
                                                        // the page's list is empty. If has_more is absent,
                                                        // page * 50 < count decides instead. With count 120,
                                                        // page 2 gives 100 < 120 and goes on; page 3 gives
                                                        // 150 < 120 and stops.
                                                        if (!historyPage.optBoolean("has_more", page * 50 < historyPage.optInt("count", 0)) || optJSONArray.length() == 0) {
                                                            break;
                                                        }
                                                        page++;
                                                    } else {
                                                        // A page without a list, or a page that could not be
                                                        // fetched, ends the search with followed still
                                                        // false.
                                                        break;
                                                    }
                                                } else {
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A season already marked followed returns true with no request.
                                followed = true;
                            }
                        }
                    }
                    return Boolean.valueOf(followed);
                case 21:
                    ((WatchStatsView) this.target).callbacks.invoke();
                    return MediaHelper.UNIT;
                default:
                    // The default branch takes every kind outside 0 to 21, including negative
                    // values. It unregisters the scan request and then drops the dialog.
                    ScanTask scanTask = (ScanTask) this.target;
                    Handler handler = RemoteInputServer.mainHandler;
                    RemoteInputServer.unregister(scanTask.request);
                    scanTask.dialog = null;
                    return MediaHelper.UNIT;
            }
        } catch (Throwable thrown) {
            // Rethrows without wrapping, so callers see the action's own exception type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast does nothing and the same Throwable is thrown. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
