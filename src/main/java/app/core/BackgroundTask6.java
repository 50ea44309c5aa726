/*
 * Runs one of five background jobs chosen by action, casting payload to the type that job needs
 * and using id as its number: an audio position event, a user-info fetch, a favourites folder
 * delete, a watch-history load, or showing a banner. The fetch, delete and history jobs do
 * blocking work here. They then hand their result as a new runnable to the main looper or to a
 * handler owned by the view, so the view is updated there.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import android.view.View;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundTask6 implements Runnable {
    /**
     * Its meaning depends on action: the playout start time, the value passed to fetchUserInfo,
     * the folder's media id, the history target id, or the banner's fade-out delay in
     * milliseconds.
     */
    public final long id;
    public final int action;
    public final Object payload;
    /**
     * The two constructors differ only in parameter order and fill the same three fields.
     */
    public BackgroundTask6(long id, Object player, int action) {
        this.action = action;
        this.id = id;
        this.payload = player;
    }
    public BackgroundTask6(Object payload, long id, int action) {
        this.action = action;
        this.payload = payload;
        this.id = id;
    }

    @Override
    @SuppressWarnings({
            "UnusedAssignment",
            "ConstantConditions",
    })
    public void run() {
        int i = this.action;
        boolean succeeded = true;
        long id = this.id;
        Object payload = this.payload;
        switch (i) {
            case 0:
                // The audio renderer's "position advancing" event (analytics event 1010), now delivered
                // to the androidx.media3 audio renderer listener; id is the playout start time.
                ((androidx.media3.exoplayer.audio.AudioRendererEventListener) payload).onAudioPositionAdvancing(id);
                return;
            case 1:
                ActionFunction callback = (ActionFunction) payload;
                boolean loggedIn = false;
                // Any exception from fetchUserInfo leaves loggedIn false. The refreshing flag is
                // cleared whether the fetch succeeded or threw, and only then is the result posted
                // to the main looper.
                try {
                    AtomicBoolean atomicBoolean = AuthManager.refreshing;
                    loggedIn = AuthManager.fetchUserInfo(id);
                } catch (Exception e) {
                }
                AuthManager.refreshing.set(false);
                new Handler(Looper.getMainLooper()).post(new TaskRunner4(callback, loggedIn, 1));
                return;
            case 2:
                FavoritesGridView favoritesView = (FavoritesGridView) payload;
                BilibiliApi api = BilibiliApi.INSTANCE;
                // succeeded ends true only when a csrf token exists, a response arrives and its
                // JSON code is 0; a missing code reads as -1. Example: a response with code 5 logs
                // a warning and yields false.
                try {
                    String csrf = BilibiliApi.getBiliJct();
                    if (csrf != null) {
                        String resp = BilibiliApi.httpPost(
                                "https://api.bilibili.com/x/v3/fav/folder/del",
                                "media_ids=" + id + "&csrf=" + csrf,
                                HttpHeaders.build(true, false)
                        );
                        if (resp != null) {
                            int optInt = new JSONObject(resp).optInt("code", -1);
                            if (optInt != 0) {
                                Log.w(
                                        "BilibiliApi",
                                        "deleteFavoriteFolder id=" + id + " code=" + optInt + " resp=" + resp
                                );
                            }
                            succeeded = optInt == 0;
                        } else {
                            succeeded = false;
                        }
                    } else {
                        succeeded = false;
                    }
                } catch (Exception e) {
                    Log.e("BilibiliApi", "deleteFavoriteFolder error", e);
                    succeeded = false;
                }
                // The outcome and the folder id go back through the view's main handler.
                favoritesView.mainHandler.post(new PlaybackTask2(favoritesView, succeeded, id));
                return;
            case 3:
                HistoryView historyView = (HistoryView) payload;
                Context context = historyView.getContext();
                UtilsKt.checkNotNullParam("getContext(...)", context);
                ViewUtils.init(context);
                long targetId = this.id;
                ArrayList<VideoItem> list = null;
                // These are the entries already cached for targetId. notFound is true only when
                // there are none, targetId is positive and the cache state is not cached. Example:
                // targetId 42 with no items and no cache entry gives true, while targetId 0 never
                // does.
                List<VideoItem> items = ViewUtils.cachedHistory(targetId, null);
                boolean notFound =
                        (items.isEmpty() && targetId > 0 && !ViewUtils.cacheState(targetId).cached);
                boolean isEmpty = items.isEmpty();
                EmptyList emptyList = EmptyList.INSTANCE;
                String stringPref;
                List cachedHistory;
                // Stored JSON history is read only when no cached items exist; otherwise the
                // fallback list stays empty.
                if (isEmpty) {
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    AtomicBoolean atomicBoolean = AuthManager.refreshing;
                    long accountId = AccountStore.getActiveAccountId();
                    // The per-account key needs a logged-in user with a positive account id. When
                    // it yields null, the account-scoped key is tried next.
                    if (!AuthManager.isLoggedIn() || accountId <= 0) {
                        stringPref = null;
                    } else {
                        stringPref = AppPrefs.getStringPref("cached_history_v2_" + accountId, null);
                    }
                    if (stringPref != null || (stringPref =
                                    AppPrefs.getStringPref(AppPrefs.accountScopedKey("cached_history_videos")
                                    , null)) != null) {
                        // A parse error at any element leaves list null, so the whole fallback
                        // becomes empty rather than partly filled.
                        try {
                            JSONArray array = new JSONArray(stringPref);
                            IntRange range = UtilsKt.exclusiveRange(0, array.length());
                            ArrayList<VideoItem> parsed = new ArrayList<VideoItem>(CollectionUtils.sizeFor(range,
                                    10));
                            Iterator it = range.iterator();
                            while (((IntIterator) it).hasNext) {
                                JSONObject item = array.getJSONObject(((IntIterator)
                                        it).nextInt());
                                UtilsKt.checkNotNullParam("getJSONObject(...)", item);
                                parsed.add(Preconditions.parseDynamicVideo(item));
                            }
                            list = parsed;
                        } catch (Exception e) {
                        }
                    }
                    cachedHistory = list != null ? list : emptyList;
                } else {
                    cachedHistory = emptyList;
                }
                // Both lists and the notFound flag are posted together to the view's UI handler.
                historyView.uiHandler.post(new TaskRunnable7(historyView, targetId, items, cachedHistory,
                        notFound));
                return;
            default:
                BannerView bannerView = (BannerView) payload;
                // A detached banner is left alone. An attached one is shown, and a fade-out is
                // scheduled on its own handler id milliseconds later.
                if (bannerView.isAttachedToWindow()) {
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.handler.postDelayed(new FadeOutRunnable(bannerView, 0), id);
                    return;
                }
                return;
        }
    }
}
