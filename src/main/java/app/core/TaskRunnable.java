/*
 * Packs one of several kinds of deferred work into a single Runnable. taskType picks the kind: 0
 * to 12 each have their own branch, and any other value goes to the default branch. Each kind also
 * uses a long (an id, account or request token) and up to three Object slots (target, extra1,
 * extra2), whose types depend on the kind. runTask casts the slots back to the types that kind
 * expects, so the constructor and taskType must match or a ClassCastException follows. Some kinds
 * do blocking network work and hand the result to the main thread through a handler post or
 * runOnUiThread. Others first compare the stored token or source key with the current one and drop
 * results that no longer match.
 */
package app.core;

import android.view.Gravity;
import androidx.media3.exoplayer.ExoPlayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.DynamicDetailActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every slot is final and set once by a constructor; which type each slot holds is decided per
 * kind in runTask.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Picks the branch in runTask. The dedicated constructors fix it to 1, 2, 8 or 10; the two
     * generic constructors take it as an argument.
     */
    public final int taskType;

    /**
     * Means a video id, favorite id, account id, request token or generation, depending on the
     * kind. Kinds 6 to 12 compare it with or pass it on as a token.
     */
    public final long itemId;
    public final Object target;
    public final Object extra1;
    public final Object extra2;

    /**
     * Builds kind 1: itemId is the video id, extra1 the item and extra2 the card handed back with
     * the result.
     */
    public TaskRunnable(long itemId, CardOptionsHelper target, VideoItem item, VideoCardView card) {
        this.taskType = 1;
        this.itemId = itemId;
        this.target = target;
        this.extra1 = item;
        this.extra2 = card;
    }
    /**
     * Builds kind 2. The argument named newTitle is stored in extra2, which runTask reads as the
     * bvid passed to updateVideoFolders; fids goes to extra1.
     */
    public TaskRunnable(long itemId, String newTitle, String fids, CardOptionsHelper target) {
        this.taskType = 2;
        this.itemId = itemId;
        this.extra2 = newTitle;
        this.extra1 = fids;
        this.target = target;
    }
    /**
     * Builds kind 8: token is compared with playRequestId, extra2 holds the host map for rewriting
     * stream URLs, and extra1 holds the URL list scanned for a deadline.
     */
    public TaskRunnable(long token, NativePlayerActivity activity, LinkedHashMap mcdn, List videoUrlList) {
        this.taskType = 8;
        this.itemId = token;
        this.target = activity;
        this.extra2 = mcdn;
        this.extra1 = videoUrlList;
    }
    /**
     * Builds kind 10, which resolves a play URL for the video through the given plugin under the
     * given token.
     */
    public TaskRunnable(NativePlayerActivity activity, BlanaPlugin plugin, ItemSource video, long token) {
        this.taskType = 10;
        this.target = activity;
        this.extra2 = plugin;
        this.extra1 = video;
        this.itemId = token;
    }
    /**
     * Generic constructor with an explicit kind. The order (target, itemId, extra2, extra1) must
     * give each slot the type the chosen branch casts it to.
     */
    public TaskRunnable(Object target, long itemId, Object extra2, Object extra1, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.itemId = itemId;
        this.extra2 = extra2;
        this.extra1 = extra1;
    }
    /**
     * Like the previous constructor, but with extra2 before itemId. The differing position of the
     * long is what keeps the two overloads distinct.
     */
    public TaskRunnable(Object target, Object extra2, long itemId, Object extra1, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.extra2 = extra2;
        this.itemId = itemId;
        this.extra1 = extra1;
    }

    /**
     * Runs the task body and passes any Throwable, including checked JSON exceptions, through
     * sneakyThrow unwrapped.
     */
    @Override // java.lang.Runnable
    public final void run() {
        try {
            runTask();
        } catch (Throwable thrown) {
            // sneakyThrow never returns. The throw statement only gives run a terminating path,
            // and the original Throwable propagates rather than a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Each case casts its payloads from the four slots and ends with return, so no case falls into
     * the next.
     */
    private void runTask() throws Exception {
        CardOptionsHelper helper;
        long favId;
        JSONArray list;
        VideoItem item;
        switch (this.taskType) {
            // Kind 0 builds the favorite-folder picker from a loaded folder list: a title, one
            // checkable row per folder in a scroll area, a hint and an OK button. The picker is
            // attached to the host's root layout.
            case 0: {
                //loadFavoriteList
                helper = (CardOptionsHelper) this.target;
                favId = this.itemId;
                list = (JSONArray) this.extra2;
                item = (VideoItem) this.extra1;

                // Cleared first, so it is reset on every path, including the early returns below.
                helper.listLoading = false;

                // If the helper has no overlay any more, the loaded list is dropped and nothing is
                // built.
                if (helper.overlay == null) return;
                // A non-positive id, a null list or an empty list shows the empty-picker toast
                // instead of an empty panel.
                if (favId <= 0 || list == null || list.length() == 0) {
                    Toast.makeText(helper.getHostContext(), R.string.favorite_picker_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored on the helper only after the list has passed the checks above.
                helper.requestId = favId;
                View anchorView = helper.host;
                float s = helper.scale;
                // The light theme uses a darkened theme color. The value is passed to every row's
                // check updater.
                int overlayColor = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
                Context context = helper.getHostContext();
                Context context1 = context;
                LinearLayout listPanel = new LinearLayout(context1);
                listPanel.setOrientation(LinearLayout.VERTICAL);
                // Sizes scale with helper.scale. For example, at scale 2.0 the panel gets 40 px of
                // horizontal and 32 px of vertical padding.
                int px = (int) (20 * s);
                int py = (int) (16 * s);
                GradientDrawable panelBg = UiHelper.paddedDrawable(listPanel, px, py, px, py);
                DrawableUtils.applyRoundedBackground(panelBg, AppPrefs.isLightTheme() ? (AppPrefs.isLightTheme() ? -1 : -14737633) : -434036447, s, 12.0f);
                listPanel.setBackground(panelBg);
                // Elevation exists only from API 21, so older devices get a flat panel.
                if (Build.VERSION.SDK_INT >= 21) {
                    listPanel.setElevation(10 * s);
                }
                // A clickable panel consumes touches itself, so taps on it do not reach the views
                // behind it.
                listPanel.setClickable(true);
                Context context2 = helper.getHostContext();
                Context context3 = context2;
                TextView header = new TextView(context3);
                // setTextAndCheck sets the title text, and its boolean result picks one of the two
                // header colors.
                header.setTextColor(UiHelper.setTextAndCheck(R.string.favorite_picker_title, header) ? -1728053248 : -905969665);
                // Base size in sp before the app font scale is applied. It is reused for the row
                // labels and the OK button.
                double baseTextSize = 18.0f;
                ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * baseTextSize), header);
                header.setPadding((int) (4 * s), 0, 0, (int) (10 * s));
                listPanel.addView(header);
                ArrayList<LayoutState> items = new ArrayList<>();
                ArrayList<View> rows = new ArrayList<>();
                Context context4 = helper.getHostContext();
                Context context5 = context4;
                LinearLayout list2 = new LinearLayout(context5);
                list2.setOrientation(LinearLayout.VERTICAL);
                int count = list.length();
                // From each folder object the loop reads the id, title, media count and fav state.
                // It also reads a private flag from bit 0 of attr, so an attr of 3 counts as
                // private.
                for (int i = 0; i < count; i++) {
                    JSONObject item2 = list.getJSONObject(i);
                    long folderId = item2.optLong("id");
                    String title = item2.optString("title", "");
                    int mediaCount = item2.optInt("media_count", 0);
                    // Any non-zero fav_state counts as already containing the video.
                    boolean faved = item2.optInt("fav_state", 0) != 0;
                    boolean isPrivate = (item2.optInt("attr", 0) & 1) != 0;
                    Context context6 = helper.getHostContext();
                    Context context7 = context6;
                    FrameLayout checkBox = new FrameLayout(context7);
                    Context context8 = helper.getHostContext();
                    Context context9 = context8;
                    ImageView check = new ImageView(context9);
                    check.setImageResource(R.drawable.ic_check);
                    check.setColorFilter(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                    // INVISIBLE keeps the icon's space in the layout while it is hidden.
                    check.setVisibility(faved ? View.VISIBLE : View.INVISIBLE);
                    int checkSize = (int) (18 * s);
                    // 17 is Gravity.CENTER, which centers the check inside its frame.
                    checkBox.addView(check, new FrameLayout.LayoutParams(checkSize, checkSize, 17));
                    Context context10 = helper.getHostContext();
                    Context context11 = context10;
                    TextView nameTv = new TextView(context11);
                    // The label is the title plus the count; for example, a folder titled Music
                    // with 12 items reads "Music (12)".
                    nameTv.setText(title + " (" + mediaCount + ")");
                    ViewUtils.setTextSizeSp((float) UiHelper.setTextColorAndGetScaledSize(nameTv, AppPrefs.isLightTheme() ? -570425344 : -167772161, baseTextSize), nameTv);
                    nameTv.setPadding((int) (12 * s), 0, (int) (8 * s), 0);
                    // One line with an end ellipsis, so a long title cannot make the row taller.
                    nameTv.setMaxLines(1);
                    nameTv.setEllipsize(TextUtils.TruncateAt.END);
                    Context context12 = helper.getHostContext();
                    Context context13 = context12;
                    LinearLayout row = new LinearLayout(context13);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    int rowPx = (int) (10 * s);
                    int rowPy = (int) (5 * s);
                    row.setPadding(rowPx, rowPy, rowPx, rowPy);
                    row.addView(checkBox, new LinearLayout.LayoutParams((int) (22 * s), (int) (22 * s)));
                    // In these layout params, -2 is WRAP_CONTENT and -1 is MATCH_PARENT.
                    row.addView(nameTv, new LinearLayout.LayoutParams(-2, -2));
                    // Only private folders get the lock icon, placed after the name.
                    if (isPrivate) {
                        Context context14 = helper.getHostContext();
                        Context context15 = context14;
                        ImageView lock = new ImageView(context15);
                        lock.setImageResource(R.drawable.ic_lock);
                        lock.setColorFilter(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                        LinearLayout.LayoutParams lockParams = new LinearLayout.LayoutParams((int) (14 * s), (int) (14 * s));
                        lockParams.setMarginEnd((int) (8 * s));
                        row.addView(lock, lockParams);
                    }
                    list2.addView(row, new LinearLayout.LayoutParams(-1, -2));
                    // Per-row state: folder id, the fav flag passed for two fields, the check
                    // frame and the icon. All states are collected in items and handed to the
                    // helper.
                    LayoutState state = new LayoutState(folderId, faved, faved, checkBox, check, null);
                    UiUpdateTask checkUi = new UiUpdateTask(check, state, checkBox, helper, overlayColor, 0);
                    items.add(state);
                    // Invoked once right away, so the row's check styling matches its starting
                    // state before any click.
                    checkUi.invoke();
                    // Clicks go to ClickHandler (kind 4), which shares this row's state and
                    // updater.
                    row.setOnClickListener(new ClickHandler(state, checkUi, 4));
                    // rows holds the navigable views in display order, and index 0 is the first
                    // folder.
                    rows.add(row);
                }
                Context context16 = helper.getHostContext();
                Context context17 = context16;
                ScrollContainer scroll = new ScrollContainer(context17);
                scroll.setFillViewport(false);
                // Scroll height is capped at 55% of the screen height; for example, a 2000 px tall
                // screen gives 1100 px.
                scroll.setMaxHeightPx((int) (anchorView.getResources().getDisplayMetrics().heightPixels * 0.55f));
                scroll.addView(list2, new ViewGroup.LayoutParams(-1, -2));
                listPanel.addView(scroll, new LinearLayout.LayoutParams(-1, -2));
                Context context18 = helper.getHostContext();
                Context context19 = context18;
                LinearLayout btnRow = new LinearLayout(context19);
                btnRow.setOrientation(LinearLayout.HORIZONTAL);
                btnRow.setGravity(Gravity.CENTER_VERTICAL);
                btnRow.setPadding(0, (int) (12 * s), 0, 0);
                Context context20 = helper.getHostContext();
                Context context21 = context20;
                TextView hintTv = new TextView(context21);
                hintTv.setText(hintTv.getContext().getString(R.string.favorite_picker_hint));
                hintTv.setTextColor(AppPrefs.isLightTheme() ? 1627389952 : -2046820353);
                double hintTextSize = 14.0f;
                ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * hintTextSize), hintTv);
                // The hint takes weight 1 with zero width, so it fills the space left of the OK
                // button.
                btnRow.addView(hintTv, new LinearLayout.LayoutParams(0, -2, 1.0f));
                Context context22 = helper.getHostContext();
                Context context23 = context22;
                TextView okBtn = new TextView(context23);
                ViewUtils.setTextSizeSp((float) UiHelper.setTextColorAndGetScaledSize(okBtn, UiHelper.setTextAndCheck(R.string.common_ok, okBtn) ? -1728053248 : -905969665,
                        baseTextSize), okBtn);
                okBtn.setPadding(px, (int) (8 * s), px, (int) (8 * s));
                btnRow.addView(okBtn, new LinearLayout.LayoutParams(-2, -2));
                listPanel.addView(btnRow, new LinearLayout.LayoutParams(-1, -2));
                // The OK button is added after all folder rows, so it is the last entry in
                // listItemViews.
                rows.add(okBtn);
                // The confirm action gets the helper and the video item the picker was opened for.
                okBtn.setOnClickListener(new ConfirmClickAction(helper, item));
                // The previous overlay is hidden, not removed, before the picker overlay goes on
                // top.
                View currentOverlay = helper.overlay;
                if (currentOverlay != null) {
                    currentOverlay.setVisibility(View.INVISIBLE);
                }
                // createOverlay gets a VoidAction of kind 1 on the helper as its callback.
                FrameLayout overlay = helper.createOverlay(new VoidAction(helper, 1));
                // Width is 45% of the screen width, clamped to 280 to 480 scaled px. For example,
                // 1920 px at scale 1.5 gives 864, which the 720 maximum caps.
                int listWidth = (int) (anchorView.getResources().getDisplayMetrics().widthPixels * 0.45f);
                int minW = (int) (280 * s);
                int maxW = (int) (480 * s);
                if (listWidth < minW) listWidth = minW;
                if (listWidth > maxW) listWidth = maxW;
                overlay.addView(listPanel, new FrameLayout.LayoutParams(listWidth, -2, 17));
                // The full-size overlay is added to the host's root layout and covers it.
                helper.findRootLayout().addView(overlay, new FrameLayout.LayoutParams(-1, -1));
                // The overlay, item states and views are stored together, and the highlight starts
                // on the first row.
                helper.listOverlay = overlay;
                helper.items = items;
                helper.listItemViews = rows;
                helper.listSelectedIndex = 0;
                helper.updateListHighlight();
                return;
            }
            // Kind 1 sends a signed request to cancel a dislike for the video, then reports
            // success or failure to the main thread.
            case 1: {
                //cancel dislike
                long videoId = this.itemId;
                helper = (CardOptionsHelper) this.target;
                item = (VideoItem) this.extra1;
                VideoCardView removedCard = (VideoCardView) this.extra2;
                boolean success;
                try {
                    String csrf = BilibiliApi.getBiliJct();
                    // Without the CSRF token no request is sent, and the result is failure.
                    if (csrf != null) {
                        SaveResult gotoParam = new SaveResult("goto", "av");
                        SaveResult idParam = new SaveResult("id", String.valueOf(videoId));
                        SaveResult midParam = new SaveResult("mid", String.valueOf(AccountStore.getActiveAccountId()));
                        // The reason id sent is always 1.
                        SaveResult reasonParam = new SaveResult("reason_id", String.valueOf(1));
                        Map params = MapUtils.mapOfPairsOrEmpty(gotoParam, idParam, midParam, reasonParam, new SaveResult("csrf", csrf));
                        // If sign returns null, the unsigned parameters are sent instead.
                        Map signed = RequestSigner.INSTANCE.sign(params, true);
                        // All parameters go into the URL query joined with "&"; the form body is
                        // empty.
                        String response = BilibiliApi.postForm("https://api.bilibili.com/x/web-interface/feedback/dislike/cancel?"
                                + CollectionUtils.joinTransformed((signed != null ? signed : params).entrySet(), "&", null, new EntryFormatter(7), 30), "",
                                HttpHeaders.build(true, false));
                        // Success means a non-null response whose JSON code reads as 0 through
                        // optInt.
                        success = response != null && new JSONObject(response).optInt("code") == 0;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    Log.e("BilibiliApi", "cancelDislikeRecommend error", e);
                    success = false;
                }
                // The outcome, item and removed card go back to the main thread on every path.
                helper.mainHandler.post(new DislikeResultRunnable(success, item, removedCard, helper));
                return;
            }
            // Kind 2 updates which folders hold the video, then posts the boolean result to the
            // main thread as CardResultRunnable kind 1.
            case 2: {
                long aid = this.itemId;
                String bvid = (String) this.extra2;
                String fids = (String) this.extra1;
                helper = (CardOptionsHelper) this.target;

                boolean ok = BilibiliApi.INSTANCE.updateVideoFolders(aid, bvid, fids);
                helper.mainHandler.post(new CardResultRunnable(helper, ok, 1));

                return;
            }
            // Kind 3 looks up a location string from the first source that applies. The order is:
            // a non-empty opus id, then the article info when the activity is in opus mode with a
            // positive cvid, then a non-empty bvid.
            case 3: {
                String opusId = (String) this.target;
                DynamicDetailActivity activity = (DynamicDetailActivity) this.extra2;
                long cvid = this.itemId;
                String bvid = (String) this.extra1;
                String location;
                // opusId and bvid must be non-null here; an empty string skips that source.
                if (opusId.length() > 0) {
                    location = BilibiliApi.INSTANCE.fetchLocation(opusId);
                } else if (activity.isOpusMode() && cvid > 0L) {
                    // The article id is sent in the request URL as an int.
                    int articleId = (int) cvid;
                    try {
                        String response = BilibiliApi.httpGet(10000, "https://api.bilibili.com/x/article/viewinfo?id=" + articleId,
                                HttpHeaders.build(true, false));
                        JSONObject root;
                        JSONObject data;
                        // A null response, a non-zero code (a missing code reads as -1), a missing
                        // data object or an empty location all give null.
                        if (response == null || (root = new JSONObject(response)).optInt("code", -1) != 0
                                || (data = root.optJSONObject("data")) == null
                                || (location = data.optString("location", "")) == null || location.length() <= 0) {
                            location = null;
                        }
                    } catch (Exception e) {
                        Log.e("BilibiliApi", "getArticleLocation error cvid=" + articleId, e);
                        location = null;
                    }
                } else if (bvid.length() > 0) {
                    location = BilibiliApi.INSTANCE.fetchLocation(bvid);
                } else {
                    location = null;
                }
                // Only a found location is posted, as TaskRunner kind 17 on the activity's main
                // handler.
                if (location != null) {
                    activity.mainHandler.post(new TaskRunner(activity, location, 17));
                }
                return;
            }
            // Kind 4 may open the first-sync progress dialog on the history view. The caller's
            // cancel flag is shared with the dialog's task.
            case 4: {
                HistoryView view = (HistoryView) this.target;
                long accountId = this.itemId;
                ValueHolder dialogHolder = (ValueHolder) this.extra2;
                AtomicBoolean cancelled = (AtomicBoolean) this.extra1;
                // The progress dialog is shown only while the view is attached, the same account
                // is still active, the context is an Activity, the list is empty and no loading
                // indicator shows.
                if (view.isAttachedToWindow() && AccountStore.getActiveAccountId() == accountId) {
                    Context ctx55 = view.getContext();
                    Activity activity = ctx55 instanceof Activity ? (Activity) ctx55 : null;
                    if (activity != null
                            && view.items.isEmpty()
                            && !view.focusState.visible) {
                        view.emptyText.setVisibility(View.GONE);
                        // The progress label starts at 0.
                        String progressLabel = view.getContext().getString(R.string.history_first_sync_progress, 0);
                        // HistorySyncTask gets the cancel flag and the view as the dialog's
                        // callback.
                        ClearCallback dialog = new ClearCallback(
                                activity, progressLabel, true, new HistorySyncTask(cancelled, view));
                        // The dialog is published to the caller's holder and to view.activeRequest
                        // before it is shown.
                        dialogHolder.value = dialog;
                        view.activeRequest = dialog;
                        dialog.show();
                    }
                }
                return;
            }
            // Kind 5 passes a fetched first-sync page, with its account id, view and dialog, to
            // HistoryView.applyFirstSyncPage.
            case 5: {
                ArrayList records = (ArrayList) this.target;
                long accountId = this.itemId;
                HistoryView view = (HistoryView) this.extra2;
                ClearCallback dialog = (ClearCallback) this.extra1;
                HistoryView.applyFirstSyncPage(records, accountId, view, dialog);
                return;
            }
            // Kind 6 delivers loaded subtitle tracks, but only while the activity still has the
            // same source key and request token.
            case 6: {
                NativePlayerActivity activity = (NativePlayerActivity) this.target;
                String loadedSourceKey = (String) this.extra2;
                long gen = this.itemId;
                ArrayList result = (ArrayList) this.extra1;
                if (UtilsKt.areEqual(activity.sourceKey, loadedSourceKey) && activity.requestToken == gen) {
                    // Every subtitle view gets the same list instance.
                    for (SubtitleView sv : (List<SubtitleView>) activity.getSubtitleViews()) {
                        sv.tracks = result;
                    }
                    // The lyrics fetch starts only when subtitles are enabled and there is at
                    // least one track. PlayerCommand kinds 27 and 28 are its two callbacks.
                    if (AppPrefs.isSubtitleEnabled() && !result.isEmpty()) {
                        SubtitleView subtitleSync = activity.subtitleSync;
                        subtitleSync.fetchLyrics(0, loadedSourceKey, gen, new PlayerCommand(activity, 27), new PlayerCommand(activity, 28));
                    }
                }
                return;
            }
            // Kind 7 installs new sprite thumbnail data for the current source. The data is
            // discarded if the source or the token has changed.
            case 7: {
                String videoSourceUrl = (String) this.target;
                NativePlayerActivity activity = (NativePlayerActivity) this.extra2;
                long activeToken = this.itemId;
                VideoShot videoShot = (VideoShot) this.extra1;
                if (UtilsKt.areEqual(videoSourceUrl, activity.sourceKey) && activeToken == activity.requestToken) {
                    SpriteCache spriteCache = activity.spriteCache;
                    if (spriteCache != null) {
                        // reset gets videoShot even when it is null.
                        spriteCache.reset(videoShot);
                    }
                    // Bumped before the preload below, so the new load carries a fresh id; the
                    // slice and position fields restart from their initial values.
                    activity.thumbRequestId += 1L;
                    activity.resetPending = false;
                    activity.sliceIndex = -1;
                    activity.sliceRow = -1;
                    activity.shotPosition = 0L;
                    if (videoShot != null && spriteCache != null) {
                        ExoPlayer player = activity.player;
                        // Uses the player position if a player exists, otherwise the pending
                        // position. A negative value is clamped to 0 before the sheet of that
                        // place is loaded ahead (dropped if newer sprite data comes meanwhile).
                        long currentPositionMs = player != null ? player.getCurrentPosition() : activity.resumePositionMs;
                        long i2 = currentPositionMs >= 0L ? currentPositionMs : 0L;
                        CidMatcher current = new CidMatcher(activity.thumbRequestId, activity, 1);
                        // The tile load runs on the activity's executor, and the clamped position
                        // is captured for the lambda.
                        activity.executor.execute(() -> spriteCache.loadTile(i2, current));
                    }
                }
                return;
            }
            // Kind 8 applies a re-sign result. A non-empty host map rewrites stream URLs in the
            // cached play info and updates the deadline; an empty map schedules a retry.
            case 8: {
                final long reqToken = this.itemId;
                final NativePlayerActivity activity = (NativePlayerActivity) this.target;
                final LinkedHashMap mcdn = (LinkedHashMap) this.extra2;
                final Object videoUrlList = this.extra1;
                // A stale token or a finishing activity drops the result.
                if (reqToken != activity.playRequestId || activity.isFinishing()) {
                    return;
                }
                if (!mcdn.isEmpty()) {
                    // The map is cached on the activity before any URL is rewritten.
                    activity.cachedStreams = mcdn;
                    int streamCount = 0;
                    StreamInfo localStreamInfo = activity.streamInfo;
                    JSONObject playInfo = localStreamInfo != null ? localStreamInfo.playInfo : null;
                    // Rewriting needs play info from the current stream; without it, only the
                    // cache and deadline are updated.
                    if (playInfo != null && !mcdn.isEmpty()) {
                        // One counter is shared by every replaceHosts call below, so it totals the
                        // rewrites across all arrays.
                        MutableInt hits = new MutableInt();
                        // Visits the video and audio arrays, then dolby video and audio, then flac
                        // audio. Missing arrays are skipped, and a non-object element reaches
                        // replaceHosts as null.
                        JSONArray video = playInfo.optJSONArray("video");
                        if (video != null) {
                            int n = video.length();
                            int i = 0;
                            while (i < n) {
                                JSONObject obj = video.optJSONObject(i);
                                StreamUrls.replaceHosts(mcdn, hits, obj);
                                i = i + 1;
                            }
                        }
                        JSONArray audio = playInfo.optJSONArray("audio");
                        if (audio != null) {
                            int n2 = audio.length();
                            int i3 = 0;
                            while (i3 < n2) {
                                JSONObject obj2 = audio.optJSONObject(i3);
                                StreamUrls.replaceHosts(mcdn, hits, obj2);
                                i3 = i3 + 1;
                            }
                        }
                        JSONObject dolby = playInfo.optJSONObject("dolby");
                        if (dolby != null) {
                            JSONArray dv = dolby.optJSONArray("video");
                            if (dv != null) {
                                int n3 = dv.length();
                                int i4 = 0;
                                while (i4 < n3) {
                                    JSONObject obj3 = dv.optJSONObject(i4);
                                    StreamUrls.replaceHosts(mcdn, hits, obj3);
                                    i4 = i4 + 1;
                                }
                            }
                            JSONArray da = dolby.optJSONArray("audio");
                            if (da != null) {
                                int n4 = da.length();
                                int i5 = 0;
                                while (i5 < n4) {
                                    JSONObject obj4 = da.optJSONObject(i5);
                                    StreamUrls.replaceHosts(mcdn, hits, obj4);
                                    i5 = i5 + 1;
                                }
                            }
                        }
                        JSONObject flac = playInfo.optJSONObject("flac");
                        // A missing flac object passes null to replaceHosts.
                        StreamUrls.replaceHosts(mcdn, hits, flac != null ? flac.optJSONObject("audio") : null);
                        Log.w("StreamUrlRewriter", "SR resign urls=" + hits.value);
                        // streamCount stays 0 when there is no play info.
                        streamCount = hits.value;
                    }
                    activity.logOverlay().info("sig  ▶ 静默换签 " + mcdn.size() + " 条流 (回写 " + streamCount + ")");
                    // The first URL in the list with a parseable deadline wins; if none has one,
                    // setDeadline gets null.
                    Long deadline = null;
                    Iterator it = ((Iterable) videoUrlList).iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }

                        String element = (String) it.next();

                        Long parsedDeadline = MediaUtils.parseDeadline(element);
                        if (parsedDeadline != null) {
                            deadline = parsedDeadline;
                            break;
                        }
                    }
                    activity.setDeadline(deadline);
                } else if (activity.resignRetries < activity.maxResignRetries) {
                    activity.resignRetries++;
                    PlayerTask runnable = new PlayerTask(activity, 29);
                    // The retry runnable is kept on the activity as pendingRetry before it is
                    // posted.
                    activity.pendingRetry = runnable;
                    activity.mainHandler.postDelayed(runnable, 60_000L);
                } else {
                    activity.logOverlay().error("sig  ⚠ 静默换签失败，退回 403 兜底");
                }
                return;
            }
            // Kind 9 reloads the stream URL under the given token and refreshes the UI.
            case 9: {
                final NativePlayerActivity activity = (NativePlayerActivity) this.target;
                final StreamInfo streamInfo = (StreamInfo) this.extra2;
                final long reqToken = this.itemId;
                final List videoUrlList = (List) this.extra1;

                try {
                    NativePlayerActivity.loadStream(activity, streamInfo.url, false, null, reqToken, videoUrlList, false, 0L, 96);
                    activity.updateUi();
                } finally {
                    // In finally, so reloading is cleared even if loadStream or updateUi throws.
                    activity.reloading = false;
                }

                return;
            }
            case 10: {
                // resolve the play URL, preferring a fresh prefetched one
                final NativePlayerActivity activity = (NativePlayerActivity) this.target;
                final ItemSource video = (ItemSource) this.extra1;
                final long reqToken = this.itemId;
                BlanaPlugin plugin = (BlanaPlugin) this.extra2;

                try {
                    final String sourceKey = activity.getSource();
                    // A blank source stores the empty-source message and runs FlagResetTask kind 0
                    // on the UI thread, with no plugin request.
                    if (StringUtils2.isBlank(sourceKey)) {
                        String msg = activity.getString(R.string.player_blana_empty_source);
                        activity.emptyMessage = msg;
                        activity.runOnUiThread(new FlagResetTask(0, video, activity));
                    } else {
                        // The plugin's durationSeconds is clamped to 3..20 and passed as the
                        // request limit; for example, 60 becomes 20 and 0 becomes 3.
                        int retryLimit = UtilsKt.coerceIn(plugin.config.durationSeconds, 3, 20);
                        ValueHolder urlHolder = new ValueHolder();
                        ValueHolder labelHolder = new ValueHolder();
                        final String loadedSourceKey = sourceKey;
                        SaveResult cached = null;
                        // A prefetched URL is reused only if it exists, was resolved for this same
                        // source and is at most 120,000 ms old by elapsedRealtime.
                        String p8 = activity.resolvedPrimaryUrl;
                        if (p8 != null) {
                            String p9 = activity.resolvedSource;
                            if (UtilsKt.areEqual(p9, loadedSourceKey)) {
                                if (SystemClock.elapsedRealtime() - activity.resolvedAtMs <= 120_000L) {
                                    String p10 = activity.resolvedSecondaryUrl;
                                    cached = new SaveResult(p8, p10);
                                }
                            }
                        }
                        // A plugin request is made when nothing cached qualifies or the cached
                        // primary URL fails isValidEntry. A null result leaves both holders empty.
                        if (cached == null || !NativePlayerActivity.isValidEntry((String) cached.first)) {
                            SaveResult resolved = activity.runPluginRequest(plugin, loadedSourceKey, retryLimit, new PlayerEventHandler(activity, 3));
                            if (resolved != null) {
                                urlHolder.value = resolved.first;
                                labelHolder.value = resolved.second;
                            }
                        } else {
                            urlHolder.value = cached.first;
                            String p13 = (String) cached.second;
                            // A cached entry without a label gets the prefetch label string.
                            if (p13 == null) {
                                String p14 = activity.getString(R.string.player_blana_prefetch);
                                p13 = p14;
                            }
                            labelHolder.value = p13;
                        }
                        // PlaybackStartTask runs on the UI thread with the holders and token,
                        // whether or not a URL was found.
                        activity.runOnUiThread(new PlaybackStartTask(activity, urlHolder, video, labelHolder, reqToken));
                    }
                } catch (Exception e) {
                    // Any exception in this branch runs FlagResetTask kind 1 on the UI thread
                    // instead.
                    activity.runOnUiThread(new FlagResetTask(1, video, activity));
                }

                return;
            }
            // Kind 11 shows a quality-not-reached banner for 2500 ms, but only while
            // isQualityNotReached still holds for the token.
            case 11: {
                final NativePlayerActivity activity = (NativePlayerActivity) this.target;
                final String from = (String) this.extra1;
                final String quality = (String) this.extra2;
                final long reqToken = this.itemId;
                if (activity.isQualityNotReached(reqToken)) {
                    String qMessage = activity.getString(R.string.player_banner_quality_not_reached, quality, from);
                    // The banner's host is the player view's parent if that is a FrameLayout, else
                    // the content view's first child if that is one; otherwise nothing is shown.
                    View v = activity.playerView;
                    ViewParent vParent = v != null ? v.getParent() : null;
                    FrameLayout viewGroup = vParent instanceof FrameLayout ? (FrameLayout) vParent : null;
                    if (viewGroup == null) {
                        ViewGroup viewGroup2 = (FrameLayout) activity.findViewById(android.R.id.content);
                        View childAt = viewGroup2 != null ? viewGroup2.getChildAt(0) : null;
                        viewGroup = childAt instanceof FrameLayout ? (FrameLayout) childAt : null;
                        if (viewGroup == null) {
                            return;
                        }
                    }
                    // The banner is created and added only once, then reused by later calls.
                    if (activity.hintBanner == null) {
                        BannerView newBanner = new BannerView(activity);
                        viewGroup.addView(newBanner, Assertions.createLayoutParams(activity));
                        activity.hintBanner = newBanner;
                    }
                    BannerView banner = activity.hintBanner;
                    if (banner != null) {
                        BannerView.showNow(banner, qMessage, 2500L, 4);
                    }
                }

                return;
            }
            case 12: {
                //async comment的回调
                final CommentPanel panel = (CommentPanel) this.target;
                final long reqToken = this.itemId;
                final JSONObject result = (JSONObject) this.extra1;
                final JSONObject cursor = (JSONObject) this.extra2;

                // The reply page is applied only if the panel is still on the comments tab and its
                // current user id equals the token; otherwise the late result is dropped.
                if (panel.mode == PageTab.COMMENTS && panel.currentUserId == reqToken) {
                    panel.applyReplyPage(cursor, result);
                }
                return;
            }
            // Any other taskType updates the video detail activity's playback record for an
            // episode, guarded by title and account.
            default: {
                VideoDetailActivity activity = (VideoDetailActivity) this.target;
                String title = (String) this.extra2;
                long mid = this.itemId;
                VideoItem ep = (VideoItem) this.extra1;

                // Stops when the activity is finishing, or when the shown title differs from the
                // requested one; a null videoInfo compares as a null title.
                if (activity.isFinishing()) return;
                VideoInfo info = activity.videoInfo;
                if (!UtilsKt.areEqual(info != null ? info.title : null, title)) return;

                // A positive mid requires a logged-in session whose active account is mid; a mid
                // of 0 or less skips this check.
                if (mid > 0L) {
                    if (!AuthManager.isLoggedIn() || AccountStore.getActiveAccountId() != mid) {
                        return;
                    }
                }
                // keep whichever episode record was watched later
                VideoItem current = activity.playbackRecord;
                // A null ep keeps the current record, and a tie on viewAt takes ep. For example,
                // with current at 100, an ep at 100 replaces it and an ep at 90 does not.
                activity.playbackRecord = ep == null || current != null && ep.viewAt < current.viewAt ? current : ep;
                // The history display is refreshed even when the record is unchanged.
                activity.updateWatchHistory();
                return;
            }
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as is. T is
        // inferred as RuntimeException at the call site, so no checked exception needs declaring.
        throw (T) thrown;
    }
}
