/*
 * Shows one season's detail page. onCreate reads the season, media and episode ids, title and
 * cover from the Intent, builds an empty scroll frame with a spinner, and calls loadSeason, which
 * fetches the season JSON on the two-thread executor. The result is posted back through
 * mainHandler to UiTask kind 16, and buildDetailViews then lays out the page from detailJson,
 * sections and episodes. Click listeners, focus listeners and the adapters all share the focus
 * fields, and refreshFocus repaints every marked control after they change. Key and motion events
 * go to GamepadInput first, and onDestroy drops queued posts and stops the executor.
 */
package com.elvetix.bt;

import app.core.Action;
import app.core.AppPrefs;
import app.core.AuthManager;
import app.core.BilibiliApi;
import app.core.CardKind;
import app.core.EpisodeGroup;
import app.core.FollowTask;
import app.core.GamepadInput;
import app.core.HttpHeaders;
import app.core.LocaleUtils2;
import app.core.MaxHeightRecyclerView2;
import app.core.PgcDetailClickHandler;
import app.core.PgcEpisode;
import app.core.PgcEpisodeAdapter;
import app.core.SaveResult;
import app.core.UiTask;
import app.core.ValueHolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * A series' page (an anime, film or documentary season): cover, title, follow button, and the
 * episodes grouped into the main list and the season's extra sections, each group collapsible.
 * Opened with "season_id" (or "episode_id"/"ep_id"), "media_id", "title" and "cover". The season
 * is fetched on a worker and applied by UiTask kind 16.
 */
public final class PgcDetailActivity extends Activity {
    /** Read by the tasks before they touch the page; the page keeps no other static state. */
    public static final int defaultZero = 0;

    /**
     * Handler on the main looper: worker results are posted through it so views are touched only
     * on the UI thread, and onDestroy removes whatever is still queued.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Two worker threads carry the season fetch and follow requests; runOnWorker stops submitting
     * once onDestroy has shut the pool down.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Zero means unknown: fetchSeason then queries by episode, and loadSeason fills it from the
     * result's season_id.
     */
    public long seasonId;
    public long mediaId;
    /** The episode asked for by the opener, else the one the restore picked. */
    public long episodeId;
    /**
     * True only when onCreate read an episode id above zero from the Intent.
     */
    public boolean hasEpisodeId;
    public String title = "";
    public String cover = "";
    public int seasonType;
    /**
     * The season's result object; when it is null, buildDetailViews shows only the load-failed
     * message.
     */
    public JSONObject detailJson;
    /**
     * Picks the follow button's label in updateFollowButton; toggleFollow asks FollowTask for the
     * opposite of this value.
     */
    public boolean followed;
    public boolean loginPromptEnabled;

    /** All episodes: the main list first (sortedCount of them), then the sections' episodes. */
    public final ArrayList<PgcEpisode> episodes = new ArrayList<>();
    public final ArrayList<EpisodeGroup> sections = new ArrayList<>();
    /**
     * One flag per entry of sections, at the same index; a missing index reads as collapsed, and a
     * collapsed group reports zero episodes through getEpisodeCount.
     */
    public final ArrayList<Boolean> sectionExpanded = new ArrayList<>();
    public String episodeTitle = "";
    /**
     * Flipped by each reverseMainList call; it picks the sort label and which end of the main list
     * handleCoverClick falls back to.
     */
    public boolean currentAscending = true;
    /**
     * How many leading entries of episodes form the main list; only these are reversed, and the
     * sort button shows only when there are two or more.
     */
    public int sortedCount;
    /**
     * Zero means none, so buildDetailViews preselects no group and the cover falls back to an end
     * of the main list.
     */
    public long currentEpisodeId;
    /**
     * Resume point in seconds; handleCoverClick uses it only when it plays currentEpisodeId
     * itself.
     */
    public int lastPositionSec;

    // Focus.
    public CardKind focusArea = CardKind.COVER;
    public int headerFocusIndex;
    /**
     * Together with episodeFocusIndex, locates a focused episode card: the group index and the
     * card's position inside that group.
     */
    public int sectionIndex;
    /**
     * Which group header carries the focus mark when focusArea is SECTION_HEADER.
     */
    public int sectionFocusIndex;
    public int episodeFocusIndex;
    public SaveResult highlightedEpisode;

    // Views.
    public FrameLayout rootFrame;
    /**
     * Hidden at creation, so while the season loads only the centred spinner is visible.
     */
    public ScrollView contentScroll;
    public HorizontalScrollView pagerScroll;
    public ProgressBar loadingView;
    public LinearLayout contentColumn;
    public ImageView coverView;
    public TextView titleView;
    public TextView followButton;
    public TextView sortButton;
    /**
     * sectionHeaders, episodeAdapters and episodeLists are parallel lists indexed by group and
     * cleared together in buildDetailViews, so their indices always match sections.
     */
    public final ArrayList<TextView> sectionHeaders = new ArrayList<>();
    public final ArrayList<PgcEpisodeAdapter> episodeAdapters = new ArrayList<>();
    public final ArrayList<RecyclerView> episodeLists = new ArrayList<>();
    public int episodeListMaxHeight = Integer.MAX_VALUE;

    /** The layout unit of the detail pages (the screen is laid out 960 units wide). */
    public static float getScreenScale() {
        // Set in onCreate to the width in pixels over 960; on a 1920-pixel-wide screen one unit is
        // 2 pixels, so a padding of scale * 30 is 60 pixels.
        return VideoDetailActivity.uiScale;
    }

    /**
     * The accent colour comes from VideoDetailActivity's theme value; the activity argument is not
     * read.
     */
    public static int themeColorOf(PgcDetailActivity activity) {
        return VideoDetailActivity.getThemeColorValue();
    }

    public static String buildImageUrl(int width, int height, String url) {
        return VideoDetailActivity.buildImageUrl(width, height, url);
    }

    /**
     * Formatting is delegated to VideoDetailActivity; the activity argument is not read.
     */
    public static String formatDuration(PgcDetailActivity activity, int seconds) {
        return VideoDetailActivity.formatDuration(seconds);
    }

    @Override
    public final void attachBaseContext(Context context) {
        // LocaleUtils2's wrapper becomes the base context, so every resource lookup of this
        // activity goes through it.
        super.attachBaseContext(LocaleUtils2.wrapContext(context));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before buildViews, because every size laid out there is multiplied by this scale.
        VideoDetailActivity.uiScale = getResources().getDisplayMetrics().widthPixels / 960.0F;
        Intent intent = getIntent();
        seasonId = intent.getLongExtra("season_id", 0L);
        mediaId = intent.getLongExtra("media_id", 0L);
        // "episode_id" wins; "ep_id" is read only as its default, and with both missing the id is
        // 0.
        episodeId = intent.getLongExtra("episode_id", intent.getLongExtra("ep_id", 0L));
        hasEpisodeId = episodeId > 0L;
        String extraTitle = intent.getStringExtra("title");
        // A missing title or cover becomes "", so later length checks need no null guard.
        title = extraTitle == null ? "" : extraTitle;
        String extraCover = intent.getStringExtra("cover");
        cover = extraCover == null ? "" : extraCover;
        // buildViews must come first: it creates loadingView, which loadSeason shows immediately.
        buildViews();
        loadSeason();
    }

    private void buildViews() {
        boolean dark = !AppPrefs.isLightTheme();
        float scale = getScreenScale();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(dark ? 0xFF101012 : 0xFFF1F2F3);
        rootFrame = root;
        ScrollView scroll = new ScrollView(this);
        scroll.setVisibility(View.INVISIBLE);
        contentScroll = scroll;
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        int side = (int) (scale * 30);
        column.setPadding(side, (int) (scale * 16), side, (int) (scale * 40));
        contentColumn = column;
        // Match-parent width with wrap-content height lets the column grow taller than the
        // ScrollView, which is what makes it scroll.
        scroll.addView(column, new FrameLayout.LayoutParams(-1, -2));
        root.addView(scroll, new FrameLayout.LayoutParams(-1, -1));
        ProgressBar loading = new ProgressBar(this);
        loadingView = loading;
        root.addView(loading, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        setContentView(root);
    }

    /** The season's result (by its id, else by one of its episodes), or null when the request fails or is refused. */
    public static JSONObject fetchSeason(long seasonId, long episodeId) {
        try {
            // The season id is preferred; with seasonId 0 and episodeId 123 the query is
            // "ep_id=123".
            String query = seasonId > 0L ? "season_id=" + seasonId : "ep_id=" + episodeId;
            String body = BilibiliApi.httpGet(10000, "https://api.bilibili.com/pgc/view/web/season?" + query,
                    HttpHeaders.build(true, false));
            if (body != null) {
                JSONObject response = new JSONObject(body);
                // optInt gives 0 for a missing "code", so such a body counts as success; a missing
                // "result" still yields null.
                if (response.optInt("code") == 0) {
                    return response.optJSONObject("result");
                }
            }
        } catch (Exception e) {
            // Network and JSON parse errors alike are logged here and end in the null return
            // below.
            Log.w("PgcDetail", "season load failed season=" + seasonId + " ep=" + episodeId, e);
        }
        return null;
    }

    /** Fetches the season on a worker and hands it to UiTask kind 16 on the main thread. */
    public final void loadSeason() {
        loadingView.setVisibility(View.VISIBLE);
        runOnWorker(() -> {
            JSONObject result = fetchSeason(seasonId, episodeId);
            boolean follow = false;
            if (result != null) {
                // Filled only when the opener gave just an episode, so later playEpisode and
                // savePgcLastEpisode calls carry a season id.
                if (seasonId <= 0L) {
                    seasonId = result.optLong("season_id", 0L);
                }
                JSONObject status = result.optJSONObject("user_status");
                // Counts as followed only when user_status.follow is exactly 1; a missing
                // user_status means not followed.
                follow = status != null && status.optInt("follow", 0) == 1;
            }
            // The result is posted even when it is null, so the main thread hears back after a
            // failure as well.
            ValueHolder holder = new ValueHolder();
            holder.value = result;
            mainHandler.post(new UiTask(this, holder, follow, 16));
            return null;
        });
    }

    /** One episode of the season's JSON; preview-only when the season's rights say so. */
    public final PgcEpisode parseEpisode(JSONObject json, boolean isPreview) {
        String label = json.optString("title", "");
        long durationMs = json.optLong("duration", 0L);
        String episodeCover = json.optString("cover", "");
        if (episodeCover.startsWith("//")) {
            episodeCover = "https:" + episodeCover;
        }
        // The id comes from "id", else "ep_id", else 0.
        long id = json.optLong("id", json.optLong("ep_id", 0L));
        // The episode's "title" fills both label arguments; the duration is cut to whole seconds,
        // so 1439500 ms becomes 1439.
        return new PgcEpisode(id, json.optLong("aid", 0L), json.optString("bvid", ""), json.optLong("cid", 0L), label,
                label, json.optString("long_title", ""), episodeCover, json.optString("badge", ""),
                (int) (durationMs / 1000L), isPreview);
    }

    /** Builds the page from the loaded season: header, then one block per episode group. */
    public final void buildDetailViews() {
        LinearLayout column = contentColumn;
        // Everything is rebuilt from scratch, so the per-group lists must be cleared before new
        // groups are appended at matching indices.
        column.removeAllViews();
        sectionHeaders.clear();
        episodeAdapters.clear();
        episodeLists.clear();
        boolean dark = !AppPrefs.isLightTheme();
        int textColor = dark ? 0xF5FFFFFF : 0xDE000000;
        float scale = getScreenScale();
        JSONObject json = detailJson;
        if (json == null) {
            TextView error = new TextView(this);
            error.setTextColor(textColor);
            error.setText(R.string.pgc_detail_load_failed);
            column.addView(error);
            return;
        }
        // Takes "season_title", else "title", else the opener's title; an empty value leaves the
        // current title in place.
        String seasonTitle = json.optString("season_title", json.optString("title", title));
        if (seasonTitle.length() > 0) {
            title = seasonTitle;
        }
        LinearLayout header = new LinearLayout(this);
        ImageView coverImage = new ImageView(this);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setFocusable(true);
        // The accent behind the cover frames it (the image keeps inside the padding).
        coverImage.setPadding((int) (scale * 4), (int) (scale * 4), (int) (scale * 4), (int) (scale * 4));
        coverImage.setCropToPadding(true);
        // Cover clicks go through PgcDetailClickHandler with kind 0; the follow button's clicks
        // use kind 1.
        coverImage.setOnClickListener(v -> new PgcDetailClickHandler(this, 0).invoke(v));
        coverImage.setOnFocusChangeListener(focusMarker(CardKind.COVER, 0, null));
        coverView = coverImage;
        // The cover is 150 by 200 units, which is 300 by 400 pixels at a scale of 2.
        header.addView(coverImage, new LinearLayout.LayoutParams((int) (scale * 150), (int) (scale * 200)));
        if (cover.length() > 0) {
            Glide.with(this).load(buildImageUrl((int) (scale * 150), 0, cover)).into(coverImage);
        }
        LinearLayout info = new LinearLayout(this);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setPadding((int) (scale * 16), 0, 0, 0);
        TextView titleText = new TextView(this);
        titleText.setTextColor(textColor);
        titleText.setTextSize(20.0F);
        titleText.setText(title);
        titleView = titleText;
        info.addView(titleText);
        TextView evaluate = new TextView(this);
        evaluate.setTextColor(dark ? 0x99FFFFFF : 0x99000000);
        evaluate.setMaxLines(4);
        evaluate.setText(json.optString("evaluate", ""));
        info.addView(evaluate);
        TextView follow = new TextView(this);
        follow.setTextColor(textColor);
        follow.setFocusable(true);
        int pad = (int) (scale * 10);
        follow.setPadding(pad, pad / 2, pad, pad / 2);
        follow.setOnClickListener(v -> new PgcDetailClickHandler(this, 1).invoke(v));
        follow.setOnFocusChangeListener(focusMarker(CardKind.FOLLOW, 0, null));
        followButton = follow;
        info.addView(follow, new LinearLayout.LayoutParams(-2, -2));
        // Zero width with weight 1 gives the info column all the row width left beside the cover.
        header.addView(info, new LinearLayout.LayoutParams(0, -2, 1.0F));
        column.addView(header);
        updateFollowButton();

        TextView sort = new TextView(this);
        sort.setTextColor(textColor);
        sort.setFocusable(true);
        sort.setPadding(pad, pad, pad, pad / 2);
        // The click moves the focus area to SORT before the main list is reversed.
        sort.setOnClickListener(v -> {
            focusArea = CardKind.SORT;
            reverseMainList();
        });
        sort.setOnFocusChangeListener(focusMarker(CardKind.SORT, 0, null));
        sortButton = sort;
        column.addView(sort, new LinearLayout.LayoutParams(-2, -2));

        for (int i = 0; i < sections.size(); i++) {
            EpisodeGroup group = sections.get(i);
            LinearLayout block = new LinearLayout(this);
            block.setOrientation(LinearLayout.VERTICAL);
            TextView sectionHeader = new TextView(this);
            sectionHeader.setTextColor(textColor);
            sectionHeader.setTextSize(16.0F);
            sectionHeader.setFocusable(true);
            sectionHeader.setPadding(pad, pad, pad, pad / 2);
            // A per-iteration copy of i, because the lambda below must capture the index of its
            // own group.
            int index = i;
            sectionHeader.setOnClickListener(v -> {
                focusArea = CardKind.SECTION_HEADER;
                sectionFocusIndex = index;
                // Toggles the group, which also refreshes its adapter; the header text is then
                // redone so the arrow follows the new state.
                setSectionExpanded(index, !isSectionExpanded(index));
                updateSectionHeader(index);
                refreshFocus();
            });
            sectionHeader.setOnFocusChangeListener(focusMarker(CardKind.SECTION_HEADER, i, null));
            sectionHeaders.add(sectionHeader);
            block.addView(sectionHeader, new LinearLayout.LayoutParams(-2, -2));
            MaxHeightRecyclerView2 list = new MaxHeightRecyclerView2(this);
            // With no item animator, the range rebinds that refreshFocus issues on each focus
            // change redraw cards without change animations.
            list.setItemAnimator(null);
            // Four episode cards per row.
            list.setLayoutManager(new GridLayoutManager(this, 4));
            // The adapter is given its group index, the same index getEpisodeCount and
            // getEpisodeOffset take.
            PgcEpisodeAdapter adapter = new PgcEpisodeAdapter(this, i);
            list.setAdapter(adapter);
            episodeAdapters.add(adapter);
            episodeLists.add(list);
            block.addView(list, new LinearLayout.LayoutParams(-1, -2));
            column.addView(block);
            updateSectionHeader(i);
            // Start on the current episode's group.
            if (currentEpisodeId > 0L) {
                // Bounded by the list size as well as group.end. There is no break, so an episode
                // listed in several groups selects the last of them; a match at index 5 in a group
                // starting at 3 gives episodeFocusIndex 2.
                for (int e = group.start; e < group.end && e < episodes.size(); e++) {
                    if (episodes.get(e).id == currentEpisodeId) {
                        sectionIndex = i;
                        episodeFocusIndex = e - group.start;
                    }
                }
            }
        }
        updateSortAndPageButtons();
        refreshFocus();
        // Posted so that focus is requested only after the cover has been attached and laid out.
        coverView.post(coverView::requestFocus); // the remote starts where the mark is, once the window shows it
    }

    /** Reverses the main list (not the extra sections), e.g. newest-first to oldest-first. */
    public final void reverseMainList() {
        // subList is a view, so the reversal happens in place and the sections after the main list
        // stay put; with sortedCount 3, [a, b, c, x] becomes [c, b, a, x]. A sortedCount larger
        // than the list is clamped to its size.
        java.util.Collections.reverse(episodes.subList(0, Math.min(sortedCount, episodes.size())));
        currentAscending = !currentAscending;
        // Every adapter is notified, not only the first, because all of them read from the shared
        // episodes list.
        for (PgcEpisodeAdapter adapter : episodeAdapters) {
            adapter.notifyDataSetChanged();
        }
        updateSortAndPageButtons();
    }

    public final void updateSortAndPageButtons() {
        if (sortButton != null) {
            sortButton.setText(currentAscending ? R.string.pgc_sort_ascending : R.string.pgc_sort_descending);
            // Zero or one main episodes leave nothing to reorder, so the button is removed from
            // the layout.
            sortButton.setVisibility(sortedCount > 1 ? View.VISIBLE : View.GONE);
        }
    }

    public final int getEpisodeCount(int section) {
        if (section < 0 || section >= sections.size() || !isSectionExpanded(section)) {
            return 0;
        }
        EpisodeGroup group = sections.get(section);
        // Clamped to the list: a group from 12 to 20 with only 15 episodes loaded reports 3, and a
        // start past the end reports 0.
        return Math.max(0, Math.min(group.end, episodes.size()) - group.start);
    }

    /** Where a group's episodes start in {@link #episodes}. */
    public final int getEpisodeOffset(int section) {
        // An out-of-range group gives offset 0.
        return section >= 0 && section < sections.size() ? sections.get(section).start : 0;
    }

    public final boolean isSectionExpanded(int section) {
        return section >= 0 && section < sectionExpanded.size() && sectionExpanded.get(section);
    }

    public final void setSectionExpanded(int section, boolean expanded) {
        // An out-of-range group is ignored, leaving every flag unchanged.
        if (section >= 0 && section < sectionExpanded.size()) {
            sectionExpanded.set(section, expanded);
            if (section < episodeAdapters.size()) {
                episodeAdapters.get(section).notifyDataSetChanged();
            }
        }
    }

    /** "Title (n) ▾/▸" for a group, the arrow telling whether it is expanded. */
    public final void updateSectionHeader(int section) {
        if (section < 0 || section >= sectionHeaders.size()) {
            return;
        }
        EpisodeGroup group = sections.get(section);
        // The count is group.end minus group.start, so a group from 12 to 20 shows "(8)".
        sectionHeaders.get(section).setText(group.title + " (" + (group.end - group.start) + ") "
                + (isSectionExpanded(section) ? "\u25be" : "\u25b8"));
    }

    /** Marks the focused card (cover, follow, a group header, the sort button) with the accent. */
    public final void refreshFocus() {
        int accent = themeColorOf(this);
        style(coverView, focusArea == CardKind.COVER, accent);
        style(followButton, focusArea == CardKind.FOLLOW, accent);
        style(sortButton, focusArea == CardKind.SORT, accent);
        for (int i = 0; i < sectionHeaders.size(); i++) {
            style(sectionHeaders.get(i), focusArea == CardKind.SECTION_HEADER && sectionFocusIndex == i, accent);
        }
        // Rebound in place: a data-set change would take the card the remote is on away from it.
        for (PgcEpisodeAdapter adapter : episodeAdapters) {
            // Only the adapters' current item ranges are rebound, which repaints the episode cards
            // without structural changes.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
    }

    /** Marks the control the remote moves to, as its click does: its area, and a header's or an episode card's place. */
    public final View.OnFocusChangeListener focusMarker(CardKind area, int section, RecyclerView.ViewHolder card) {
        // Only gaining focus updates the state; losing it clears nothing, because the next control
        // to gain focus moves the mark.
        return (v, hasFocus) -> {
            if (hasFocus) {
                focusArea = area;
                if (card == null) {
                    sectionFocusIndex = section;
                } else {
                    sectionIndex = section;
                    // The card's position inside its group's adapter; RecyclerView gives
                    // NO_POSITION (-1) when the card is not bound.
                    episodeFocusIndex = card.getBindingAdapterPosition();
                }
                refreshFocus();
            }
        };
    }

    private void style(View view, boolean focused, int accent) {
        if (view == null) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        // Corners are 6 units, which is 12 pixels at a scale of 2.
        drawable.setCornerRadius(getScreenScale() * 6);
        // Focused views get the accent at focusFillAlpha times 255, truncated, so a fraction of
        // 0.25 gives alpha 63; unfocused views get colour 0, fully transparent.
        drawable.setColor(focused ? VideoDetailActivity.withClampedAlpha(accent, (int) (VideoDetailActivity.focusFillAlpha * 255)) : 0);
        view.setBackground(drawable);
    }

    public final void updateFollowButton() {
        if (followButton != null) {
            // followButton is null until buildDetailViews has run, so calls made earlier do
            // nothing.
            followButton.setText(followed ? R.string.pgc_followed : R.string.pgc_follow);
        }
    }

    /** The cover plays the current (or first) episode from where it was left. */
    public final void handleCoverClick() {
        PgcEpisode current = null;
        // Searches the whole list, including section episodes, for the current episode.
        for (PgcEpisode episode : episodes) {
            if (episode.id == currentEpisodeId) {
                current = episode;
                break;
            }
        }
        if (current == null && !episodes.isEmpty()) {
            // The fallback is the first main episode in play order: index 0 when ascending, else
            // index sortedCount - 1, such as 11 for 12 episodes. A sortedCount of 0 becomes index
            // 0.
            current = currentAscending ? episodes.get(0) : episodes.get(Math.max(0, sortedCount - 1));
        }
        if (current != null) {
            // Resumes only the remembered episode: lastPositionSec 95 starts at 95000 ms, and any
            // other episode starts at 0.
            playEpisode(current, current.id == currentEpisodeId ? lastPositionSec * 1000L : 0L);
        }
    }

    /** Follows or unfollows the series; needs a login (FollowTask kind 2 sends it). */
    public final void toggleFollow() {
        // Checked before anything is queued, so logged-out users get only the toast.
        if (!AuthManager.INSTANCE.isLoggedIn()) {
            Toast.makeText(this, R.string.video_detail_login_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // FollowTask receives the wanted new state, the opposite of followed.
        runOnWorker(new FollowTask(this, !followed, 2));
    }

    /** Plays an episode from {@code positionMs}; the season remembers it as the last one. */
    public final void playEpisode(PgcEpisode episode, long positionMs) {
        currentEpisodeId = episode.id;
        // Saved before the player starts, with the position cut to seconds, so 95500 ms is stored
        // as 95.
        AppPrefs.savePgcLastEpisode((int) (positionMs / 1000L), seasonId, episode.id);
        Intent intent = new Intent(this, NativePlayerActivity.class);
        intent.putExtra("ep_id", episode.id);
        intent.putExtra("season_id", seasonId);
        intent.putExtra("aid", episode.aid);
        intent.putExtra("bvid", episode.bvid);
        intent.putExtra("cid", episode.cid);
        intent.putExtra("position_ms", positionMs);
        startActivity(intent);
    }

    /** Opens an episode's video page (when the detail page comes before playing). */
    public final void openVideoDetail(PgcEpisode episode) {
        Intent intent = new Intent(this, VideoDetailActivity.class);
        intent.putExtra("bvid", episode.bvid);
        intent.putExtra("aid", episode.aid);
        intent.putExtra("cid", episode.cid);
        intent.putExtra("ep_id", episode.id);
        intent.putExtra("season_id", seasonId);
        // The long title is used when it is not empty; otherwise the short title is passed.
        intent.putExtra("title", episode.longTitle.length() > 0 ? episode.longTitle : episode.title);
        intent.putExtra("pic", episode.cover);
        startActivity(intent);
    }

    public final void runOnWorker(Action task) {
        // Tasks submitted after shutdown are dropped without running.
        if (!executor.isShutdown()) {
            executor.submit(task::invoke);
        }
    }

    /** D-pad keys the page handles itself: back leaves; the rest go to the focused view. */
    public final boolean handleKeyCode(int keyCode) {
        // Back and Escape close the page; any other code returns false so normal dispatch goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        // GamepadInput sees each motion event first, and only the ones it does not consume reach
        // the default dispatch.
        if (GamepadInput.handleMotionEvent(this, event)) {
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Keys follow the same rule: default dispatch sees only the ones GamepadInput leaves.
        if (GamepadInput.handleKeyEvent(this, event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onDestroy() {
        // Removing queued posts keeps a late UiTask from building views on a destroyed page;
        // shutdownNow then interrupts running workers and rejects new ones.
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        super.onDestroy();
    }
}
