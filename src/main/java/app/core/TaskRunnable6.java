/*
 * Runnable whose kind picks one of four jobs, with the same six fields holding different objects
 * for each kind. Kind 0 edits a favorites folder over HTTP and posts the outcome to the grid's
 * main handler. Kind 1 shows a confirm dialog or a toast for a list of items on a VideoGridPanel.
 * Kind 2 handles one QR-login poll result on a ProfileView, and any other kind appends a page of
 * items to a PgcHomeView. Kinds 1 to 3 first compare an id, mode, key or query against the view's
 * current one, so late results are dropped.
 */
package app.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.R;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;


public final class TaskRunnable6 implements Runnable {
    public final int kind;
    /**
     * Holds the request id for kind 1, the folder privacy for kind 0, the login mode for kind 2
     * and the category index for kind 3.
     */
    public final int requestId;
    public final Object owner;
    public final Serializable payload;
    public final Object data;
    public final Object extra;

    /**
     * General constructor used for kinds 1 and 2. owner is typed as FrameLayout but cast to
     * VideoGridPanel or ProfileView in run, so the kind must match the view passed.
     */
    public TaskRunnable6(int requestId, FrameLayout layout, Serializable payload, Object data, Object extra, int kind) {
        this.kind = kind;
        this.requestId = requestId;
        this.owner = layout;
        this.payload = payload;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Kind 0: payload is the new title, data is the intro and requestId is the privacy value.
     */
    public TaskRunnable6(FolderInfo folder, String title, String intro, int privacy, FavoritesGridView gridView) {
        this.kind = 0;
        this.owner = folder;
        this.payload = title;
        this.data = intro;
        this.requestId = privacy;
        this.extra = gridView;
    }

    /**
     * Kind 3: data holds the fetched items, payload the cache key, and extra the query the fetch
     * was made for.
     */
    public TaskRunnable6(PgcHomeView homeView, List items, int categoryIndex, ListQuery query, String cacheKey) {
        this.kind = 3;
        this.owner = homeView;
        this.data = items;
        this.requestId = categoryIndex;
        this.extra = query;
        this.payload = cacheKey;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.kind) {
                case 0: {
                    FolderInfo folderInfo = (FolderInfo) this.owner;
                    String title = (String) this.payload;
                    String intro = (String) this.data;
                    int privacy = this.requestId;
                    FavoritesGridView favoritesGridView = (FavoritesGridView) this.extra;
                    BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                    long folderId = folderInfo.folderId;
                    boolean success = false;
                    try {
                        // Without this token no request is made and success stays false, and that
                        // result is still posted.
                        String biliJct = BilibiliApi.getBiliJct();
                        if (biliJct != null) {
                            // Title and intro are URL-encoded as UTF-8, and cover is sent empty.
                            String body = "media_id=" + folderId + "&title=" + URLEncoder.encode(title, "UTF-8") + "&intro=" + URLEncoder.encode(intro, "UTF-8") + "&privacy=" + privacy + "&cover=&csrf=" + biliJct;
                            String response = BilibiliApi.httpPost("https://api.bilibili.com/x/v3/fav/folder/edit", body, HttpHeaders.build(true, false));
                            if (response != null) {
                                // A reply with no code field reads as -1 and counts as a failure.
                                int code = new JSONObject(response).optInt("code", -1);
                                if (code != 0) {
                                    Log.w("BilibiliApi", "editFavoriteFolder id=" + folderId + " code=" + code + " resp=" + response);
                                }
                                success = code == 0;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("BilibiliApi", "editFavoriteFolder error", e);
                    }
                    // The result goes back on the view's main handler whether the edit succeeded
                    // or failed.
                    favoritesGridView.mainHandler.post(new FeedUpdateTask(favoritesGridView, success, privacy, title, intro, folderInfo));
                    return;
                }
                case 1: {
                    VideoGridPanel videoGridPanel = (VideoGridPanel) this.owner;
                    Flag flag = (Flag) this.payload;
                    ArrayList items = (ArrayList) this.data;
                    Activity activity = (Activity) this.extra;
                    // A newer request has replaced this one, so this result is dropped without
                    // touching the loading state.
                    if (this.requestId == videoGridPanel.requestId) {
                        // Loading is cleared before the attachment check, so a detached panel does
                        // not stay marked as loading.
                        videoGridPanel.loading = false;
                        videoGridPanel.loadingBar.setVisibility(View.GONE);
                        if (videoGridPanel.isAttachedToWindow()) {
                            // When flag.value is true a failure toast is shown. Otherwise an empty
                            // list gets the nothing-viewed toast, and a non-empty one gets a
                            // confirm dialog naming the count (for example 5 items) whose action
                            // is a BatchDeleteListener for those items.
                            if (!flag.value && !items.isEmpty()) {
                                String title = videoGridPanel.getContext().getString(R.string.watch_later_clear_viewed);
                                String message = videoGridPanel.getContext().getString(R.string.watch_later_clear_viewed_message, Integer.valueOf(items.size()));
                                ViewUtils.showConfirmDialog(activity, title, message, null, null, videoGridPanel.getContext().getString(R.string.history_batch_delete), new BatchDeleteListener(videoGridPanel, items, 1), 56);
                                return;
                            }
                            Toast.makeText(videoGridPanel.getContext(), flag.value ? R.string.common_action_failed : R.string.watch_later_no_viewed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    }
                    return;
                }
                case 2: {
                    ProfileView profileView = (ProfileView) this.owner;
                    String sessionKey = (String) this.payload;
                    Map map = (Map) this.data;
                    int loginMode = this.requestId;
                    LoginCallback loginCallback = (LoginCallback) this.extra;
                    int activeMode = profileView.qrMode;
                    Handler handler = profileView.handler;
                    TextView textView = profileView.qrStatusText;
                    // Results for a mode or QR key that has since changed are ignored, so an old
                    // poll cannot log in or reschedule.
                    if (loginMode == activeMode && UtilsKt.areEqual(sessionKey, profileView.qrKey)) {
                        Object status = map.get("status");
                        if (UtilsKt.areEqual(status, "success")) {
                            textView.setText(profileView.getContext().getString(R.string.login_success));
                            // Polling is stopped and the cached QR sessions are cleared before any
                            // credentials are stored.
                            profileView.cancelQrPolling();
                            ProfileView.qrSessionCache.clear();
                            profileView.addingAccount = false;
                            // Mode 1 carries web cookies. Missing strings become empty, and a mid
                            // that is not a Long becomes 0.
                            if (loginMode == 1) {
                                String sessdata = map.get("sessdata") instanceof String ? (String) map.get("sessdata") : null;
                                if (sessdata == null) {
                                    sessdata = "";
                                }
                                String biliJct = map.get("bili_jct") instanceof String ? (String) map.get("bili_jct") : null;
                                if (biliJct == null) {
                                    biliJct = "";
                                }
                                Long midValue = map.get("mid") instanceof Long ? (Long) map.get("mid") : null;
                                long mid = midValue != null ? midValue.longValue() : 0L;
                                String refreshToken = map.get("refresh_token") instanceof String ? (String) map.get("refresh_token") : null;
                                AtomicBoolean pending = AuthManager.refreshing;
                                // Saved through AuthManager with the method label web.
                                AuthManager.saveLogin(sessdata, biliJct, mid, refreshToken != null ? refreshToken : "", "web");
                            } else {
                                // Other modes store a token pair in the account's own preferences,
                                // registering the account by mid first.
                                String accessToken = map.get("access_token") instanceof String ? (String) map.get("access_token") : null;
                                if (accessToken == null) {
                                    accessToken = "";
                                }
                                String refreshTokenValue = map.get("refresh_token") instanceof String ? (String) map.get("refresh_token") : null;
                                String refreshToken = refreshTokenValue != null ? refreshTokenValue : "";
                                Long midValue = map.get("mid") instanceof Long ? (Long) map.get("mid") : null;
                                long mid = midValue != null ? midValue.longValue() : 0L;
                                JSONObject cookieInfo = map.get("cookie_info") instanceof JSONObject ? (JSONObject) map.get("cookie_info") : null;
                                AtomicBoolean pending = AuthManager.refreshing;
                                AccountStore.addAccount(mid);
                                SharedPreferences.Editor editor = AccountStore.getAccountPrefs(mid).edit();
                                editor.putString("access_token", accessToken);
                                editor.putString("refresh_token", refreshToken);
                                editor.putLong("mid", mid);
                                editor.putString("login_method", "tv");
                                editor.putBoolean("session_expired", false);
                                if (cookieInfo != null) {
                                    // Only cookies named SESSDATA and bili_jct are copied, and a
                                    // later duplicate name overwrites an earlier one.
                                    JSONArray cookies = cookieInfo.optJSONArray("cookies");
                                    if (cookies != null) {
                                        int length = cookies.length();
                                        for (int index = 0; index < length; index++) {
                                            JSONObject cookie = cookies.getJSONObject(index);
                                            String cookieName = cookie.optString("name", "");
                                            String cookieValue = cookie.optString("value", "");
                                            if (UtilsKt.areEqual(cookieName, "SESSDATA")) {
                                                editor.putString("sessdata", cookieValue);
                                            } else if (UtilsKt.areEqual(cookieName, "bili_jct")) {
                                                editor.putString("bili_jct", cookieValue);
                                            }
                                        }
                                    }
                                }
                                // apply writes asynchronously, so all the keys are committed
                                // together once the loop is done.
                                editor.apply();
                            }
                            // After either mode, a PostedAction runs on a new thread and listeners
                            // are told the account changed.
                            new Thread(new PostedAction(profileView, 11)).start();
                            profileView.accountChanged.invoke();
                            return;
                        } else if (UtilsKt.areEqual(status, "waiting")) {
                            textView.setText(profileView.getContext().getString(R.string.login_qr_scan_hint));
                            // Polls again after 2000 ms with the same callback; the scanned status
                            // does the same with a confirm hint.
                            handler.postDelayed(loginCallback, 2000L);
                            return;
                        } else if (UtilsKt.areEqual(status, "scanned")) {
                            textView.setText(profileView.getContext().getString(R.string.login_qr_scanned_confirm));
                            handler.postDelayed(loginCallback, 2000L);
                            return;
                        } else if (UtilsKt.areEqual(status, "expired")) {
                            ProfileView.onQrExpired(profileView, loginMode);
                            return;
                        } else {
                            // Any other status polls again after 2000 ms without changing the
                            // text.
                            handler.postDelayed(loginCallback, 2000L);
                            return;
                        }
                    }
                    return;
                }
                default: {
                    PgcHomeView pgcHomeView = (PgcHomeView) this.owner;
                    List items = (List) this.data;
                    ListQuery query = (ListQuery) this.extra;
                    String cacheKey = (String) this.payload;
                    // loading is cleared first, even when the result is then dropped.
                    pgcHomeView.loading = false;
                    // Dropped when items are null, when the category has changed, or when the
                    // query is no longer the current entry. The query check is by reference.
                    if (items == null || this.requestId != pgcHomeView.categoryIndex || query != pgcHomeView.currentEntry) {
                        return;
                    }
                    LinkedHashMap cache = pgcHomeView.listCache;
                    Object cached = cache.get(cacheKey);
                    // Each cache key keeps one growing list, created on first use, so pages
                    // accumulate in the order they arrive.
                    if (cached == null) {
                        cached = new ArrayList<>();
                        cache.put(cacheKey, cached);
                    }
                    ((List) cached).addAll(items);
                    // The same items go to both the cache and the adapter, so the two stay in
                    // step.
                    pgcHomeView.contentAdapter.appendItems(items);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Exceptions, checked ones included, leave run unchanged rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
