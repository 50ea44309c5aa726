package com.elvetix.bt;

import app.core.AppPrefs;
import app.core.AuthManager;
import app.core.BilibiliApi;
import app.core.ActionCallback;
import app.core.CardOptionsHelper;
import app.core.CircularProgressView2;
import app.core.CommentPanel;
import app.core.PlayerActionHandler;
import app.core.VideoDetailClickHandler;
import app.core.VideoItemTouchListener;
import app.core.DetailAdapter;
import app.core.DetailSection;
import app.core.Episode;
import app.core.GamepadInput;
import app.core.ItemSource;
import app.core.LinkParser;
import app.core.LocaleUtils2;
import app.core.LoaderTask;
import app.core.OfflineCacheDialog;
import app.core.PageInfo;
import app.core.MediaHelper;
import app.core.Preconditions;
import app.core.RelatedItem;
import app.core.SafeLazy;
import app.core.StaffMember;
import app.core.UgcSeason;
import app.core.VideoDetailTask;
import app.core.VideoDetailTask2;
import app.core.VideoInfo;
import app.core.VideoItem;
import app.core.VideoListAdapter;
import app.core.VideoTag;
import app.core.ViewUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * A video's page: cover, title, uploader card, stats, the action row (like, coin, favourite, share,
 * comment, offline cache, watch later), description and tags, the parts or collection episodes,
 * and related videos. Opened with the extras "bvid" (or "aid"), "cid", "title", "pic",
 * "owner_name", "owner_face", "owner_mid", "view", "danmaku", "duration" and "source_token"; the
 * extras fill the page until the detail load (VideoDetailTask kind 0) answers.
 */
public final class VideoDetailActivity extends Activity {
    /** Read by the tasks before they touch the screen; the page keeps no other static state. */
    public static final int DEFAULT_POSITION = 0;
    /** Episodes shown per page of the episode grid. */
    public static final int EPISODE_PAGE_SIZE = 60;

    /** Layout unit: the screen is laid out as if it were 960 units wide. */
    public static float uiScale = 1.0F;
    /** Opacity of the accent fill behind a focused card or chip (0..1). */
    public static float focusFillAlpha = 0.6F;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newFixedThreadPool(4);

    // What the page shows. The extras fill these until the detail arrives.
    public String bvid = "";
    public long aid;
    /** The part to play; 0 until the user or the saved progress picks one. */
    public long selectedCid;
    public String title = "";
    public String coverUrl = "";
    public long ownerMid;
    public String ownerName = "";
    public String ownerFace = "";
    public long viewCount;
    public long danmakuCount;
    public int duration;
    public String sourceToken;
    /** Opened from the player's menu: no first-run hints, and playing returns to it. */
    public boolean fromPlayer;
    /** A series episode's ids (extras "ep_id", "season_id"), handed to the player with this video. */
    public long epId;
    public long seasonId;

    public VideoInfo videoInfo;
    /** The watch record of this video (the later of the local and the listed one), or null. */
    public VideoItem playbackRecord;
    /** The uploader's card (mid, name, face, fans, archiveCount, following). */
    public Map relation;
    public boolean hasMid;
    public boolean isFollowing;
    /** The video's tags (VideoTag), shown as chips under the description. */
    public List tags;
    /** The signed-in user follows the collection this video belongs to. */
    public boolean seasonFollowed;
    /** Whether the signed-in user follows each staff member of a joint video, by mid. */
    public Map staffFollow;
    public boolean infoLoaded;
    public boolean destroyed;
    public boolean historyRequested;

    // Like, coin and favourite state of the signed-in user.
    public boolean liked;
    public boolean coined;
    public int coinCount;
    public boolean favorited;
    /** A like/coin/favourite request is running; further presses wait for it. */
    public boolean actionBusy;

    // Episodes (parts of the video, or the collection it belongs to).
    public final ArrayList<Episode> episodes = new ArrayList<>();
    public String episodeSectionTitle = "";
    public boolean isPartList;
    public int episodeScrollIndex;
    public boolean hasEpisodeCovers;
    public boolean ascendingOrder = true;
    public int episodePage;

    // Related videos, paged by a cursor.
    public final ArrayList relatedItems = new ArrayList();
    public String relatedCursor = "";
    public boolean relatedHasMore;
    public boolean relatedLoading;

    // Focus: the section and the index inside it.
    public DetailSection currentSection = DetailSection.COVER;
    public int actionFocusIndex;
    public int descFocusIndex;
    /** The focused link chip of the description, or -1 on the description itself. */
    public int descriptionIndex = -1;
    public int episodeIndex;
    public int relatedIndex;
    public int focusIndex;
    public int selectedIndex;
    public int selectedTabIndex;
    public final ArrayList actionKeys = new ArrayList();
    public final ArrayList<CircularProgressView2> actionLabels = new ArrayList<>();
    public final ArrayList<LinearLayout> sectionTabs = new ArrayList<>();

    // Long-press on an action (like held down = triple).
    public DetailAdapter detailAdapter;
    public boolean pendingBack;
    public boolean autoPlay2;
    public boolean hasCover;
    public float animationProgress;
    public View dimOverlay;

    // Views.
    public FrameLayout rootFrame;
    public ScrollView contentScroll;
    public ProgressBar loadingView;
    public LinearLayout contentColumn;
    public ImageView coverView;
    public TextView titleView;
    public TextView statsView;
    public TextView publishView;
    public TextView ownerView;
    public TextView followButton;
    /** Follows or unfollows the video's collection (section UGC_SEASON_FOLLOW); gone without one. */
    public TextView seasonFollowButton;
    public TextView descriptionView;
    public LinearLayout actionRow;
    public final ArrayList<TextView> actionButtons = new ArrayList<>();
    public LinearLayout tagRow;
    /** The description's links, one chip each (bindLinks). */
    public LinearLayout linkRow;
    public HorizontalScrollView tabScroll;
    public LinearLayout episodeSection;
    public TextView episodeHeader;
    public RecyclerView episodeList;
    public VideoListAdapter episodeAdapter;
    public LinearLayout relatedContainer;
    public TextView relatedHeader;
    public RecyclerView relatedList;
    public VideoListAdapter relatedAdapter;
    public View layoutToggle;
    public boolean hintShowing;
    public TextView hintView;
    /** The hint overlay (a mask with a hole around the control it explains) while it shows. */
    public View commentContainer;
    public boolean detailsShown;
    /**
     * The compact page layout ("video_detail_layout" 1, set by VideoInfoApplier with the detail),
     * read by UiTask 21 (focused section headers scroll to about 45% of the viewport) and
     * TaskRunnable2 16 (the episode list's room is measured from focusPosition, in px from the
     * scroll view's top, instead of from its paddings).
     */
    public boolean danmakuShown;
    public int focusPosition;
    /** The episode list's height cap in px (TaskRunnable2 16), as in PgcDetailActivity. */
    public int episodeListMaxHeight = Integer.MAX_VALUE;
    public CommentPanel commentPanel;
    /** The card options menu of a related video (long press), made on first use (VideoDetailTask kind 3). */
    public final SafeLazy cardOptionsLazy = new SafeLazy(new VideoDetailTask(this, 3));

    public final CardOptionsHelper getCardOptions() {
        return (CardOptionsHelper) cardOptionsLazy.getValue();
    }

    public static float getUiScale() {
        return uiScale;
    }

    public static float getFocusFillAlpha() {
        return focusFillAlpha;
    }

    /** The accent colour as the other pages show it (its darker pair on the light surfaces). */
    public static int getThemeColorValue() {
        return AppPrefs.accentColor();
    }

    /** A focused action's fill, also the focused related and part cards': the accent at the card alpha, at the settings rows' 0.88 in the Light theme so the page's text reads. */
    public static int focusedActionFill() {
        return withClampedAlpha(getThemeColorValue(), (int) ((AppPrefs.isLightTheme() ? 0.88 : focusFillAlpha) * 255));
    }

    /** The page's text colour, also a focused plain action's and a focused related or part card's. */
    public static int pageTextColor() {
        return AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF;
    }

    /** The colour with its alpha replaced by {@code alpha}, clamped to 0..255. */
    public static int withClampedAlpha(int color, int alpha) {
        int a = Math.max(0, Math.min(255, alpha));
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Whether the episode grid uses three columns (the default is two). */
    public static boolean isThreeColumnGrid() {
        return AppPrefs.getIntPref("video_detail_episode_grid_columns", 2) >= 3;
    }

    /**
     * The image server scales a picture when "@&lt;w&gt;w_&lt;h&gt;h.webp" is appended; a side of 0 keeps
     * the aspect. "//" URLs get https, and an empty URL stays empty.
     */
    public static String buildImageUrl(int width, int height, String url) {
        if (url == null || url.length() == 0) {
            return "";
        }
        String full = url.startsWith("//") ? "https:" + url : url.replace("http://", "https://");
        if (full.contains("@")) {
            return full;
        }
        StringBuilder sb = new StringBuilder(full).append('@');
        if (width > 0) {
            sb.append(width).append('w');
        }
        if (height > 0) {
            if (width > 0) {
                sb.append('_');
            }
            sb.append(height).append('h');
        }
        return sb.append(".webp").toString();
    }

    /** 125 gives "02:05", 3725 gives "01:02:05". */
    public static String formatDuration(int seconds) {
        return VideoItem.formatDuration(seconds);
    }

    /** Counts as the cards show them: below 10000 as is, then "万"/"亿" with one decimal. */
    public static String formatCountText(Context context, long count) {
        return count < 0 ? "-" : Preconditions.formatCount(count);
    }

    public final String formatCount(long count) {
        return formatCountText(this, count);
    }

    /** The first of the values that is not null or blank, else "". */
    public static String firstNonBlank(String... values) {
        for (String value : values) {
            if (value != null && value.trim().length() > 0) {
                return value;
            }
        }
        return "";
    }

    /**
     * The newest watch record of a video in the local history, whatever account wrote it, or
     * null.
     */
    public static VideoItem findVideoByBvid(String bvid) {
        if (bvid == null || bvid.length() == 0) {
            return null;
        }
        try {
            Cursor cursor = ViewUtils.getDatabase().query("history_entries", new String[]{"payload"},
                    "payload LIKE ?", new String[]{"%\"bvid\":\"" + bvid + "\"%"}, null, null, "rowid DESC", "1");
            try {
                if (cursor.moveToFirst()) {
                    return Preconditions.parseHistoryItem(new JSONObject(cursor.getString(0)));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // No history store (or a malformed row): the video simply has no record.
        }
        return null;
    }

    /** Video cards (related lists, pages of related videos) as the related list shows them. */
    public static ArrayList toRelatedItems(List videos) {
        ArrayList out = new ArrayList();
        if (videos == null) {
            return out;
        }
        for (Object value : videos) {
            if (value instanceof JSONObject) {
                // The card JSON of the web and app answers (BilibiliApi.parseRelated / convertGrpcRelated).
                value = Preconditions.parseVideoCard((JSONObject) value);
            }
            if (value instanceof RelatedItem) {
                out.add(value);
            } else if (value instanceof VideoItem) {
                VideoItem v = (VideoItem) value;
                out.add(new RelatedItem(v.aid, v.bvid, v.title, v.pic, v.ownerName, v.duration, (int) v.view, (int) v.danmaku));
            }
        }
        return out;
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleUtils2.wrapContext(context));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiScale = getResources().getDisplayMetrics().widthPixels / 960.0F;
        focusFillAlpha = (float) AppPrefs.videoCardThemeAlpha();
        Intent intent = getIntent();
        String extraBvid = intent.getStringExtra("bvid");
        bvid = extraBvid == null ? "" : extraBvid;
        aid = intent.getLongExtra("aid", 0L);
        selectedCid = intent.getLongExtra("cid", 0L);
        title = firstNonBlank(intent.getStringExtra("title"));
        coverUrl = firstNonBlank(intent.getStringExtra("pic"));
        ownerName = firstNonBlank(intent.getStringExtra("owner_name"));
        ownerFace = firstNonBlank(intent.getStringExtra("owner_face"));
        ownerMid = intent.getLongExtra("owner_mid", 0L);
        hasMid = ownerMid > 0L;
        viewCount = intent.getLongExtra("view", -1L);
        danmakuCount = intent.getLongExtra("danmaku", -1L);
        duration = intent.getIntExtra("duration", 0);
        sourceToken = intent.getStringExtra("source_token");
        fromPlayer = intent.getBooleanExtra("from_player", false);
        epId = intent.getLongExtra("ep_id", 0L);
        seasonId = intent.getLongExtra("season_id", 0L);
        buildViews();
        loadDetail();
    }

    /** Lays out the page; the sections fill in as the detail arrives. */
    public final void buildViews() {
        boolean dark = !AppPrefs.isLightTheme();
        int textColor = dark ? 0xF5FFFFFF : 0xDE000000;
        int dimColor = dark ? 0x99FFFFFF : 0x99000000;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(dark ? 0xFF101012 : 0xFFF1F2F3);
        rootFrame = root;

        ScrollView scroll = new ScrollView(this);
        scroll.setVisibility(View.INVISIBLE);
        contentScroll = scroll;
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        int side = (int) (uiScale * 30);
        column.setPadding(side, (int) (uiScale * 16), side, (int) (uiScale * 40));
        contentColumn = column;
        scroll.addView(column, new FrameLayout.LayoutParams(-1, -2));

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        ImageView cover = new ImageView(this);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewUtils.makeFocusable(cover);
        cover.setOnClickListener(v -> new VideoDetailClickHandler(this, 7).invoke(v));
        coverView = cover;
        header.addView(cover, new LinearLayout.LayoutParams((int) (uiScale * 320), (int) (uiScale * 180)));
        LinearLayout info = new LinearLayout(this);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setPadding((int) (uiScale * 16), 0, 0, 0);
        titleView = text(textColor, 20);
        titleView.setMaxLines(2);
        info.addView(titleView);
        statsView = text(dimColor, 13);
        info.addView(statsView);
        publishView = text(dimColor, 13);
        info.addView(publishView);
        LinearLayout ownerRow = new LinearLayout(this);
        ownerRow.setGravity(Gravity.CENTER_VERTICAL);
        ownerView = text(textColor, 15);
        ViewUtils.makeFocusable(ownerView);
        ownerView.setOnClickListener(v -> new VideoDetailClickHandler(this, 5).invoke(v));
        ownerRow.addView(ownerView);
        followButton = text(textColor, 14);
        ViewUtils.makeFocusable(followButton);
        followButton.setOnClickListener(v -> new VideoDetailClickHandler(this, 4).invoke(v));
        LinearLayout.LayoutParams followParams = new LinearLayout.LayoutParams(-2, -2);
        followParams.setMarginStart((int) (uiScale * 12));
        ownerRow.addView(followButton, followParams);
        info.addView(ownerRow);
        header.addView(info, new LinearLayout.LayoutParams(0, -2, 1.0F));
        column.addView(header);
        seasonFollowButton = text(textColor, 14);
        ViewUtils.makeFocusable(seasonFollowButton);
        seasonFollowButton.setPadding((int) (uiScale * 10), (int) (uiScale * 5), (int) (uiScale * 10), (int) (uiScale * 5));
        seasonFollowButton.setOnClickListener(v -> new VideoDetailClickHandler(this, 2).invoke(v));
        column.addView(seasonFollowButton, new LinearLayout.LayoutParams(-2, -2));

        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setPadding(0, (int) (uiScale * 12), 0, (int) (uiScale * 8));
        actionRow = actions;
        java.util.Set enabled = AppPrefs.enabledVideoDetailActions();
        for (Object id : AppPrefs.videoDetailActionIds) {
            if (!enabled.contains(id)) {
                continue;
            }
            String key = (String) id;
            TextView button = text(textColor, 14);
            button.setText(actionLabel(key));
            ViewUtils.makeFocusable(button);
            int pad = (int) (uiScale * 10);
            button.setPadding(pad, pad / 2, pad, pad / 2);
            button.setOnClickListener(v -> new ActionCallback(this, key, 3).invoke(v));
            if ("like".equals(key)) {
                // A tap likes on release; a held press fills the rings and sends a triple.
                button.setOnTouchListener(new VideoItemTouchListener(actionKeys.size(), 0, this, key));
            }
            actionKeys.add(key);
            actionButtons.add(button);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMarginEnd((int) (uiScale * 8));
            View cell = button;
            if ("like".equals(key) || "coin".equals(key) || "favorite".equals(key)) {
                // The ring that fills while like is held (DetailAdapter: full ring = triple).
                CircularProgressView2 ring = new CircularProgressView2(this);
                ring.progress = 0.0F;
                ring.trackPaint.setColor(Color.TRANSPARENT);
                ring.progressPaint.setColor(getThemeColorValue());
                FrameLayout frame = new FrameLayout(this);
                frame.addView(ring, new FrameLayout.LayoutParams(-1, -1));
                frame.addView(button);
                actionLabels.add(ring);
                cell = frame;
            }
            actions.addView(cell, params);
        }
        // In a horizontal scroll a cell's ring (match_parent) measures to its button, not to the row.
        HorizontalScrollView actionScroll = new HorizontalScrollView(this);
        actionScroll.addView(actions);
        column.addView(actionScroll);

        descriptionView = text(dimColor, 14);
        descriptionView.setMaxLines(3);
        ViewUtils.makeFocusable(descriptionView);
        descriptionView.setOnClickListener(v -> new VideoDetailClickHandler(this, 1).invoke(v));
        column.addView(descriptionView);
        HorizontalScrollView links = new HorizontalScrollView(this);
        links.setHorizontalScrollBarEnabled(false);
        linkRow = new LinearLayout(this);
        links.addView(linkRow);
        column.addView(links);
        HorizontalScrollView tags = new HorizontalScrollView(this);
        tags.setHorizontalScrollBarEnabled(false);
        tagRow = new LinearLayout(this);
        tags.addView(tagRow);
        tabScroll = tags;
        column.addView(tags);

        LinearLayout episodesBox = new LinearLayout(this);
        episodesBox.setOrientation(LinearLayout.VERTICAL);
        episodesBox.setVisibility(View.GONE);
        episodeSection = episodesBox;
        episodeHeader = text(textColor, 16);
        ViewUtils.makeFocusable(episodeHeader);
        episodeHeader.setOnClickListener(v -> runOnWorker(new VideoDetailTask(this, 1)));
        LinearLayout episodeBar = new LinearLayout(this);
        episodeBar.setGravity(Gravity.CENTER_VERTICAL);
        episodeBar.addView(episodeHeader);
        TextView toggle = text(dimColor, 13);
        toggle.setText(R.string.video_detail_layout_toggle);
        ViewUtils.makeFocusable(toggle);
        toggle.setPadding((int) (uiScale * 10), 0, (int) (uiScale * 10), 0);
        toggle.setOnClickListener(v -> new VideoDetailClickHandler(this, 3).invoke(v));
        layoutToggle = toggle;
        episodeBar.addView(toggle);
        episodesBox.addView(episodeBar);
        RecyclerView episodeView = new RecyclerView(this);
        episodeView.setItemAnimator(null);
        episodeView.setLayoutManager(new GridLayoutManager(this, isThreeColumnGrid() ? 3 : 2));
        episodeAdapter = new VideoListAdapter(this, 0);
        episodeView.setAdapter(episodeAdapter);
        episodeList = episodeView;
        episodesBox.addView(episodeView, new LinearLayout.LayoutParams(-1, -2));
        column.addView(episodesBox);

        LinearLayout relatedBox = new LinearLayout(this);
        relatedBox.setOrientation(LinearLayout.VERTICAL);
        relatedContainer = relatedBox;
        relatedHeader = text(textColor, 16);
        relatedHeader.setText(R.string.video_detail_related);
        ViewUtils.makeFocusable(relatedHeader);
        relatedHeader.setOnClickListener(v -> runOnWorker(new VideoDetailTask(this, 8)));
        relatedBox.addView(relatedHeader);
        column.addView(relatedBox);

        root.addView(scroll, new FrameLayout.LayoutParams(-1, -1));
        ProgressBar loading = new ProgressBar(this);
        loadingView = loading;
        root.addView(loading, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        setContentView(root);
        root.getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) -> onFocusMoved(newFocus));
        bindVideoInfo();
    }

    /** The D-pad moved the focus: its section (and index in it) takes the highlight, as a click would. */
    public final void onFocusMoved(View view) {
        int action = actionButtons.indexOf(view);
        int control = java.util.Arrays.asList(coverView, ownerView, followButton, descriptionView, episodeHeader,
                relatedHeader, seasonFollowButton).indexOf(view);
        if (action >= 0) {
            currentSection = DetailSection.ACTIONS;
            actionFocusIndex = action;
        } else if (view != null && view.getParent() == tagRow) {
            currentSection = DetailSection.LABELS;
            descFocusIndex = tagRow.indexOfChild(view);
        } else if (view != null && view.getParent() == linkRow) {
            currentSection = DetailSection.DESCRIPTION;
            descriptionIndex = linkRow.indexOfChild(view);
        } else if (control >= 0) {
            descriptionIndex = -1;
            currentSection = new DetailSection[]{DetailSection.COVER, DetailSection.UP_HOMEPAGE, DetailSection.UP_FOLLOW,
                    DetailSection.DESCRIPTION, DetailSection.EPISODE_HEADER, DetailSection.RELATED_HEADER,
                    DetailSection.UGC_SEASON_FOLLOW}[control];
        } else if (view != null && view.getParent() == episodeList) {
            currentSection = DetailSection.EPISODES;
            episodeIndex = episodeList.getChildAdapterPosition(view);
        } else if (view != null && view.getParent() == relatedList) {
            currentSection = DetailSection.RELATED;
            relatedIndex = relatedList.getChildAdapterPosition(view);
        } else {
            return;
        }
        // Posted: the lists' rebind must not run inside a layout that moved the focus.
        mainHandler.post(this::refreshSectionStyles);
    }

    private TextView text(int color, float sizeSp) {
        TextView view = new TextView(this);
        view.setTextColor(color);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * sizeSp), view);
        return view;
    }

    private String actionLabel(String key) {
        switch (key) {
            case "like":
                return getString(R.string.video_detail_action_like);
            case "coin":
                return getString(R.string.video_detail_action_coin);
            case "favorite":
                return getString(R.string.video_detail_action_favorite);
            case "share":
                return getString(R.string.video_detail_action_share);
            case "comment":
                return getString(R.string.video_detail_action_comment);
            case "download":
                return getString(R.string.video_detail_action_download);
            default:
                return getString(R.string.video_detail_action_watch_later);
        }
    }

    /** Loads the detail on a worker (VideoDetailTask kind 0); the loading circle shows while it runs. */
    public final void loadDetail() {
        loadingView.setVisibility(View.VISIBLE);
        runOnWorker(new VideoDetailTask(this, 0));
    }

    /**
     * Asks for more related videos: the related list calls it as its last rows bind (the page
     * after the cursor); {@code reset} starts over from the first page.
     */
    public final void requestDetail(boolean reset) {
        loadRelated(reset);
    }

    /** Runs the task on the page's workers; nothing runs once the page is gone. */
    public final void runOnWorker(ItemSource task) {
        submitTask(task);
    }

    /** Submits the task and hands back its future, or null when the page is already closed. */
    public final Future submitTask(ItemSource task) {
        if (destroyed || executor.isShutdown()) {
            return null;
        }
        try {
            return executor.submit(task::invoke);
        } catch (java.util.concurrent.RejectedExecutionException e) {
            return null;
        }
    }

    /** Fills the header, stats, uploader, description, tags and episodes from what is known. */
    public final void bindVideoInfo() {
        VideoInfo info = videoInfo;
        if (info != null) {
            bvid = info.bvid;
            aid = info.aid;
            title = info.title;
            coverUrl = info.pic;
            viewCount = info.viewCount;
            danmakuCount = info.danmakuCount;
            duration = info.duration;
            if (info.ownerMid > 0L) {
                ownerMid = info.ownerMid;
                hasMid = true;
            }
            ownerName = firstNonBlank(ownerName, info.ownerName);
            ownerFace = firstNonBlank(ownerFace, info.ownerFace);
        }
        titleView.setText(title);
        statsView.setText(getString(R.string.video_detail_stats, formatCount(viewCount), formatCount(danmakuCount),
                formatDuration(duration)));
        if (info == null && infoLoaded) {
            // The load failed (VideoInfoApplier's toast says why): the page says it where the stats go.
            statsView.setText(getString(R.string.player_error_video_info,
                    firstNonBlank(BilibiliApi.lastError, getString(R.string.player_error_unknown))));
        }
        ownerView.setText(ownerName);
        ownerView.setVisibility(ownerName.length() > 0 ? View.VISIBLE : View.GONE);
        followButton.setVisibility(hasMid && ownerMid != app.core.AccountStore.getActiveAccountId() ? View.VISIBLE : View.GONE);
        followButton.setText(isFollowing ? R.string.video_detail_followed : R.string.video_detail_follow);
        seasonFollowButton.setVisibility(info != null && info.ugcSeason != null ? View.VISIBLE : View.GONE);
        seasonFollowButton.setText(seasonFollowed ? R.string.video_detail_season_followed : R.string.video_detail_season_follow);
        if (coverUrl.length() > 0) {
            Glide.with(this).load(buildImageUrl((int) (uiScale * 320), 0, coverUrl)).into(coverView);
        }
        if (info != null) {
            descriptionView.setText(info.desc);
            descriptionView.setVisibility(info.desc.length() > 0 ? View.VISIBLE : View.GONE);
            bindTags();
            bindLinks(info.desc);
        }
        refreshPlaybackViews();
        updateActionIconTints();
        updateWatchHistory();
        refreshSectionStyles();
    }

    private void bindTags() {
        tagRow.removeAllViews();
        List tags = this.tags;
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            Object value = tags.get(i);
            if (!(value instanceof VideoTag)) {
                continue;
            }
            VideoTag tag = (VideoTag) value;
            int index = i;
            addChip(tagRow, tag.name, v -> new PlayerActionHandler(this, index, tag, 1).invoke(v));
        }
    }

    /** The description's links (LinkParser.extractLinks), a chip each as the tags; OK opens one (PlayerActionHandler 2). */
    private void bindLinks(String desc) {
        linkRow.removeAllViews();
        List<String> links = LinkParser.extractLinks(desc);
        for (int i = 0; i < links.size(); i++) {
            int index = i;
            addChip(linkRow, links.get(i), v -> new PlayerActionHandler(this, index, links.get(index), 2).invoke(v));
        }
    }

    private void addChip(LinearLayout row, String label, View.OnClickListener click) {
        TextView chip = text(AppPrefs.isLightTheme() ? 0x99000000 : 0xC9FFFFFF, 13);
        chip.setText(label);
        int pad = (int) (uiScale * 8);
        chip.setPadding(pad, pad / 2, pad, pad / 2);
        ViewUtils.makeFocusable(chip);
        chip.setOnClickListener(click);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMarginEnd(pad);
        row.addView(chip, params);
    }

    /** Shows the watch record ("watched to 03:12 of P2") under the stats, when there is one. */
    public final void updateWatchHistory() {
        VideoItem record = playbackRecord;
        if (record == null || record.progress == 0) {
            return;
        }
        String progress = record.progress < 0 ? getString(R.string.video_detail_watched_all)
                : formatDuration(record.progress);
        publishView.setText(getString(R.string.video_detail_watched_to, progress));
    }

    /** Shows where the video was published from ("IP: ..."). */
    public final void setPublishTime(String location) {
        if (location == null || location.length() == 0 || publishView == null) {
            return;
        }
        publishView.setText(getString(R.string.video_detail_ip_location, location));
    }

    /**
     * Tints the like/coin/favourite buttons with the accent when set (white while focused, on the
     * accent fill), and shows the coin count.
     */
    public final void updateActionIconTints() {
        int accent = getThemeColorValue();
        int plain = pageTextColor();
        for (int i = 0; i < actionKeys.size(); i++) {
            String key = (String) actionKeys.get(i);
            boolean on = "like".equals(key) ? liked : "coin".equals(key) ? coined || coinCount > 0
                    : "favorite".equals(key) && favorited;
            boolean focused = currentSection == DetailSection.ACTIONS && actionFocusIndex == i;
            actionButtons.get(i).setTextColor(on ? focused ? Color.WHITE : accent : plain);
        }
    }

    /** Rebuilds the episode section: its title, collapsed/expanded state and the current page. */
    public final void refreshPlaybackViews() {
        if (episodeSection == null) {
            return;
        }
        if (episodes.size() <= 1) {
            episodeSection.setVisibility(View.GONE);
            return;
        }
        episodeSection.setVisibility(View.VISIBLE);
        boolean expanded = AppPrefs.isEpisodesExpanded();
        episodeHeader.setText(getString(R.string.video_detail_episodes_header, episodeSectionTitle, episodes.size()));
        episodeList.setVisibility(expanded ? View.VISIBLE : View.GONE);
        int index = Math.max(0, Math.min(episodeScrollIndex, episodes.size() - 1));
        for (int i = 0; i < episodes.size(); i++) {
            if (isCurrentEpisode(episodes.get(i))) {
                index = i;
                break;
            }
        }
        episodePage = index / EPISODE_PAGE_SIZE;
        episodeAdapter.notifyDataSetChanged();
    }

    public final int getEpisodePageStart() {
        return Math.min(episodes.size(), episodePage * EPISODE_PAGE_SIZE);
    }

    public final int getEpisodePageEnd() {
        return Math.min(episodes.size(), getEpisodePageStart() + EPISODE_PAGE_SIZE);
    }

    /** The episode is the part (or collection video) this page is about. */
    public final boolean isCurrentEpisode(Episode episode) {
        if (isPartList) {
            long cid = selectedCid > 0L ? selectedCid : videoInfo != null ? videoInfo.cid : 0L;
            return episode.cid == cid;
        }
        return episode.bvid.equals(bvid);
    }

    /** Loads related videos: the first page when {@code reset}, else the page after the cursor. */
    public final void loadRelated(boolean reset) {
        if (relatedLoading || (!reset && !relatedHasMore)) {
            return;
        }
        relatedLoading = true;
        runOnWorker(new LoaderTask(reset, this, reset ? "" : relatedCursor, 4));
    }

    /** Builds the related list once there are items; later pages only notify its adapter. */
    public final void buildRelatedSection() {
        if (relatedList != null) {
            relatedAdapter.notifyDataSetChanged();
            return;
        }
        RecyclerView list = new RecyclerView(this);
        list.setItemAnimator(null);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        relatedAdapter = new VideoListAdapter(this, 1);
        list.setAdapter(relatedAdapter);
        relatedList = list;
        relatedContainer.addView(list, new LinearLayout.LayoutParams(-1, -2));
        refreshRelatedSection();
    }

    /** Shows or hides the related list as the "related expanded" preference says. */
    public final void refreshRelatedSection() {
        if (relatedList == null) {
            return;
        }
        boolean expanded = AppPrefs.getBoolPref("video_detail_related_expanded", true);
        relatedList.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    /** Marks the focused section's control: accent fill on it, plain on the others. */
    public final void refreshSectionStyles() {
        int accent = getThemeColorValue();
        styleFocus(coverView, currentSection == DetailSection.COVER, accent);
        styleFocus(ownerView, currentSection == DetailSection.UP_HOMEPAGE, accent);
        styleFocus(followButton, currentSection == DetailSection.UP_FOLLOW, accent);
        styleFocus(seasonFollowButton, currentSection == DetailSection.UGC_SEASON_FOLLOW, accent);
        styleFocus(descriptionView, currentSection == DetailSection.DESCRIPTION && descriptionIndex < 0, accent);
        styleFocus(episodeHeader, currentSection == DetailSection.EPISODE_HEADER, accent);
        styleFocus(relatedHeader, currentSection == DetailSection.RELATED_HEADER, accent);
        for (int i = 0; i < actionButtons.size(); i++) {
            styleFocus(actionButtons.get(i), currentSection == DetailSection.ACTIONS && actionFocusIndex == i, accent);
        }
        updateActionIconTints();
        if (tagRow != null) {
            for (int i = 0; i < tagRow.getChildCount(); i++) {
                styleFocus(tagRow.getChildAt(i), currentSection == DetailSection.LABELS && descFocusIndex == i, accent);
            }
            for (int i = 0; i < linkRow.getChildCount(); i++) {
                styleFocus(linkRow.getChildAt(i), currentSection == DetailSection.DESCRIPTION && descriptionIndex == i, accent);
            }
        }
        if (episodeAdapter != null) {
            episodeAdapter.notifyItemRangeChanged(0, episodeAdapter.getItemCount());
        }
        if (relatedAdapter != null) {
            relatedAdapter.notifyItemRangeChanged(0, relatedAdapter.getItemCount());
        }
    }

    private void styleFocus(View view, boolean focused, int accent) {
        if (view == null) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(uiScale * 6);
        drawable.setColor(!focused ? 0 : actionButtons.contains(view) ? focusedActionFill() : withClampedAlpha(accent, (int) (focusFillAlpha * 255)));
        view.setBackground(drawable);
    }

    /** Selects the staff tab and shows that member's card. */
    public final void updateTabs() {
        for (int i = 0; i < sectionTabs.size(); i++) {
            styleFocus(sectionTabs.get(i), i == selectedTabIndex, getThemeColorValue());
        }
    }

    /** A staff member of a joint video: opens their space. */
    public final void showStaff(StaffMember member) {
        Intent intent = new Intent(this, UpSpaceActivity.class);
        intent.putExtra("up_mid", member.mid);
        intent.putExtra("up_name", member.memberName);
        intent.putExtra("up_face", member.face);
        startActivity(intent);
    }

    /** One opaque block of the hint mask (TaskRunnable2 kind 14), from (left, top) to (right, bottom). */
    public final void addColoredBlock(FrameLayout overlay, int color, int left, int top, int right, int bottom) {
        if (right <= left || bottom <= top) {
            return;
        }
        View block = new View(this);
        block.setBackgroundColor(color);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(right - left, bottom - top);
        params.leftMargin = left;
        params.topMargin = top;
        overlay.addView(block, params);
    }

    /** Closes the first-run hints. */
    public final void hideHints() {
        if (hintView != null) {
            rootFrame.removeView(hintView);
            hintView = null;
        }
        if (commentContainer != null) {
            rootFrame.removeView(commentContainer);
            commentContainer = null;
        }
        if (dimOverlay != null) {
            rootFrame.removeView(dimOverlay);
            dimOverlay = null;
        }
        hintShowing = false;
    }

    /**
     * Plays {@code episode}, or (null) the chosen part of this video. The mask is the form the
     * callers use for "every argument left to its default".
     */
    public static void playVideo(VideoDetailActivity activity, Episode episode, int mask) {
        if (episode != null) {
            activity.openPlayer(episode.cid, episode.aid, episode.bvid);
            return;
        }
        long cid = activity.selectedCid;
        if (cid <= 0L && activity.videoInfo != null) {
            cid = activity.videoInfo.cid;
        }
        activity.openPlayer(cid, activity.aid, activity.bvid);
    }

    /** Starts the player for a part; the play source opened with this page goes along. */
    public final void openPlayer(long cid, long playAid, String playBvid) {
        if ((playBvid == null || playBvid.length() == 0) && playAid <= 0L) {
            return;
        }
        if (playBvid != null && playBvid.equals(bvid) && cid > 0L) {
            selectedCid = cid;
        }
        Intent intent = new Intent(this, NativePlayerActivity.class);
        intent.putExtra("bvid", playBvid);
        intent.putExtra("aid", playAid);
        intent.putExtra("cid", cid);
        if (sourceToken != null) {
            intent.putExtra("source_token", sourceToken);
        }
        if (epId > 0L && playBvid != null && playBvid.equals(bvid)) {
            intent.putExtra("ep_id", epId);
            intent.putExtra("season_id", seasonId);
        }
        startActivity(intent);
        if (fromPlayer) {
            finish();
        }
    }

    /** Opens another video's page (a related card). */
    public static void showDetailTip(VideoDetailActivity activity, String relatedBvid, int mask) {
        Intent intent = new Intent(activity, VideoDetailActivity.class);
        intent.putExtra("bvid", relatedBvid);
        activity.startActivity(intent);
    }

    /** The whole description in a dialog. */
    public final void showDescription() {
        VideoInfo info = videoInfo;
        if (info == null || info.desc.length() == 0) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(info.title).setMessage(info.desc).show();
    }

    /** Follows or unfollows the collection this video belongs to. */
    public final void toggleSeasonFollow() {
        VideoInfo info = videoInfo;
        UgcSeason season = info != null ? info.ugcSeason : null;
        if (season == null) {
            return;
        }
        if (!requireLogin()) {
            return;
        }
        boolean follow = !seasonFollowed;
        // FavoriteToggleTask 0 sends it; ToggleResultRunnable 0 applies the answer.
        runOnWorker(new app.core.FavoriteToggleTask(season.seasonId, follow, this));
    }

    /** The layout-toggle button: switches between the list and grid episode layouts. */
    public final void onExtraActionClick() {
        int columns = isThreeColumnGrid() ? 2 : 3;
        AppPrefs.putIntPref("video_detail_episode_grid_columns", columns);
        if (episodeList != null) {
            episodeList.setLayoutManager(new GridLayoutManager(this, columns));
        }
        refreshPlaybackViews();
    }

    /** Follows or unfollows the uploader (VideoDetailTask kind 5 runs the request). */
    public final void toggleUpFollow() {
        if (!hasMid || !requireLogin()) {
            return;
        }
        new VideoDetailTask(this, 5).invoke();
    }

    /** The result of a follow toggle: the button flips on success. */
    public final void applyFollowResult(boolean success) {
        if (!success) {
            Toast.makeText(this, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        isFollowing = !isFollowing;
        followButton.setText(isFollowing ? R.string.video_detail_followed : R.string.video_detail_follow);
    }

    /** Opens the uploader's space. */
    public final void openUpSpace() {
        if (!hasMid) {
            return;
        }
        Intent intent = new Intent(this, UpSpaceActivity.class);
        intent.putExtra("up_mid", ownerMid);
        intent.putExtra("up_name", ownerName);
        intent.putExtra("up_face", ownerFace);
        intent.putExtra("locate_aid", aid);
        intent.putExtra("locate_bvid", bvid);
        startActivity(intent);
    }

    /** A link in the description: opened in the app when it names a video, space, etc.; else its menu. */
    public final void openLink(String url) {
        if (!LinkParser.openLink(this, url)) {
            if (commentPanel == null) {
                commentPanel = new CommentPanel(this, rootFrame);
            }
            commentPanel.showLinkMenu(url);
        }
    }

    /** A link the app cannot open (or a video shared, also from the player): shown so it can be copied. */
    public static void showLinkDialog(Activity activity, String url) {
        new AlertDialog.Builder(activity).setMessage(url).setPositiveButton(android.R.string.copy, (d, w) -> {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
                Toast.makeText(activity, R.string.video_detail_link_copied, Toast.LENGTH_SHORT).show();
            }
        }).show();
    }

    /** A tag: a music tag or a tag with a jump URL opens it, a plain tag searches for it. */
    public final void showSourceItem(VideoTag tag) {
        if (tag.jumpUrl != null && tag.jumpUrl.length() > 0) {
            openLink(tag.jumpUrl);
            return;
        }
        Intent intent = new Intent(this, NativeMainActivity.class);
        intent.putExtra("search_keyword", tag.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /** The actions of the action row. Like, coin and favourite need a login. */
    public final void onActionClicked(String key) {
        VideoInfo info = videoInfo;
        switch (key) {
            case "like":
            case "coin":
            case "favorite":
            case "watch_later":
                if (!requireLogin() || info == null || actionBusy) {
                    return;
                }
                actionBusy = true;
                if ("like".equals(key)) {
                    runOnWorker(new VideoDetailTask2(info.aid, this, 0));
                } else if ("coin".equals(key)) {
                    runOnWorker(new VideoDetailTask2(info.aid, this, 4));
                } else if ("favorite".equals(key)) {
                    runOnWorker(new VideoDetailTask2(info.aid, this, 2));
                } else {
                    // FavoriteToggleTask 1 adds it; ToggleResultRunnable 1 frees the row and tells.
                    runOnWorker(new app.core.FavoriteToggleTask(true, info.aid, this));
                }
                return;
            case "share":
                if (info != null) {
                    runOnWorker(new VideoDetailTask2(info.aid, this, 3));
                }
                showLinkDialog(this, "https://www.bilibili.com/video/" + bvid);
                return;
            case "comment":
                if (info != null) {
                    openComments();
                }
                return;
            case "download":
                if (info != null) {
                    long cid = selectedCid > 0L ? selectedCid : info.cid;
                    OfflineCacheDialog.show3(this, bvid, cid, info.title, info.pic, info.ownerName, info.ownerFace,
                            info.viewCount, info.duration, info.pages.size(), info);
                }
                return;
            default:
        }
    }

    /** Opens the comments of this video over the page. */
    public final void openComments() {
        if (commentPanel == null) {
            commentPanel = new CommentPanel(this, rootFrame);
        }
        commentPanel.show(aid, 1, title);
    }

    /** Like/coin/favourite need a signed-in user; otherwise a toast says so. */
    public final boolean requireLogin() {
        if (AuthManager.INSTANCE.isLoggedIn()) {
            return true;
        }
        Toast.makeText(this, R.string.video_detail_login_required, Toast.LENGTH_SHORT).show();
        return false;
    }

    /** Hides the section tabs while an action is held. */
    public final void fadeOutTabs() {
        if (tabScroll != null) {
            tabScroll.animate().alpha(0.3F).setDuration(200L).start();
        }
    }

    /**
     * Ends a held action press: the pending long-press step is dropped and the tabs come back.
     * True when the long press had already fired, so the release must not act again.
     */
    public final boolean consumeBackPress() {
        boolean fired = !pendingBack && detailAdapter != null;
        if (detailAdapter != null) {
            mainHandler.removeCallbacks(detailAdapter);
            detailAdapter.cancel();
            detailAdapter = null;
        }
        pendingBack = false;
        if (tabScroll != null) {
            tabScroll.animate().alpha(1.0F).setDuration(200L).start();
        }
        for (CircularProgressView2 ring : actionLabels) {
            ring.progress = 0.0F;
            ring.invalidate();
        }
        return fired;
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (GamepadInput.handleMotionEvent(this, event)) {
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (GamepadInput.handleKeyEvent(this, event)) {
            return true;
        }
        // An open card options menu takes every key, so back closes the menu rather than the page.
        if (cardOptionsLazy._value != MediaHelper.UNINITIALIZED_VALUE && getCardOptions().isShowing()) {
            return getCardOptions().handleKeyEvent(event);
        }
        // An open comment panel takes the keys, so back closes it rather than the page.
        if (commentPanel != null && commentPanel.isShowing()) {
            if (commentPanel.dispatchKey(event)) {
                return true;
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            playVideo(this, null, 15);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        super.onDestroy();
    }
}
