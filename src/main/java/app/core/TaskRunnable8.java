/*
 * Runs one of many small deferred jobs picked by an integer kind. Each job casts its three untyped
 * captured arguments to the types it expects. Callers build an instance and hand it to a Handler,
 * Activity.runOnUiThread or a worker. Some jobs post further runnables to the UI thread or a main
 * handler, as kind 4 does by creating kind 5 of this class after saving an image. Many jobs first
 * check that their target is still current, so results that arrive for an older request or a
 * closed screen are dropped. Any kind without its own case runs the stream-loading default branch.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.BackgroundAudioService;
import com.elvetix.bt.DynamicDetailActivity;
import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.io.Closeable;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Shared runnable for small deferred tasks; {@code kind} selects which task runs
 * with the three captured arguments.
 */
public final class TaskRunnable8 implements Runnable {
    /**
     * Selects the branch of run. Values 0 to 28 each have their own case, and every other value,
     * negative ones included, falls to the default branch. If a field below has the wrong type for
     * the chosen kind, run throws ClassCastException when it casts that field.
     */
    public final int kind;
    /**
     * Meaning depends on kind: an ExoPlayer listener for kind 0, the audio service for kinds 1 to
     * 3, a Long id for kinds 18 and 24, and the player activity for kinds 25 to 28 and the default
     * branch.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    /**
     * Takes kind last, after the three arguments. All fields are final, so an instance runs the
     * same job with the same inputs each time it is run.
     */
    public TaskRunnable8(Object primary, Object secondary, Object tertiary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public final void run() {
        // success starts true and only kind 13's failure paths clear it; kind 14 folds it into its
        // own result. visibleFlag stays 0, which kind 23 passes as the visible state of its empty
        // view.
        int kind = this.kind;
        boolean success = true;
        int visibleFlag = 0;
        switch (kind) {
            case 0:
                {
                    // The video input-format-changed event (1009), now delivered to the androidx.media3
                    // renderer listener, which stores the format on the player and reports it to the
                    // analytics listeners.
                    androidx.media3.exoplayer.video.VideoRendererEventListener listener =
                            (androidx.media3.exoplayer.video.VideoRendererEventListener) this.primary;
                    androidx.media3.common.Format format = (androidx.media3.common.Format) this.secondary;
                    androidx.media3.exoplayer.DecoderReuseEvaluation info =
                            (androidx.media3.exoplayer.DecoderReuseEvaluation) this.tertiary;
                    listener.onVideoInputFormatChanged(format, info);
                    return;
                }
            case 1:
                {
                    // Kinds 1 to 3 deliver a result for a PlayerSession request to the audio
                    // service.
                    BackgroundAudioService service = (BackgroundAudioService) this.primary;
                    PlayerSession session = (PlayerSession) this.secondary;
                    String url = (String) this.tertiary;
                    // The result applies only if the service is not stopped, is still the live
                    // instance and still holds this same session. A reply to an older session, or
                    // one that arrives after stop, has no effect and leaves refreshing untouched.
                    if (!service.stopped && BackgroundAudioService.instance == service && service.request == session) {
                        service.refreshing = false;
                        // A null URL ends the service instead of changing the stream.
                        if (url == null) {
                            service.stopSelf();
                        } else {
                            // With no player the URL is dropped, but refreshing has already been
                            // cleared.
                            ExoPlayer player = service.player;
                            if (player != null) {
                                // Play-when-ready is read before the item is swapped, so a paused
                                // player stays paused and a playing one resumes after prepare on
                                // the new URI.
                                boolean wasPlaying = player.getPlayWhenReady();
                                Uri uri = Uri.parse(url);
                                player.setMediaItem(new androidx.media3.common.MediaItem.Builder().setUri(uri).build());
                                player.prepare();
                                if (wasPlaying) {
                                    player.play();
                                }
                            }
                        }
                    }
                    return;
                }
            case 2:
                {
                    BackgroundAudioService service = (BackgroundAudioService) this.primary;
                    PlayerSession session = (PlayerSession) this.secondary;
                    Boolean value = (Boolean) this.tertiary;
                    if (!service.stopped && BackgroundAudioService.instance == service && service.request == session) {
                        // A non-null value sets the liked state and republishes playback state.
                        // Null counts as a failed request and only shows a toast.
                        if (value != null) {
                            service.liked = value;
                            service.updatePlaybackState();
                        } else {
                            Toast.makeText(service, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    return;
                }
            case 3:
                {
                    BackgroundAudioService service = (BackgroundAudioService) this.primary;
                    PlayerSession session = (PlayerSession) this.secondary;
                    Bitmap cover = (Bitmap) this.tertiary;
                    if (!service.stopped && BackgroundAudioService.instance == service && service.request == session) {
                        // The cover may be null; updatePlaybackState runs after it is stored.
                        service.cover = cover;
                        service.updatePlaybackState();
                    }
                    return;
                }
            case 4:
                {
                    NativeMainActivity activity = (NativeMainActivity) this.primary;
                    DownloadDetailPanel request = (DownloadDetailPanel) this.secondary;
                    // The host activity comes from the panel, not from the primary argument, and
                    // both outcomes are posted to it.
                    Activity hostActivity = (NativeMainActivity) request.activity;
                    byte[] data = (byte[]) this.tertiary;
                    // Decodes the raw image bytes through BitmapOptionsDecoder and saves them. A
                    // null file means the save failed, and the panel gets UiTask3 kind 2;
                    // otherwise kind 5 of this class runs on the UI thread with the file.
                    File file = activity.saveImageFile(new BitmapOptionsDecoder(0, data));
                    if (file == null) {
                        hostActivity.runOnUiThread(new UiTask3(2, request));
                    } else {
                        hostActivity.runOnUiThread(new TaskRunnable8(file, activity, request, 5));
                    }
                    return;
                }
            case 5:
                {
                    File file = (File) this.primary;
                    NativeMainActivity activity = (NativeMainActivity) this.secondary;
                    DownloadDetailPanel request = (DownloadDetailPanel) this.tertiary;
                    AppPrefs prefs = AppPrefs.INSTANCE;
                    String absolutePath = file.getAbsolutePath();
                    UtilsKt.checkNotNullParam("getAbsolutePath(...)", absolutePath);
                    // Both preferences are written before applyCustomBackground runs, path first
                    // and mode second.
                    AppPrefs.putStringPref("custom_background_user_path", absolutePath);
                    AppPrefs.putIntPref("custom_background_mode", UtilsKt.coerceInInt(3, 0, 3));
                    activity.applyCustomBackground();
                    ((SettingsActionHandler) request.host).apply();
                    // The overlay reference may be null, in which case nothing is dismissed; the
                    // toast still shows.
                    OverlayDismisser dismisser = (OverlayDismisser) request.activityRef;
                    if (dismisser != null) {
                        dismisser.dismiss(true);
                    }
                    Context context = (Context) request.context;
                    Toast.makeText(context, context.getString(R.string.bg_image_qr_applied), Toast.LENGTH_SHORT).show();
                    return;
                }
            case 6:
                {
                    Closer link = (Closer) this.primary;
                    Handler handler = (Handler) this.secondary;
                    Context context = (Context) this.tertiary;
                    // Resolves the holder's raw link first. When resolution gives null, a
                    // NoOpHolder is passed instead of a parsed link, so the TaskRunner kind 5
                    // posted to the handler gets a value either way.
                    String shortUrl = LinkParser.resolveShortLink(((PlayerHandle) link).rawLink);
                    Closer resolved = shortUrl != null ? LinkParser.parseLink(shortUrl) : NoOpHolder.INSTANCE;
                    handler.post(new TaskRunner(context, resolved, 5));
                    return;
                }
            case 7:
                {
                    EmotePicker picker = (EmotePicker) this.primary;
                    List items = (List) this.secondary;
                    // The metrics supply only the screen height used to size the recycler.
                    DisplayMetrics metrics = (DisplayMetrics) this.tertiary;
                    OverlayDismisser popup = picker.popup;
                    Activity activity = picker.activity;
                    // Nothing is built when the popup is gone or hidden, or when its activity is
                    // finishing, so a late result never touches a dismissed picker.
                    if (popup != null && popup.isShowing() && !activity.isFinishing()) {
                        // An empty list replaces the body with a failure view 200 dp tall and
                        // leaves items and selection as they were.
                        if (items.isEmpty()) {
                            ViewGroup body = picker.bodyContainer;
                            if (body == null) {
                                // bodyContainer has to be set before this runs. If it is not,
                                // throwUninitialized reports it and the throw null after it ends
                                // the branch.
                                UtilsKt.throwUninitialized("body");
                                throw null;
                            }
                            body.removeAllViews();
                            ViewGroup body1 = picker.bodyContainer;
                            if (body1 == null) {
                                UtilsKt.throwUninitialized("body");
                                throw null;
                            }
                            body1.addView(picker.createLoadingView(R.string.comment_emote_load_failed),
                                    new FrameLayout.LayoutParams(-1, picker.dp(200)));
                        } else {
                            int heightPixels = metrics.heightPixels;
                            picker.items = items;
                            // The previous selection goes through coerceInRange with the new
                            // list's indices before any tab exists. selectCategory is called with
                            // the result once the whole layout is attached.
                            picker.selectedIndex = UtilsKt.coerceInRange(picker.selectedIndex, UtilsKt.indicesOf(items));
                            ArrayList itemViews = picker.itemViews;
                            // itemViews is cleared and refilled in list order, so entry i of
                            // itemViews is the tab for item i, matching the index given to that
                            // tab's click and key listeners.
                            itemViews.clear();
                            ViewGroup body = picker.bodyContainer;
                            if (body == null) {
                                UtilsKt.throwUninitialized("body");
                                throw null;
                            }
                            body.removeAllViews();
                            LinearLayout layout = new LinearLayout(activity);
                            layout.setOrientation(1);
                            ViewGroup group = UiHelper.newLayoutWithGravity(activity, 0, 8388627);
                            Iterator iterator = picker.items.iterator();
                            int index = 0;
                            while (iterator.hasNext()) {
                                Object o = iterator.next();
                                int nextIndex = index + 1;
                                // Guards the running index against wrapping negative if the count
                                // ever passes Integer.MAX_VALUE.
                                if (index < 0) {
                                    UtilsKt.throwIndexOverflow();
                                    throw null;
                                }
                                // Each element is cast to EmotePackage; any other element type
                                // fails here.
                                EmotePackage category = (EmotePackage) o;
                                TextView view = new TextView(activity);
                                int categoryId = category.id;
                                // Category ids map to titles: 1 common, 2 TV, 4 kaomoji, 53 hot,
                                // and any other id falls back to the picker title string.
                                String string = activity.getString(categoryId != 1
                                        ? categoryId != 2
                                        ? categoryId != 4
                                        ? categoryId != 53 ? R.string.comment_emote_picker_title
                                        : R.string.comment_emote_category_hot : R.string.comment_emote_category_kaomoji
                                        : R.string.comment_emote_category_tv : R.string.comment_emote_category_common);
                                UtilsKt.checkNotNullParam("getString(...)", string);
                                view.setText(string);
                                view.setGravity(Gravity.CENTER);
                                view.setMaxLines(1);
                                double textSizeBase = 16.0F;
                                AppPrefs prefs = AppPrefs.INSTANCE;
                                double fontScale = AppPrefs.appFontScale();
                                Double.isNaN(textSizeBase);
                                // Text size is 16 sp scaled by the app font scale; a scale of 1.25
                                // gives 20 sp.
                                view.setTextSize(2, (float) (textSizeBase * fontScale));
                                view.setPadding(picker.dp(14), 0, picker.dp(14), 0);
                                view.setClickable(true);
                                ViewUtils.applyFocusStyle(view);
                                // Each tab's listeners capture its own index, so clicks and key
                                // navigation refer back to the picker by position.
                                view.setOnClickListener(new TabClickListener(index, 1, picker));
                                view.setOnFocusChangeListener(new FocusEffectListener(1, picker));
                                view.setOnKeyListener(new KeyNavigationListener2(index, 0, picker));
                                itemViews.add(view);
                                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-2, picker.dp(36));
                                params.setMargins(0, 0, picker.dp(6), 0);
                                group.addView(view, params);
                                index = nextIndex;
                            }
                            layout.addView(group, new LinearLayout.LayoutParams(-1, -2));
                            PlayerListAdapter adapter = new PlayerListAdapter(picker);
                            FadingRecyclerView recycler = new FadingRecyclerView(activity);
                            recycler.setItemAnimator(null);
                            recycler.setHasFixedSize(true);
                            recycler.setClipToPadding(false);
                            recycler.setPadding(0, picker.dp(4), 0, picker.dp(4));
                            recycler.setDescendantFocusability(262144);
                            recycler.setFocusable(false);
                            recycler.setAdapter(adapter);
                            // The recycler and adapter are stored on the picker before the layout
                            // is attached and before selectCategory runs at the end.
                            picker.recyclerView = recycler;
                            picker.adapter = adapter;
                            // Recycler height is the smaller of 250 dp and 46% of screen height,
                            // raised to at least 160 dp. With a 1080 px screen, dp(250) = 500 and
                            // dp(160) = 320, 0.46 × 1080 = 496.8 truncates to 496 and the height
                            // is 496. With a 600 px screen, 276 is raised to 320.
                            int min = Math.min(picker.dp(250), (int) (heightPixels * 0.46F));
                            int minHeight = picker.dp(160);
                            int height = min < minHeight ? minHeight : min;
                            layout.addView(recycler, new LinearLayout.LayoutParams(-1, height));
                            ViewGroup body2 = picker.bodyContainer;
                            if (body2 == null) {
                                UtilsKt.throwUninitialized("body");
                                throw null;
                            }
                            body2.addView(layout, new FrameLayout.LayoutParams(-1, -2));
                            picker.selectCategory(picker.selectedIndex);
                        }
                    }
                    return;
                }
            case 8:
                {
                    ChapterAdapter state = (ChapterAdapter) this.primary;
                    ScrollView scroll = (ScrollView) this.secondary;
                    View view = (View) this.tertiary;
                    Integer integer = 14;
                    int index = state.selectedIndex;
                    // Adding 0.5 before truncation rounds 14 dp to pixels. At density 2.0, 28.5
                    // becomes 28, so the requested rectangle runs from −28 to height + 28 in the
                    // view's coordinates.
                    int margin = (int) (integer * state.density + 0.5f);
                    // The first item scrolls to the very top and the last item to the bottom of
                    // the scroll content. Middle items only ask for their own rectangle, widened
                    // above and below by 14 dp.
                    if (index == 0) {
                        scroll.smoothScrollTo(0, 0);
                    } else if (index == ((List) state.items).size() - 1) {
                        // A scroll view with no child scrolls to 0.
                        View childAt = scroll.getChildAt(0);
                        scroll.smoothScrollTo(0, childAt != null ? childAt.getHeight() : 0);
                    } else {
                        int top = -margin;
                        int width = view.getWidth();
                        int height = view.getHeight();
                        // The true argument asks for an immediate move rather than an animated
                        // one.
                        view.requestRectangleOnScreen(new Rect(0, top, width, margin + height),
                                true);
                    }
                    return;
                }
            case 9:
                {
                    File file = (File) this.primary;
                    Context context = (Context) this.secondary;
                    UpdateInfo entry = (UpdateInfo) this.tertiary;
                    Handler handler = MainHandler.handler;
                    // The checking flag is cleared first, whatever the outcome.
                    MainHandler.checking = false;
                    // A cancellation wins over the download result, even when a file exists: the
                    // progress is dismissed and nothing is installed.
                    if (MainHandler.cancelled.get()) {
                        MainHandler.dismissProgress();
                    } else if (file == null) {
                        String string = context.getString(R.string.download_failed);
                        UtilsKt.checkNotNullParam("getString(...)", string);
                        MainHandler.showMessage(string);
                    } else {
                        SharedPreferences prefs = InstallerHelper.prefs;
                        // The pending install is recorded with the entry's updatedAt before the
                        // message shows and the installer is launched.
                        InstallerHelper.recordPendingInstall(context, file, entry.updatedAt);
                        String string = context.getString(R.string.download_installing);
                        UtilsKt.checkNotNullParam("getString(...)", string);
                        MainHandler.showMessage(string);
                        InstallerHelper.launchInstaller(context, file);
                    }
                    return;
                }
            case 10:
                {
                    View anchor = (TextView) this.primary;
                    DynamicDetailActivity detail = (DynamicDetailActivity) this.secondary;
                    ScrollView scroll = (ScrollView) this.tertiary;
                    int bottom = anchor.getBottom();
                    View content = detail.contentLayout;
                    // The target is the anchor's bottom plus the content layout's bottom padding,
                    // or plus 0 when there is no content layout.
                    int target = bottom + (content != null ? content.getPaddingBottom() : 0);
                    int height = scroll.getHeight();
                    // Scrolls only when the target lies below the visible area, leaving it 20
                    // scaled pixels above the bottom edge. Bottom 1500, padding 40, height 1000,
                    // scrollY 300 and scale 2 give 1540 > 1300, so it scrolls to 1540 − 1000 + 40
                    // = 580.
                    if (target > scroll.getScrollY() + height) {
                        scroll.smoothScrollTo(0, target - height + (int) (detail.getScale() * 20));
                    }
                    return;
                }
            case 11:
                {
                    HorizontalScrollView thumbnails = (HorizontalScrollView) this.primary;
                    ScrollView scroll = (ScrollView) this.secondary;
                    DynamicDetailActivity detail = (DynamicDetailActivity) this.tertiary;
                    int top = thumbnails.getTop();
                    // Scrolls up only when the thumbnail row's top is above the visible area,
                    // leaving 20 scaled pixels of space and stopping at 0. Top 30 with scale 2
                    // gives −10, which is clamped to 0.
                    if (top < scroll.getScrollY()) {
                        int target = top - (int) (detail.getScale() * 20);
                        scroll.smoothScrollTo(0, target < 0 ? 0 : target);
                    }
                    return;
                }
            case 12:
                DynamicFeedView.onRailLoaded((ArrayList) this.primary, (DynamicFeedView) this.secondary, (List) this.tertiary);
                return;
            case 13:
                {
                    ArrayList ids = (ArrayList) this.primary;
                    FavoritesGridView grid = (FavoritesGridView) this.secondary;
                    List list = (List) this.tertiary;
                    BilibiliApi api = BilibiliApi.INSTANCE;
                    try {
                        // Every failure path clears success. An empty id list sends no request,
                        // and neither does a missing CSRF token. A null response or a code other
                        // than 0 counts as failure, and any exception is logged and treated the
                        // same way.
                        if (!ids.isEmpty()) {
                            String csrf = BilibiliApi.getBiliJct();
                            if (csrf != null) {
                                // The ids are joined with commas in list order, so ids 5, 9 and 2
                                // give sort=5,9,2, followed by the CSRF token.
                                String response = BilibiliApi.postForm("https://api.bilibili.com/x/v3/fav/folder/sort",
                                        "sort=" + CollectionUtils.joinToString(ids, ",", null, null, 62) + "&csrf=" + csrf, HttpHeaders.build(true, false));
                                if (response != null) {
                                    // A missing code field reads as −1, so it counts as failure.
                                    int code = new JSONObject(response).optInt("code", -1);
                                    if (code != 0) {
                                        Log.w("BilibiliApi", "sortFavoriteFolders code=" + code + " resp=" + response);
                                    }
                                    if (code != 0) {
                                        success = false;
                                    }
                                } else {
                                    success = false;
                                }
                            } else {
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                    } catch (Exception e) {
                        Log.e("BilibiliApi", "sortFavoriteFolders error", e);
                        success = false;
                    }
                    // The outcome and the list go back through the grid's main handler in UiTask
                    // kind 3, whether or not the request succeeded.
                    grid.mainHandler.post(new UiTask(grid, success, list, 3));
                    return;
                }
            case 14:
                {
                    VideoItem item = (VideoItem) this.primary;
                    FolderInfo folder = (FolderInfo) this.secondary;
                    FavoritesGridView grid = (FavoritesGridView) this.tertiary;
                    long aid = item.aid;
                    // A non-positive aid is looked up from the bvid. If that lookup returns null,
                    // aid becomes 0 and the favorites call is skipped through the short-circuit
                    // below.
                    if (aid <= 0L) {
                        BilibiliApi api = BilibiliApi.INSTANCE;
                        VideoInfo info = BilibiliApi.getVideoPage(item.bvid);
                        if (info != null) {
                            aid = info.aid;
                        } else {
                            aid = 0L;
                        }
                    }
                    // The result is true only when aid is positive and the call that takes the
                    // video out of the open folder reports success. success is still true here.
                    boolean ok = aid <= 0L || !BilibiliApi.INSTANCE.addToFavorites(aid, String.valueOf(folder.folderId), "") ? false : success;
                    // The outcome is posted to the grid's main handler together with the item and
                    // folder in ResultRunnable2.
                    grid.mainHandler.post(new ResultRunnable2(ok, grid, item, folder));
                    return;
                }
            case 15:
                {
                    BinaryFunction callback = (BinaryFunction) this.primary;
                    File file = (File) this.secondary;
                    Throwable error = (Throwable) this.tertiary;
                    // A null callback drops the result; otherwise the callback receives the file's
                    // absolute path along with the error argument.
                    if (callback != null) {
                        callback.apply(file.getAbsolutePath(), error);
                    }
                    return;
                }
            case 16:
                {
                    Activity activity = ((DocumentPicker) this.primary).activity;
                    Uri uri = (Uri) this.secondary;
                    CallbackSet callbacks = (CallbackSet) this.tertiary;
                    Throwable error;
                    outer: {
                        inner: {
                            Closeable closeable;
                            try {
                                // If opening the stream throws, the action and close are skipped
                                // and that exception becomes the reported error.
                                closeable = activity.getContentResolver().openOutputStream(uri);
                                // A null stream leaves the inner block and skips both the action
                                // and close. It then reaches the same UiTask3 kind 9 that a
                                // completed write reaches.
                                if (closeable == null) {
                                    break inner;
                                }
                            } catch (Throwable ex1) {
                                error = ex1;
                                break outer;
                            }
                            try {
                                callbacks.action.invoke(closeable);
                            } catch (Throwable ex1) {
                                // If the action throws, close errors are attached to the original
                                // exception through Closer.closeFinally, so the first failure is the one
                                // reported. The stream is never closed twice.
                                try {
                                    throw ex1;
                                } catch (Throwable ex2) {
                                    try {
                                        Closer.closeFinally(closeable, ex1);
                                        throw ex2;
                                    } catch (Throwable ex3) {
                                        error = ex3;
                                        break outer;
                                    }
                                }
                            }
                            // After the action succeeds, the stream is closed here; if close
                            // throws, that exception is reported instead of success.
                            try {
                                closeable.close();
                            } catch (Throwable ex1) {
                                error = ex1;
                                break outer;
                            }
                        }
                        // If posting the success task throws, that exception becomes the error.
                        try {
                            activity.runOnUiThread(new UiTask3(9, callbacks));
                            return;
                        } catch (Throwable ex1) {
                            error = ex1;
                        }
                    }
                    // Every failure ends here by posting TaskRunner kind 21 with the error caught.
                    activity.runOnUiThread(new TaskRunner(callbacks, error, 21));
                    return;
                }
            case 17:
                {
                    BinaryFunction callback = (BinaryFunction) this.primary;
                    String path = (String) this.secondary;
                    Throwable error = (Throwable) this.tertiary;
                    // Works like kind 15, but the caller passes the path string itself; a null
                    // callback drops the result.
                    if (callback != null) {
                        callback.apply(path, error);
                    }
                    return;
                }
            case 18:
                {
                    Long id = (Long) this.primary;
                    GroupPickerPanel picker = (GroupPickerPanel) this.secondary;
                    String name = (String) this.tertiary;
                    // A null id means creating the group failed, and only a toast is shown.
                    if (id == null) {
                        Toast.makeText(picker.activity, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        // The new group is appended and marked checked before rebuildRows and
                        // updateConfirmText run, so both see it as selected.
                        picker.groups.add(new RelationTag(0, id.longValue(), name));
                        picker.checked.put(id, Boolean.TRUE);
                        picker.rebuildRows();
                        picker.updateConfirmText();
                        View rows = picker.rowsColumn;
                        if (rows == null) {
                            UtilsKt.throwUninitialized("rowsColumn");
                            throw null;
                        }
                        // Focus moves in a task posted to rowsColumn, so it runs later on that
                        // view's queue, after this rebuild has returned.
                        rows.post(new FocusTask(picker, 0));
                    }
                    return;
                }
            case 19:
                {
                    List groups = (List) this.primary;
                    Set selected = (Set) this.secondary;
                    GroupPickerPanel picker = (GroupPickerPanel) this.tertiary;
                    Activity activity = picker.activity;
                    // Both the group list and the selected ids must be non-null; if either is
                    // missing, a failure toast shows instead of the dialog.
                    if (groups != null && selected != null) {
                        // Selection state is applied before the finishing check, so checked
                        // mirrors the selected ids even when no dialog is built.
                        picker.selectedIds = selected;
                        LinkedHashMap checked = picker.checked;
                        checked.clear();
                        Iterator iterator = selected.iterator();
                        while (iterator.hasNext()) {
                            checked.put(((Number) iterator.next()).longValue(), Boolean.TRUE);
                        }
                        ArrayList groupList = picker.groups;
                        float density = picker.density;
                        // The dialog is built, and groups replaced, only while the activity is
                        // neither finishing nor destroyed.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            groupList.clear();
                            groupList.addAll(groups);
                            LinearLayout layout = new LinearLayout(activity);
                            layout.setOrientation(1);
                            layout.setClickable(true);
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setColor(GroupPickerPanel.backgroundColor());
                            drawable.setCornerRadius(12.0F * density);
                            layout.setBackground(drawable);
                            // Elevation is set only on API 21 and above.
                            if (Build.VERSION.SDK_INT >= 21) {
                                layout.setElevation(10 * density);
                            }
                            int horizontal = (int) (20 * density);
                            int vertical = (int) (16 * density);
                            layout.setPadding(horizontal, vertical, horizontal, vertical);
                            TextView title = new TextView(activity);
                            title.setText(activity.getString(R.string.follow_group_picker_title));
                            AppPrefs prefs = AppPrefs.INSTANCE;
                            title.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                            double titleSize = 18.0F;
                            double titleScale = AppPrefs.appFontScale();
                            Double.isNaN(titleSize);
                            // The title is 18 sp times the app font scale; the hint below uses 14
                            // sp times the same scale.
                            title.setTextSize(2, (float) (titleSize * titleScale));
                            title.setPadding((int) (4 * density), 0, 0, (int) (10 * density));
                            layout.addView(title);
                            LinearLayout rowsColumn = new LinearLayout(activity);
                            rowsColumn.setOrientation(1);
                            // rowsColumn is stored on the picker before rebuildRows is called,
                            // which the null check further down depends on.
                            picker.rowsColumn = rowsColumn;
                            picker.rebuildRows();
                            ScrollContainer scroll = new ScrollContainer(activity);
                            scroll.setFillViewport(false);
                            // Caps the scroll container at 55% of screen height through
                            // setMaxHeightPx, for example 1100 px on a 2000 px screen.
                            scroll.setMaxHeightPx((int) (activity.getResources().getDisplayMetrics().heightPixels * 0.55F));
                            LinearLayout column = picker.rowsColumn;
                            if (column == null) {
                                UtilsKt.throwUninitialized("rowsColumn");
                                throw null;
                            }
                            scroll.addView(column, new ViewGroup.LayoutParams(-1, -2));
                            layout.addView(scroll, new LinearLayout.LayoutParams(-1, -2));
                            LinearLayout footer = new LinearLayout(activity);
                            footer.setOrientation(0);
                            footer.setGravity(Gravity.CENTER_VERTICAL);
                            footer.setPadding(0, (int) (12 * density), 0, 0);
                            TextView hint = new TextView(activity);
                            hint.setText(activity.getString(R.string.follow_group_picker_hint));
                            hint.setTextColor(AppPrefs.isLightTheme() ? 1627389952 : -2046820353);
                            double hintSize = 14.0F;
                            double hintScale = AppPrefs.appFontScale();
                            Double.isNaN(hintSize);
                            hint.setTextSize(2, (float) (hintScale * hintSize));
                            footer.addView(hint, new LinearLayout.LayoutParams(0, -2, 1.0F));
                            // confirmBtn is assigned inside the call, so updateConfirmText, which
                            // runs after the footer is added, can reach the button.
                            footer.addView(picker.confirmBtn = picker.makeActionButton("", new ConfirmSelectionAction(picker, 0)));
                            layout.addView(footer);
                            picker.updateConfirmText();
                                int widthPx;
                            int minPx;
                            int maxPx;
                            // Dialog width is 45% of screen width, clamped between 280 dp and 480
                            // dp. At 1080 px and density 3, 486 is raised to 840. At 1920 px and
                            // density 2, 864 lies within 560 to 960 and stays as it is. The
                            // overlay result is stored in picker.dialog, and its target is read
                            // for focus.
                            View anchor = (picker.dialog = MediaHelper2.showOverlay(picker.activity, layout,
                                    new FrameLayout.LayoutParams((widthPx = (widthPx = (int) (activity.getResources()
                                    .getDisplayMetrics().widthPixels * 0.45F)) < (minPx = (int) (280 * density)) ? minPx : widthPx)
                                    > (maxPx = (int) (480 * density)) ? maxPx : widthPx, -2, 17), 0.4F, false, null, new ConfirmSelectionAction(picker, 1),
                                    new ConfirmSelectionAction(picker, 2), 112)).target;
                            // Initial focus is posted to the overlay's target view only when one
                            // exists.
                            if (anchor != null) {
                                anchor.post(new FocusTask(picker, 2));
                            }
                        }
                    } else {
                        Toast.makeText(activity, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            case 20:
                {
                    TextView anchor = (TextView) this.primary;
                    DatePicker start = (DatePicker) this.secondary;
                    DatePicker end = (DatePicker) this.tertiary;
                    ArrayList list = new ArrayList();
                    ArrayList list1 = new ArrayList();
                    // Focusable views from both date pickers are collected into two lists. The
                    // first entry of the first list is preferred, and the second list is used only
                    // when the first is empty.
                    BaseModel.collectFocusableViews(list, list1, start);
                    BaseModel.collectFocusableViews(list, list1, end);
                    View focusTarget = (View) CollectionUtils.firstOrNullList(list.isEmpty() ? list1 : list);
                    // If there is no candidate, or it refuses focus, the anchor text view takes
                    // focus instead.
                    if (focusTarget == null || !focusTarget.requestFocus()) {
                        anchor.requestFocus();
                    }
                    return;
                }
            case 21:
                {
                    // The media-period queue update of the analytics collector, now the androidx.media3
                    // collector's own (it copies the queue, keeps the playing and reading periods and
                    // refreshes their timelines from the player).
                    androidx.media3.exoplayer.analytics.AnalyticsCollector collector =
                            (androidx.media3.exoplayer.analytics.AnalyticsCollector) this.primary;
                    collector.updateMediaPeriodQueueInfo((List) this.secondary,
                            (androidx.media3.exoplayer.source.MediaSource.MediaPeriodId) this.tertiary);
                    return;
                }
            case 22:
                {
                    // The downstream-format event, now androidx.media3's source event dispatcher and
                    // listener (app.core.MediaSourceEventDispatcher is the old copy of that dispatcher).
                    androidx.media3.exoplayer.source.MediaSourceEventListener.EventDispatcher dispatcher =
                            (androidx.media3.exoplayer.source.MediaSourceEventListener.EventDispatcher) this.primary;
                    Object listener = this.secondary;
                    // The window index and period id come from the dispatcher, so the listener
                    // learns which window and period the format change belongs to.
                    androidx.media3.exoplayer.source.MediaLoadData data = (androidx.media3.exoplayer.source.MediaLoadData) this.tertiary;
                    ((androidx.media3.exoplayer.source.MediaSourceEventListener) listener)
                            .onDownstreamFormatChanged(dispatcher.windowIndex, dispatcher.mediaPeriodId, data);
                    return;
                }
            case 23:
                {
                    MessageCenterView view = (MessageCenterView) this.primary;
                    PrivateConversation conversation = (PrivateConversation) this.secondary;
                    List items = (List) this.tertiary;
                    PrivateConversation pending = view.pendingJump;
                    RecyclerView recycler = view.recyclerView;
                    // Results apply only if the view is still waiting for this same conversation;
                    // a reply for any other conversation is dropped.
                    if (UtilsKt.areEqual(pending, conversation)) {
                        View loading = view.loadingIndicator;
                        if (loading == null) {
                            UtilsKt.throwUninitialized("loadingIndicator");
                            throw null;
                        }
                        loading.setVisibility(View.GONE);
                        // A null list is a failed load: a toast shows, and the adapter gets the
                        // empty list.
                        if (items == null) {
                            Toast.makeText(view.getContext(), R.string.msg_load_failed, Toast.LENGTH_SHORT).show();
                        }
                        ListAdapter adapter = view.adapter;
                        if (adapter == null) {
                            UtilsKt.throwUninitialized("adapter");
                            throw null;
                        }
                        adapter.submitList(items == null ? EmptyList.INSTANCE : items);
                        View empty = view.emptyView;
                        if (empty == null) {
                            UtilsKt.throwUninitialized("emptyView");
                            throw null;
                        }
                        // The empty view is hidden (8) when there are items, and otherwise shown
                        // with visibleFlag 0, which includes a failed load.
                        empty.setVisibility(items != null && !items.isEmpty() ? 8 : visibleFlag);
                        if (items != null && !items.isEmpty()) {
                            if (recycler == null) {
                                UtilsKt.throwUninitialized("recyclerView");
                                throw null;
                            }
                            // Jumps straight to the last item, then posts WorkerTask kind 13 to
                            // the recycler so it runs after this pass.
                            recycler.scrollToPosition(UtilsKt.lastIndex(items));
                            recycler.post(new WorkerTask(view, items, 13));
                        }
                    }
                    return;
                }
            case 24:
                {
                    Long id = (Long) this.primary;
                    NativePlayerActivity activity = (NativePlayerActivity) this.secondary;
                    Action callback = (Action) this.tertiary;
                    WeakReference reference = NativePlayerActivity.instanceRef;
                    BilibiliApi api = BilibiliApi.INSTANCE;
                    // The three state queries run here in order, on whatever thread runs this
                    // task. Only their results, with the callback, are posted to the activity's
                    // main handler.
                    boolean liked = api.isLiked(id);
                    int coins = api.getCoinCount(id);
                    boolean favorited = api.isFavorited(id);
                    activity.mainHandler.post(new PlaybackStateTask(activity, liked, coins, favorited, callback));
                    return;
                }
            case 25:
                {
                    NativePlayerActivity activity = (NativePlayerActivity) this.primary;
                    List episodes = (List) this.secondary;
                    List titles = (List) this.tertiary;
                    // The new lists replace the old ones and episodeIndex resets to 0. A playing
                    // player is paused before the playlist is refreshed and the UI is updated.
                    activity.episodeList = episodes;
                    activity.titleList = titles;
                    activity.episodeIndex = 0;
                    ExoPlayer player = activity.player;
                    if (player != null && player.isPlaying()) {
                        activity.pausePlayback();
                    }
                    activity.refreshPlaylist();
                    activity.updateUi();
                    return;
                }
            case 26:
                {
                    NativePlayerActivity activity = (NativePlayerActivity) this.primary;
                    SaveResult entry = (SaveResult) this.secondary;
                    String url = (String) this.tertiary;
                    // The resolving flag is cleared on success and failure alike.
                    activity.resolvingStream = false;
                    // A null entry leaves the previously resolved URLs and timestamp as they were.
                    // A non-null entry stores both URLs, the source URL and the elapsed-realtime
                    // time of resolution.
                    if (entry != null) {
                        activity.resolvedSource = url;
                        activity.resolvedPrimaryUrl = (String) entry.first;
                        activity.resolvedSecondaryUrl = (String) entry.second;
                        activity.resolvedAtMs = SystemClock.elapsedRealtime();
                    }
                    // A queued play request is used once: the flag is cleared before the success
                    // or failure handler is called.
                    if (activity.playWhenResolved) {
                        activity.playWhenResolved = false;
                        if (entry != null) {
                            activity.onResolveSucceeded();
                        } else {
                            activity.onResolveFailed();
                        }
                    }
                    return;
                }
            case 27:
                {
                    NativePlayerActivity activity = (NativePlayerActivity) this.primary;
                    List danmakuList = (List) this.tertiary;
                    // An offline copy's saved danmaku (WorkerTask 14), in time order, show from
                    // the current position on, as the site's do (loadDanmaku).
                    activity.danmakuList = danmakuList;
                    ExoPlayer player = activity.player;
                    // The position in milliseconds becomes seconds, so 90500 ms gives 90.5; with
                    // no player the danmaku start from 0.
                    activity.seekDanmaku(player != null ? player.getCurrentPosition() / 1000.0 : 0.0);
                    return;
                }
            case 28:
                {
                    NativePlayerActivity activity = (NativePlayerActivity) this.primary;
                    String expected = (String) this.secondary;
                    String actual = (String) this.tertiary;
                    WeakReference reference = NativePlayerActivity.instanceRef;
                    // The banner text takes the expected and the actual value as its two format
                    // arguments, in that order.
                    String string = activity.getString(R.string.player_banner_quality_not_reached, expected, actual);
                    UtilsKt.checkNotNullParam("getString(...)", string);
                    activity.showBanner(string);
                    return;
                }
            default:
                {
                    NativePlayerActivity activity = (NativePlayerActivity) this.primary;
                    StreamInfo stream = (StreamInfo) this.secondary;
                    List list = (List) this.tertiary;
                    WeakReference reference = NativePlayerActivity.instanceRef;
                    // Loads the stream's URL with the given list, then calls release on
                    // dashServer() after loadStream returns.
                    NativePlayerActivity.loadStream(activity, stream.url, false, null, 0L, list, false, 0L, 96);
                    activity.dashServer().release();
                    return;
                }
        }
    }
}
