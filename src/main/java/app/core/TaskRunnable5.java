/*
 * Runs one of thirteen jobs on the screens of a media app, chosen by kind. Cases 0 to 11 cover
 * twelve of them, and any other kind falls to the default branch. owner, text, extra and number
 * have no fixed type or meaning: each branch casts them to what it needs. Branches 1, 3, 6 and 7
 * make a request or fetch data, then hand the outcome to another runnable. That runnable goes to a
 * handler or to runOnUiThread. Most other branches apply a result to views, and several first
 * compare number with a counter on the owner so that stale results are dropped. All fields are
 * final and set only by a constructor. Most constructors fix kind; two let the caller choose it.
 */
package app.core;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.UpSpaceActivity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class TaskRunnable5 implements Runnable {
    /**
     * Picks the branch in run. If the cast in the chosen branch does not match the object passed,
     * run throws ClassCastException.
     */
    public final int kind;
    public final Object owner;
    public final Object text;
    public final Object extra;
    /**
     * Its meaning depends on the branch. It is a colour in 0 and 5, a privacy value in 1, and the
     * login type in 3. In 8, 9, 11 and default it is a category, position or generation, which the
     * branch compares with the owner's current value.
     */
    public final int number;

    /**
     * General constructor: the caller chooses kind and must pass objects of the types that branch
     * casts to.
     */
    public TaskRunnable5(int number, int kind, Object owner, Object text, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.text = text;
        this.extra = extra;
        this.number = number;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int number = this.number;
        Object extra = this.extra;
        Object text = this.text;
        Object owner = this.owner;
        // Shared scratch value: a loop index in some branches, a focus flag in others.
        int index = 0;
        switch (kind) {
            // Reports the result of sending a danmaku from an input panel. A null error means the
            // send succeeded, and message is the text that was sent. The input is enabled again
            // whatever the outcome.
            case 0: {
                DanmakuInputPanel panel = (DanmakuInputPanel) owner;
                String error = (String) text;
                String message = (String) extra;
                View inputView = panel.inputView;
                Context context = panel.context;
                if (inputView != null) {
                    inputView.setEnabled(true);
                }
                if (error == null) {
                    Toast.makeText(context, context.getString(R.string.player_danmaku_send_success), Toast.LENGTH_SHORT).show();
                    // The view is held weakly, so after it is collected the text simply is not
                    // shown.
                    DanmakuView danmakuView = (DanmakuView) panel.danmakuViewRef.get();
                    if (danmakuView != null) {
                        // Colour is shown fully opaque.
                        danmakuView.showText(message, number | 0xff000000);
                    }
                    TextView textView2 = panel.inputView;
                    if (textView2 != null) {
                        textView2.setText("");
                    }
                    // The draft is cleared on both the view and the panel before onSendComplete
                    // runs.
                    panel.pendingText = "";
                    panel.onSendComplete();
                } else {
                    Toast.makeText(context, context.getString(R.string.player_danmaku_send_error, error), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Creates a favourites folder and reports true or false to the grid. title and intro
            // are URL-encoded into the form body, number is sent as privacy, and cover is left
            // empty.
            case 1: {
                String title = (String) text;
                String intro = (String) extra;
                FavoritesGridView grid = (FavoritesGridView) owner;
                BilibiliApi companion = BilibiliApi.INSTANCE;
                UtilsKt.checkParameterIsNotNull("title", title);
                UtilsKt.checkParameterIsNotNull("intro", intro);
                boolean success;
                try {
                    String csrf = BilibiliApi.getBiliJct();
                    // With no csrf token, no request is made and the result is false.
                    if (csrf != null) {
                        String response = BilibiliApi.httpPost("https://api.bilibili.com/x/v3/fav/folder/add",
                                "title=" + URLEncoder.encode(title, "UTF-8") + "&intro="
                                + URLEncoder.encode(intro, "UTF-8") + "&privacy=" + number + "&cover=&csrf=" + csrf,
                                HttpHeaders.build(true, false));
                        if (response != null) {
                            // A missing code reads as -1 and counts as failure. Any non-zero code
                            // is logged together with the response.
                            int code = new JSONObject(response).optInt("code", -1);
                            if (code != 0) {
                                Log.w("BilibiliApi", "createFavoriteFolder code=" + code + " resp=" + response);
                            }
                            success = code == 0;
                        } else {
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    // Encoding, JSON and network exceptions all end as false, so a result is still
                    // posted.
                    Log.e("BilibiliApi", "createFavoriteFolder error", e);
                    success = false;
                }
                // The result always goes back through the grid's main handler, never from this
                // thread.
                grid.mainHandler.post(new FavoriteResult(grid, success, 0));
                return;
            }
            // Focuses the TextView at selected.value in the list, then scrolls to it. Each step is
            // skipped when getOrNull gives null.
            case 2: {
                ArrayList arrayList = (ArrayList) owner;
                MutableInt selected = (MutableInt) text;
                ScrollView scrollView = (ScrollView) extra;
                TextView focusTarget = (TextView) CollectionUtils.getOrNull(selected.value, arrayList);
                if (focusTarget != null) {
                    focusTarget.requestFocus();
                }
                TextView scrollTarget = (TextView) CollectionUtils.getOrNull(selected.value, arrayList);
                if (scrollTarget != null) {
                    // Posting the scroll to the ScrollView runs it after the focus change has been
                    // handled. number is passed on to the scroll task.
                    scrollView.post(new ScrollToTextRunnable(scrollView, scrollTarget, number, 0));
                }
                return;
            }
            // Polls a QR-code login once. A loginType of 1 polls the web endpoint using
            // qrcode_key; any other value polls the TV endpoint using auth_code. Either way the
            // outcome is a map with a status key plus extra fields.
            case 3: {
                String code = (String) text;
                ProfileView profileView = (ProfileView) owner;
                LoginCallback loginCallback = (LoginCallback) extra;
                int loginType = this.number;
                Map result;
                if (loginType == 1) {
                    AtomicBoolean refreshing = AuthManager.refreshing;
                    UtilsKt.checkParameterIsNotNull("qrcodeKey", code);
                    try {
                        String response = AuthManager.httpGet(
                                "https://passport.bilibili.com/x/passport-login/web/qrcode/poll?qrcode_key="
                                + URLEncoder.encode(code, "UTF-8"), AuthManager.buildHeaders());
                        if (response == null) {
                            result = MapHelper.mapOf(new SaveResult("status", "error"));
                        } else {
                            JSONObject json = new JSONObject(response);
                            // A failure in the outer response code returns error with the server
                            // message; data is not inspected.
                            if (json.optInt("code", -1) != 0) {
                                SaveResult status = new SaveResult("status", "error");
                                String message = json.optString("message", "");
                                result = MapHelper.mapOf(status, new SaveResult("message", message));
                            } else {
                                JSONObject data = json.optJSONObject("data");
                                if (data == null) {
                                    result = MapHelper.mapOf(new SaveResult("status", "error"));
                                } else {
                                    // The inner code decides the status: 0 gives success, 86038
                                    // expired, 86090 scanned and 86101 waiting. Any other value
                                    // gives error with data's message.
                                    int pollCode = data.optInt("code", -1);
                                    if (pollCode == 0) {
                                        String url = data.optString("url", "");
                                        UtilsKt.checkNotNull(url);
                                        // The session values are read from the query parameters of
                                        // the returned url, not from the JSON.
                                        Map cookies = AuthManager.parseQuery(url);
                                        String sessdata = (String) cookies.get("SESSDATA");
                                        if (sessdata == null) {
                                            sessdata = "";
                                        }
                                        String biliJct = (String) cookies.get("bili_jct");
                                        if (biliJct == null) {
                                            biliJct = "";
                                        }
                                        String userId = (String) cookies.get("DedeUserID");
                                        // A DedeUserID that is missing or cannot be parsed gives
                                        // mid 0, which the check below rejects.
                                        Long parsedMid = NumberParser.toLongOrNull(userId == null ? "" : userId);
                                        long mid;
                                        if (parsedMid != null) {
                                            mid = parsedMid;
                                        } else {
                                            mid = 0L;
                                        }
                                        // Success needs all three values: a non-empty SESSDATA, a
                                        // non-empty bili_jct and a mid above 0. For example, a url
                                        // without bili_jct logs hasJct=false and returns error.
                                        // The log records only whether each value is present, not
                                        // the values themselves.
                                        if (sessdata.length() == 0 || biliJct.length() == 0 || mid <= 0L) {
                                            Log.w("AuthManager",
                                                    "pollWebLogin success but missing cookies: hasSess="
                                                    + (sessdata.length() > 0) + " hasJct=" + (biliJct.length() > 0)
                                                    + " mid=" + mid);
                                            result = MapHelper.mapOf(new SaveResult("status", "error"),
                                                    new SaveResult("message", "missing cookies"));
                                        } else {
                                            SaveResult status = new SaveResult("status", "success");
                                            SaveResult sessdataPair = new SaveResult("sessdata", sessdata);
                                            SaveResult jctPair = new SaveResult("bili_jct", biliJct);
                                            Long midValue = mid;
                                            SaveResult midPair = new SaveResult("mid", midValue);
                                            String refreshToken = data.optString("refresh_token", "");
                                            // refresh_token is "" when data lacks it.
                                            result = MapHelper.mapOf(status, sessdataPair, jctPair, midPair,
                                                    new SaveResult("refresh_token", refreshToken));
                                        }
                                    } else if (pollCode == 86038) {
                                        result = MapHelper.mapOf(new SaveResult("status", "expired"));
                                    } else if (pollCode == 86090) {
                                        result = MapHelper.mapOf(new SaveResult("status", "scanned"));
                                    } else if (pollCode == 86101) {
                                        result = MapHelper.mapOf(new SaveResult("status", "waiting"));
                                    } else {
                                        SaveResult status = new SaveResult("status", "error");
                                        String message = data.optString("message", "");
                                        result = MapHelper.mapOf(status, new SaveResult("message", message));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("AuthManager", "pollWebLogin error", e);
                        result = MapHelper.mapOf(new SaveResult("status", "error"));
                    }
                } else {
                    AtomicBoolean refreshing = AuthManager.refreshing;
                    UtilsKt.checkParameterIsNotNull("authCode", code);
                    try {
                        RequestSigner signer = RequestSigner.INSTANCE;
                        // The TV poll sends auth_code and local_id "0" through RequestSigner.sign.
                        // The signed entries are then joined with "&" by EntryFormatter to form
                        // the query string.
                        String response = AuthManager.httpGet(
                                "https://passport.bilibili.com/x/passport-tv-login/qrcode/poll?"
                                + CollectionUtils.joinTransformed(RequestSigner.sign(MapHelper.mapOf(
                                        new SaveResult("auth_code", code), new SaveResult("local_id", "0"))).entrySet(),
                                "&", null, new EntryFormatter(0), 30));
                        if (response == null) {
                            result = MapHelper.mapOf(new SaveResult("status", "error"));
                        } else {
                            JSONObject json = new JSONObject(response);
                            // The TV poll reads code at the top level. 86039 is its waiting code,
                            // where the web poll uses 86101; 86090 and 86038 mean the same in
                            // both.
                            int pollCode = json.optInt("code", -1);
                            if (pollCode == 0) {
                                JSONObject data = json.optJSONObject("data");
                                UtilsKt.checkNotNull(data);
                                SaveResult status = new SaveResult("status", "success");
                                String accessToken = data.optString("access_token", "");
                                SaveResult accessPair = new SaveResult("access_token", accessToken);
                                String refreshToken = data.optString("refresh_token", "");
                                SaveResult refreshPair = new SaveResult("refresh_token", refreshToken);
                                Long mid = data.optLong("mid", 0L);
                                SaveResult midPair = new SaveResult("mid", mid);
                                JSONObject cookieInfo = data.optJSONObject("cookie_info");
                                // cookie_info comes from optJSONObject, so it may be null in the
                                // success map.
                                result = MapHelper.mapOf(status, accessPair, refreshPair, midPair,
                                        new SaveResult("cookie_info", cookieInfo));
                            } else if (pollCode == 86090) {
                                result = MapHelper.mapOf(new SaveResult("status", "scanned"));
                            } else {
                                switch (pollCode) {
                                    case 86038:
                                        result = MapHelper.mapOf(new SaveResult("status", "expired"));
                                        break;
                                    case 86039:
                                        result = MapHelper.mapOf(new SaveResult("status", "waiting"));
                                        break;
                                    default: {
                                        SaveResult status = new SaveResult("status", "error");
                                        String message = json.optString("message", "");
                                        result = MapHelper.mapOf(status, new SaveResult("message", message));
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("AuthManager", "pollTvLogin error", e);
                        result = MapHelper.mapOf(new SaveResult("status", "error"));
                    }
                }
                // A map is posted in every path, including after exceptions, together with
                // loginType, code and the callback.
                profileView.handler.post(
                        new TaskRunnable6(loginType, profileView, code, result, loginCallback, 2));
                return;
            }
            // Handles a failed grade submission, and only while the overlay still shown is the
            // view that was passed. Example: failCount 0 becomes 1, so the overlay is shown again
            // for a retry. failCount 1 becomes 2, so the card is dismissed.
            case 4: {
                NativePlayerActivity activity = (NativePlayerActivity) owner;
                View view = (View) text;
                GradeOverlayState state = (GradeOverlayState) extra;
                if (UtilsKt.areEqual(activity.gradeOverlay, view)) {
                    int failCount = state.failCount + 1;
                    if (failCount >= 2) {
                        Toast.makeText(activity, activity.getString(R.string.cmd_grade_submit_fail), Toast.LENGTH_SHORT).show();
                        activity.dismissCommandCard();
                    } else {
                        // The new state is stored in the view's tag so that the next failure sees
                        // the raised count.
                        view.setTag(GradeOverlayState.copy$default(state, false, failCount, 1023));
                        // The selection shown again is one below number.
                        number--;
                        activity.gradeSelection = number;
                        activity.showGradeOverlay(view);
                        // After a failure the overlay is dismissed on a 6000 timer unless
                        // something else acts first.
                        activity.scheduleCommandDismiss(6000L);
                        Toast.makeText(activity, activity.getString(R.string.cmd_grade_submit_fail), Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
            // Same flow as branch 0, but for the player's own danmaku input. It clears
            // danmakuDraft and has no completion callback.
            case 5: {
                NativePlayerActivity activity = (NativePlayerActivity) owner;
                String error = (String) text;
                String message = (String) extra;
                View inputView = activity.danmakuInput;
                if (inputView != null) {
                    inputView.setEnabled(true);
                }
                if (error == null) {
                    UiHelper.showActivityToast(activity, R.string.player_danmaku_send_success, activity, 0);
                    DanmakuView danmakuView = activity.danmakuView;
                    if (danmakuView != null) {
                        int defaultFlag = DanmakuView.DEFAULT_FLAG;
                        // Colour is shown fully opaque.
                        danmakuView.showText(message, number | 0xff000000);
                    }
                    TextView textView3 = activity.danmakuInput;
                    if (textView3 != null) {
                        textView3.setText("");
                    }
                    activity.danmakuDraft = "";
                } else {
                    Toast.makeText(activity, activity.getString(R.string.player_danmaku_send_error, error), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Runs a plugin request and passes its result to the UI thread.
            case 6: {
                NativePlayerActivity activity = (NativePlayerActivity) owner;
                BlanaPlugin plugin = (BlanaPlugin) extra;
                String query = (String) text;
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                SaveResult result = null;
                try {
                    result = activity.runPluginRequest(plugin, query, number, new PlayerEventHandler(activity, 3));
                } catch (Exception ignored) {
                }
                activity.runOnUiThread(new TaskRunnable8(activity, result, query, 26));
                return;
            }
            // Fetches entries for category and query, then posts them with tag to the view's
            // handler.
            case 7: {
                PgcHomeView pgcHome = (PgcHomeView) owner;
                ListQuery query = (ListQuery) extra;
                String tag = (String) text;
                int category = this.number;
                List entries = pgcHome.fetchEntries(category, query, true);
                pgcHome.handler.post(new TaskRunnable6(pgcHome, entries, category, query, tag));
                return;
            }
            // Ends a load. The spinner, the loading flag and the pendingTask are handled even when
            // the entries are then discarded.
            case 8: {
                PgcHomeView pgcHome = (PgcHomeView) owner;
                List entries = (List) text;
                ListQuery query = (ListQuery) extra;
                pgcHome.loading = false;
                pgcHome.progressBar.setVisibility(View.GONE);
                pgcHome.focusHelper.finishLoading(true);
                ItemSource pendingTask = pgcHome.pendingTask;
                if (pendingTask != null) {
                    // The pending task runs once and is then dropped.
                    pendingTask.invoke();
                }
                pgcHome.pendingTask = null;
                // The entries are applied only if they are non-null and the category and query are
                // still current. The query is compared by identity, so an equal but different
                // ListQuery object counts as stale.
                if (entries != null && number == pgcHome.categoryIndex && query == pgcHome.currentEntry) {
                    String cacheKey = pgcHome.cacheKey(number, query);
                    LinkedHashMap listCache = pgcHome.listCache;
                    Object cached = listCache.get(cacheKey);
                    if (cached == null) {
                        cached = new ArrayList<>();
                        listCache.put(cacheKey, cached);
                    }
                    List cachedList = (List) cached;
                    // The cached list is refilled in place, so anyone holding that list sees the
                    // new entries. The adapter receives the fetched list itself.
                    cachedList.clear();
                    cachedList.addAll(entries);
                    pgcHome.contentAdapter.replaceItems(entries);
                }
                return;
            }
            // Builds a list around one item from a newer and an older page. It applies only in UP
            // mode and when number still matches episodeStart.
            case 9: {
                CommentPanel commentPanel = (CommentPanel) owner;
                JSONObject newerPage = (JSONObject) text;
                JSONObject olderPage = (JSONObject) extra;
                if (commentPanel.mode == PageTab.UP && number == commentPanel.episodeStart) {
                    ArrayList newerItems = commentPanel.parseVideoList(newerPage);
                    ArrayList olderItems = commentPanel.parseVideoList(olderPage);
                    Set keys = new LinkedHashSet<>();
                    ArrayList uniqueItems = new ArrayList<>();
                    // Newer items come first, so when both pages hold the same item, the copy from
                    // the newer page is kept.
                    ArrayList merged = CollectionUtils.plus(newerItems, olderItems);
                    int size = merged.size();
                    int i = 0;
                    while (i < size) {
                        CommentItem item = (CommentItem) merged.get(i);
                        i++;
                        // Deduplicate by aid when present, otherwise by bvid.
                        String key = null;
                        JSONObject data = item.data;
                        if (data != null) {
                            long aid = data.optLong("aid", 0L);
                            if (aid > 0L) {
                                key = String.valueOf(aid);
                            }
                        }
                        if (key == null) {
                            JSONObject data2 = item.data;
                            key = data2 != null ? data2.optString("bvid", "") : "";
                        }
                        // Items with an empty key are dropped, and so is every repeat of a key.
                        // Example: aid 5 in both pages leaves one item.
                        if (key.length() > 0 && keys.add(key)) {
                            uniqueItems.add(item);
                        }
                    }
                    // Finds the first item whose aid equals currentUpId, or whose bvid equals
                    // keyword when keyword is not empty. position ends as -1 when no item matches.
                    int position = 0;
                    Iterator it2 = uniqueItems.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            position = -1;
                            break;
                        }
                        CommentItem next = (CommentItem) it2.next();
                        JSONObject data = next.data;
                        if (data != null && data.optLong("aid", 0L) == commentPanel.currentUpId) {
                            break;
                        }
                        if (commentPanel.keyword.length() > 0) {
                            JSONObject data2 = next.data;
                            if (UtilsKt.areEqual(data2 != null ? data2.optString("bvid", "") : null,
                                    commentPanel.keyword)) {
                                break;
                            }
                        }
                        position++;
                    }
                    // When the item is not found, the panel's list is left unchanged and the next
                    // page is loaded.
                    if (position < 0) {
                        Toast.makeText(commentPanel.activity, R.string.up_space_locate_failed, Toast.LENGTH_SHORT).show();
                        commentPanel.loadNextPage();
                        return;
                    }
                    commentPanel.items = uniqueItems;
                    commentPanel.selectedIndex = position;
                    commentPanel.autoAdvance = true;
                    commentPanel.failed = false;
                    // A missing page counts as having nothing more to load.
                    commentPanel.autoPlay = newerPage != null ? newerPage.optBoolean("has_more", false) : false;
                    commentPanel.canLoadPrev = olderPage != null ? olderPage.optBoolean("has_more", false) : false;
                    // The aids are updated before the items are reset and the view scrolls to the
                    // selection.
                    commentPanel.updateAids();
                    commentPanel.resetItems(commentPanel.items);
                    commentPanel.scrollToSelected();
                }
                return;
            }
            // Summarises a backup import. Each result pairs a PlatformAdapter with an ApplyResult.
            // Example: results applying 3 and 4 items, one with an error, give the partial message
            // with 7 and that error.
            case 10: {
                ArrayList results = (ArrayList) owner;
                SettingsPanel2 settingsPanel2 = (SettingsPanel2) text;
                NativeMainActivity main = (NativeMainActivity) extra;
                ArrayList errors = new ArrayList<>();
                Iterator it3 = results.iterator();
                UtilsKt.checkNotNullParam("iterator(...)", it3);
                int applied = 0;
                while (it3.hasNext()) {
                    Object next = it3.next();
                    UtilsKt.checkNotNullParam("next(...)", next);
                    SaveResult saveResult = (SaveResult) next;
                    PlatformAdapter platformAdapter = (PlatformAdapter) saveResult.first;
                    ApplyResult applyResult = (ApplyResult) saveResult.second;
                    applied += applyResult.itemsApplied;
                    String errorMessage = applyResult.errorMessage;
                    if (errorMessage != null) {
                        // Each error is labelled with the string resource whose id getPriority
                        // returns.
                        errors.add(settingsPanel2.getContext().getString(platformAdapter.getPriority()) + ": " + errorMessage);
                    }
                }
                String summary;
                if (errors.isEmpty()) {
                    summary = settingsPanel2.getContext().getString(R.string.backup_import_success, Integer.valueOf(applied));
                } else {
                    summary = settingsPanel2.getContext().getString(R.string.backup_import_partial, Integer.valueOf(applied),
                            CollectionUtils.joinToString(errors, "; ", null, null, 62));
                }
                UtilsKt.checkNotNull(summary);
                Context context = settingsPanel2.getContext();
                View rootLayout = settingsPanel2.contentLayout;
                Toast.makeText(context, summary, Toast.LENGTH_LONG).show();
                // The toast is always shown. The screens are refreshed only while the panel is
                // attached and the activity is not finishing.
                if (settingsPanel2.isAttachedToWindow() && !main.isFinishing()) {
                    main.applyBackgroundColor(number);
                    main.resizeSidebarItems();
                    main.releaseActivityRef();
                    main.applyRecyclerLayout();
                    main.refreshAdapters();
                    if (!results.isEmpty()) {
                        Iterator it4 = results.iterator();
                        while (it4.hasNext()) {
                            // If any result belongs to DataFolder.ACCOUNTS, the tabs are reset and
                            // a user-info refresh is requested. The break makes this happen at
                            // most once.
                            if (((PlatformAdapter) ((SaveResult) it4.next()).first).createState() == DataFolder.ACCOUNTS) {
                                main.resetTabs();
                                AuthManager.refreshUserInfoIfStale(21600000L, new AccountCheck(main, 5));
                                break;
                            }
                        }
                    }
                    settingsPanel2.releaseActivityHelpers();
                    settingsPanel2.applyScrollbarStyle();
                    settingsPanel2.rebuildCategories();
                    // rootLayout must be set by now; otherwise throwUninitialized ends the branch.
                    if (rootLayout == null) {
                        UtilsKt.throwUninitialized("rootLayout");
                        throw null;
                    }
                    int paddingLeft = rootLayout.getPaddingLeft();
                    int paddingTop = rootLayout.getPaddingTop();
                    int paddingRight = rootLayout.getPaddingRight();
                    AppPrefs prefs = AppPrefs.INSTANCE;
                    // Bottom padding is gridBottomPadding times density, truncated. For example,
                    // 12 × 2.5 gives 30.
                    rootLayout.setPadding(paddingLeft, paddingTop, paddingRight,
                            (int) (AppPrefs.gridBottomPadding() * settingsPanel2.density));
                    settingsPanel2.restoreScrollAndFocus();
                }
                return;
            }
            // Applies one page of videos. Results are dropped when the activity is finishing or
            // when number is no longer requestSeq. The list is updated only in VIDEOS mode with
            // the same sort key.
            case 11: {
                UpSpaceActivity activity = (UpSpaceActivity) owner;
                String key = (String) text;
                JSONObject response = (JSONObject) extra;
                if (!activity.isFinishing() && number == activity.requestSeq) {
                    activity.videosLoading = false;
                    View loadingView = activity.loadingBar;
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (activity.listMode == ListMode.VIDEOS && UtilsKt.areEqual(activity.sortKey, key)) {
                        JSONObject page = response != null ? response.optJSONObject("page") : null;
                        int pageNumber = page != null ? page.optInt("pn", 0) : 0;
                        int pageSize = page != null ? page.optInt("ps", 0) : 0;
                        // Missing page fields fail the check: a valid page needs pn ≥ 1, ps ≥ 1
                        // and count ≥ 0. Anything else shows a failure toast and leaves the list
                        // unchanged.
                        int count = page != null ? page.optInt("count", -1) : -1;
                        if (pageNumber >= 1 && pageSize >= 1 && count >= 0) {
                            List parseVideoPage = activity.parseArchiveList(response);
                            View contentView = activity.contentList;
                            // index serves as a flag here. If the list had focus, focus moves to
                            // the tab while the content changes and is handed back by the task
                            // posted below.
                            if (contentView != null && contentView.hasFocus()) {
                                index = 1;
                            }
                            if (index != 0) {
                                activity.focusCurrentTab();
                            }
                            activity.currentPage = pageNumber;
                            activity.pageSize = pageSize;
                            activity.totalCount = count;
                            PageBar pageBar = activity.filterHeader;
                            if (pageBar != null) {
                                // The page count rounds up. Example: count 45 with ps 20 gives (45
                                // + 19) / 20 = 3, and a count of 0 shows 1 page.
                                pageBar.update(pageNumber, count <= 0 ? 1 : (count + pageSize - 1) / pageSize, count);
                            }
                            activity.showVideos(parseVideoPage, null);
                            // Copies go into the caches, keyed by sortKey, so later changes to the
                            // shown list do not alter them.
                            activity.listCache.put(activity.sortKey, new ArrayList<>(parseVideoPage));
                            activity.pageStateCache.put(activity.sortKey, new Triple(pageNumber, pageSize, count));
                            if (index != 0) {
                                View contentView2 = activity.contentList;
                                if (contentView2 != null) {
                                    contentView2.post(new UpSpaceTask(activity, 4));
                                }
                            }
                        } else {
                            Toast.makeText(activity, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return;
            }
            // Applies locate results, using number as the locate generation. It works like branch
            // 9 but on UpSpaceActivity's own list.
            default: {
                UpSpaceActivity activity = (UpSpaceActivity) owner;
                JSONObject newerPage = (JSONObject) text;
                JSONObject olderPage = (JSONObject) extra;
                boolean finishing = activity.isFinishing();
                ArrayList videoItems = activity.videoItems;
                if (!finishing && number == activity.locateGeneration) {
                    activity.videosLoading = false;
                    View loadingView = activity.loadingBar;
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    List newerItems = activity.parseArchiveList(newerPage);
                    List olderItems = activity.parseArchiveList(olderPage);
                    Set keys = new LinkedHashSet<>();
                    ArrayList uniqueItems = new ArrayList<>();
                    for (Object o : CollectionUtils.plus(newerItems, olderItems)) {
                        VideoItem videoItem = (VideoItem) o;
                        long aid = videoItem.aid;
                        // An item's key is its aid with prefix "a" when the aid is positive,
                        // otherwise its bvid with prefix "b". The first item with a given key
                        // wins.
                        if (keys.add(aid > 0L ? StringUtils.withPrefix(aid, "a") : StringUtil.concatString("b", videoItem.bvid))) {
                            uniqueItems.add(videoItem);
                        }
                    }
                    int position = 0;
                    Iterator it5 = uniqueItems.iterator();
                    while (true) {
                        if (!it5.hasNext()) {
                            position = -1;
                            break;
                        }
                        VideoItem next = (VideoItem) it5.next();
                        // An item matches on aid, or on bvid when locateBvid is not empty.
                        if (next.aid == activity.locateAid
                                || activity.locateBvid.length() > 0 && UtilsKt.areEqual(next.bvid, activity.locateBvid)) {
                            break;
                        }
                        position++;
                    }
                    // When nothing matches, locate mode ends and page 1 is reloaded.
                    if (position < 0) {
                        Toast.makeText(activity, R.string.up_space_locate_failed, Toast.LENGTH_SHORT).show();
                        activity.exitLocateMode();
                        activity.loadVideos(1, true);
                        return;
                    }
                    // videoItems is refilled in place because the adapter is notified of changes
                    // rather than given a new list.
                    videoItems.clear();
                    videoItems.addAll(uniqueItems);
                    VideoAdapter adapter = activity.videoAdapter;
                    if (adapter != null) {
                        adapter.notifyChanged();
                    }
                    activity.locateMode = true;
                    activity.canLoadNewer = newerPage != null ? newerPage.optBoolean("has_more", false) : false;
                    activity.canLoadOlder = olderPage != null ? olderPage.optBoolean("has_more", false) : false;
                    activity.updateLocateBounds();
                    View contentView = activity.contentList;
                    if (contentView != null) {
                        // The move to position is posted so that it runs after the list has taken
                        // the new items.
                        contentView.post(new ListPageLoader(activity, position, 1));
                    }
                }
                return;
            }
        }
    }

    /**
     * Fixes kind 3. number is the login type, and text is the qrcode_key or auth_code.
     */
    public TaskRunnable5(int number, String text, ProfileView owner, LoginCallback extra) {
        kind = 3;
        this.number = number;
        this.text = text;
        this.owner = owner;
        this.extra = extra;
    }

    /**
     * Fixes kind 7. number is the category to fetch.
     */
    public TaskRunnable5(PgcHomeView owner, int number, ListQuery extra, String text) {
        kind = 7;
        this.owner = owner;
        this.number = number;
        this.extra = extra;
        this.text = text;
    }

    /**
     * Fixes kind 8. number is the category the entries were fetched for.
     */
    public TaskRunnable5(PgcHomeView owner, List text, int number, ListQuery extra) {
        kind = 8;
        this.owner = owner;
        this.text = text;
        this.number = number;
        this.extra = extra;
    }

    /**
     * Fixes kind 6. number is passed on to runPluginRequest.
     */
    public TaskRunnable5(NativePlayerActivity owner, BlanaPlugin extra, String text, int number) {
        kind = 6;
        this.owner = owner;
        this.extra = extra;
        this.text = text;
        this.number = number;
    }

    /**
     * The caller chooses kind. A JSONObject extra suits the branches that read extra as a page: 9,
     * 11 and default.
     */
    public TaskRunnable5(Object owner, int number, Object text, JSONObject extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.number = number;
        this.text = text;
        this.extra = extra;
    }

    /**
     * Fixes kind 1. text is the title, extra the intro, and number the privacy value.
     */
    public TaskRunnable5(String text, String extra, int number, FavoritesGridView owner) {
        kind = 1;
        this.text = text;
        this.extra = extra;
        this.number = number;
        this.owner = owner;
    }
}
