/*
 * Feeds a RecyclerView on the video detail screen with either one page of the activity's episodes
 * or its list of related videos, as fixed by mode. onCreateViewHolder builds every row in code,
 * with no layout XML, and onBindViewHolder fills it from the activity's lists and focus state.
 * Binding writes back into the activity: focusIndex or selectedIndex records the highlighted row,
 * and each episode holder's group records its page. In episode mode the rows come in two view
 * types, a card with a cover and stats or a text-only row. Binding one of the last three related
 * items asks the activity for more data.
 */
package app.core;

import android.view.Gravity;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

import java.util.ArrayList;

/**
 * The adapter keeps no item data of its own: counts, items and highlight state are read from the
 * activity at each call, so the activity must update its lists before it notifies this adapter.
 */
public final class VideoListAdapter extends ObservableAdapter {

    /**
     * Source of the lists, the page bounds and the section and index used to decide which row is
     * highlighted; binding also writes focusIndex and selectedIndex back into it.
     */
    public final VideoDetailActivity activity;
    // 0 lists the episodes, any other value the related videos
    public final int mode;

    /**
     * The mode is final, so one adapter serves one list for its whole life and never switches
     * between episodes and related videos.
     */
    public VideoListAdapter(VideoDetailActivity videoDetailActivity, int i) {
        super();
        this.mode = i;
        this.activity = videoDetailActivity;
    }

    /**
     * The type is decided on each call from the activity's hasEpisodeCovers flag and the
     * preference, which defaults to true. Both must hold to get the covered card (1); otherwise
     * the row is the text-only one (0). In related mode the type comes from the superclass, and
     * onCreateViewHolder ignores it there.
     */
    @Override
    public int getItemViewType(int i) {
        switch (this.mode) {
            case 0:
                VideoDetailActivity videoDetailActivity = this.activity;
                if (videoDetailActivity.hasEpisodeCovers && AppPrefs.getBoolPref("video_detail_episode_show_thumbnails", true)) {
                    return 1;
                }
                return 0;
            default:
                return super.getItemViewType(i);
        }
    }

    /**
     * The casts hold because onCreateViewHolder makes an EpisodeViewHolder for mode 0 and a
     * NavItemHolder for any other mode.
     */
    @Override
    public final void onBindViewHolder(ViewHolder holder, int i) {
        switch (this.mode) {
            case 0:
                bindEpisode((EpisodeViewHolder) holder, i);
                return;
            default:
                bindRelatedItem((NavItemHolder) holder, i);
                return;
        }
    }

    /**
     * Binds the related video at position i; unlike episodes, i indexes relatedItems directly with
     * no page offset.
     */
    private void bindRelatedItem(NavItemHolder card, int i) {
        int color;
        VideoDetailActivity videoDetailActivity = this.activity;
        ImageView ivCover = card.getFrameIcon();
        TextView tvTitle = card.getLabelOne();
        TextView tvPlays = card.getTitleView();
        TextView tvOwner = card.getLabelTwo();
        TextView tvDanmaku = card.getSubtitleView();
        TextView tvDuration = card.getBadgeView();
        View root = card.getRoot();
        ArrayList list = videoDetailActivity.relatedItems;
        RelatedItem relatedItem = (RelatedItem) list.get(i);
        // A row is highlighted only under key or remote navigation. In touch mode nothing is
        // highlighted; otherwise the related section must be active and relatedIndex must equal
        // this position.
        boolean focused = (videoDetailActivity.getWindow().getDecorView().isInTouchMode() || videoDetailActivity.currentSection != DetailSection.RELATED || videoDetailActivity.relatedIndex != i) ? false : true;
        if (focused) {
            // Records which bound position carries the highlight; rows that are not highlighted
            // leave the field unchanged.
            videoDetailActivity.focusIndex = i;
        }
        String title = relatedItem.title;
        String coverUrl = relatedItem.coverUrl;
        int duration = relatedItem.duration;
        int danmakuCount = relatedItem.danmakuCount;
        int playCount = relatedItem.playCount;
        tvTitle.setText(title);
        if (focused) {
            color = VideoDetailActivity.pageTextColor();
        } else {
            // Colour used when the row is not highlighted; it depends only on the light or dark
            // theme.
            color = AppPrefs.isLightTheme() ? -1728053248 : -905969665;
        }
        tvTitle.setTextColor(color);
        tvTitle.setTypeface(focused ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // The meta line is the owner name plus the formatted play count, put together by the
        // player_related_meta string resource.
        String text = videoDetailActivity.getString(R.string.player_related_meta, relatedItem.owner, VideoDetailActivity.formatCountText(videoDetailActivity, playCount));
        tvOwner.setText(text);
        // A focused card takes the focused actions' fill and text colour (VideoDetailActivity.focusedActionFill, pageTextColor).
        tvOwner.setTextColor(focused ? VideoDetailActivity.pageTextColor() : Assertions.getSecondaryTextColor());
        // A negative count or a non-positive duration means that value is absent. The divider
        // (visibility 8 is View.GONE, 0 is View.VISIBLE) disappears only when all three are
        // absent. For example, playCount -1, danmakuCount -1 and duration 0 hide it, but playCount
        // 0 keeps it.
        card.getFrameDivider().setVisibility((playCount < 0 && danmakuCount < 0 && duration <= 0) ? 8 : 0);
        tvPlays.setText(VideoDetailActivity.formatCountText(videoDetailActivity, playCount));
        // Zero still counts as a real value here (>= 0), so "0" plays is shown; each icon follows
        // the visibility of its own count.
        tvPlays.setVisibility(playCount >= 0 ? 0 : 8);
        card.getIconLeft().setVisibility(playCount < 0 ? 8 : 0);
        tvDanmaku.setText(VideoDetailActivity.formatCountText(videoDetailActivity, danmakuCount));
        tvDanmaku.setVisibility(danmakuCount >= 0 ? 0 : 8);
        card.getIconRight().setVisibility(danmakuCount < 0 ? 8 : 0);
        // The stats row hides only when both counts are negative; a positive duration alone does
        // not keep it, because the duration badge is a separate view.
        card.getInfoRow().setVisibility((playCount < 0 && danmakuCount < 0) ? 8 : 0);
        if (duration > 0) {
            tvDuration.setText(VideoDetailActivity.formatDuration(duration));
            tvDuration.setVisibility(View.VISIBLE);
        } else {
            tvDuration.setVisibility(View.GONE);
        }
        // Asks for a 360-pixel-wide cover through buildImageUrl, with a centre crop. An empty URL
        // clears the image so that a recycled row does not keep the previous video's cover.
        if (coverUrl.length() > 0) {
            ((ImageRequest2) Glide.with(ivCover.getContext()).load(VideoDetailActivity.buildImageUrl(360, 0, coverUrl)).registerTransformations(new CenterCropTransformation(), true)).into(ivCover);
        } else {
            ivCover.setImageDrawable(null);
        }
        // Only a GradientDrawable background is recoloured. onCreateViewHolder installs one with
        // colour 0, and clearing it back to 0 when the row is not highlighted removes a fill left
        // from an earlier bind of the same holder.
        Drawable background = root.getBackground();
        GradientDrawable gradientDrawable = background instanceof GradientDrawable ? (GradientDrawable) background : null;
        if (focused) {
            if (gradientDrawable != null) {
                gradientDrawable.setColor(VideoDetailActivity.focusedActionFill());
            }
        } else if (gradientDrawable != null) {
            gradientDrawable.setColor(0);
        }
        // New click and long-click listeners are attached on every bind, each given this holder
        // and the activity, so a recycled view never acts on the item it showed before.
        root.setClickable(true);
        root.setOnClickListener(new ClickHandler(card, videoDetailActivity, 26));
        root.setOnLongClickListener(new LongClickHandler4(card, videoDetailActivity, 4));
        // Close to the end of the list: ask for more related videos
        if (i >= list.size() - 3) {
            videoDetailActivity.requestDetail(false);
        }
    }

    /**
     * Binds row i of the current episode page. i is relative to the page, but the episode list is
     * indexed by the absolute position.
     */
    private void bindEpisode(EpisodeViewHolder vh, int i) {
        int color;
        VideoDetailActivity videoDetailActivity = this.activity;
        TextView tvTitle = vh.title;
        LinearLayout root = vh.root;
        // For example, with getEpisodePageStart() at 40 and i at 3, the row shows episodes[43].
        int position = videoDetailActivity.getEpisodePageStart() + i;
        ArrayList list = videoDetailActivity.episodes;
        Episode ep = (Episode) list.get(position);
        // Same highlight rule as related rows, but against the episodes section. episodeIndex is
        // compared with the page-relative i, not with the absolute position.
        boolean focused = (videoDetailActivity.getWindow().getDecorView().isInTouchMode() || videoDetailActivity.currentSection != DetailSection.EPISODES || videoDetailActivity.episodeIndex != i) ? false : true;
        if (focused) {
            videoDetailActivity.selectedIndex = i;
        }
        // Stamps the holder with the page it was bound for, next to the position it holds.
        vh.group = videoDetailActivity.episodePage;
        // current marks the episode being played; it is styled apart from the highlighted row, and
        // highlight wins when both apply.
        boolean current = videoDetailActivity.isCurrentEpisode(ep);
        String coverUrl = ep.cover;
        int durationSec = ep.duration;
        root.setClickable(true);
        root.setFocusable(true);
        root.setOnClickListener(new ClickHandler(vh, videoDetailActivity, 25));
        root.setOnLongClickListener(new LongClickHandler4(vh, videoDetailActivity, 3));
        int themeColorValue = VideoDetailActivity.getThemeColorValue();
        int page = ep.page;
        // A positive ep.page is shown as is. Otherwise the number is counted from the list order:
        // with 50 episodes and position 43, ascending order gives 44 and descending gives 7.
        int visibleEpisodeNumber = page > 0 ? page : videoDetailActivity.ascendingOrder ? position + 1 : list.size() - position;
        // Three title lines only for covered cards in the three-column grid, which matches the
        // min/max lines set in onCreateViewHolder; every other case gets two.
        int lineCount = (vh.getItemViewType() == 1 && VideoDetailActivity.isThreeColumnGrid()) ? 3 : 2;
        Closer.applyLineCount(lineCount, tvTitle);
        tvTitle.setText(visibleEpisodeNumber + "." + ep.title);
        // Colour priority is highlighted, then currently playing (theme colour), then the
        // theme-dependent default.
        if (focused) {
            color = VideoDetailActivity.pageTextColor();
        } else if (current) {
            color = themeColorValue;
        } else {
            color = AppPrefs.isLightTheme() ? -1728053248 : -905969665;
        }
        tvTitle.setTextColor(color);
        tvTitle.setTypeface((focused || current) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        if (focused) {
            // The task is posted to the title view, so it runs on the UI thread after this bind
            // returns instead of during it.
            tvTitle.post(new TaskRunner2(videoDetailActivity, vh, i, 19));
        }
        // Covered-card branch. Each view is null-checked, although only covered holders, which
        // carry all of these views, reach it.
        if (vh.getItemViewType() == 1) {
            ImageView ivCover = vh.cover;
            TextView tvDanmakuCount = vh.danmakuCount;
            LinearLayout statsRow = vh.statsRow;
            if (ivCover != null) {
                TextView tvPublishTime = vh.publishTime;
                if (tvPublishTime != null) {
                    int partCount = ep.partCount;
                    long viewCount = ep.viewCount;
                    long danmakuCount = ep.danmakuCount;
                    TextView tvDuration = vh.duration;
                    TextView tvPageCount = vh.pageCount;
                    if (coverUrl.length() > 0) {
                        ((ImageRequest2) Glide.with(videoDetailActivity.getApplicationContext()).load(VideoDetailActivity.buildImageUrl((int) ((VideoDetailActivity.isThreeColumnGrid() ? 1.5f : 1.0f) * 96 * VideoDetailActivity.getUiScale()), 0, coverUrl)).registerTransformations(new CenterCropTransformation(), true)).into(ivCover);
                    } else {
                        ivCover.setImageDrawable(null);
                    }
                    // The row shows when either count is non-negative, and a negative count is
                    // then displayed as 0 through formatCount. For example, viewCount 1200 with
                    // danmakuCount -1 shows the row with the play count.
                    boolean hasStats = viewCount >= 0 || danmakuCount >= 0;
                    if (statsRow != null) {
                        statsRow.setVisibility(hasStats ? 0 : 8);
                    }
                    TextView tvPlayCount = vh.playCount;
                    if (tvPlayCount != null) {
                        tvPlayCount.setText(videoDetailActivity.formatCount(viewCount >= 0 ? viewCount : 0L));
                    }
                    if (tvDanmakuCount != null) {
                        tvDanmakuCount.setText(videoDetailActivity.formatCount(danmakuCount >= 0 ? danmakuCount : 0L));
                    }
                    // Child 2 of the stats row is the danmaku icon, since createIconLabel adds
                    // play icon, play label, danmaku icon, danmaku label in that order. Here zero
                    // hides the danmaku stat, unlike play count, which hides only when negative.
                    boolean hasDanmaku = danmakuCount > 0;
                    if (statsRow != null) {
                        View childAt = statsRow.getChildAt(2);
                        if (childAt != null) {
                            childAt.setVisibility(hasDanmaku ? 0 : 8);
                        }
                    }
                    if (tvDanmakuCount != null) {
                        tvDanmakuCount.setVisibility(hasDanmaku ? 0 : 8);
                    }
                    if (tvDuration != null) {
                        // The duration text is always set, but it is shown only for a positive
                        // duration.
                        tvDuration.setText(VideoDetailActivity.formatDuration(durationSec));
                        tvDuration.setVisibility(durationSec > 0 ? 0 : 8);
                    }
                    if (tvPageCount != null) {
                        // A part badge such as "3P" appears only when the episode has more than
                        // one part.
                        tvPageCount.setText(partCount + "P");
                        tvPageCount.setVisibility(partCount > 1 ? 0 : 8);
                    }
                    long pubdate = ep.pubdate;
                    // A pubdate of zero or less, or a null result from formatDate, leaves the text
                    // empty, and the line is then hidden.
                    String publishText = pubdate > 0 ? Preconditions.formatDate(pubdate) : null;
                    if (publishText == null) {
                        publishText = "";
                    }
                    if (publishText.length() > 0) {
                        tvPublishTime.setText(publishText);
                        tvPublishTime.setVisibility(View.VISIBLE);
                    } else {
                        tvPublishTime.setVisibility(View.GONE);
                    }
                    int themeColorValue2 = VideoDetailActivity.getThemeColorValue();
                    // The currently playing episode gets the theme colour at alpha 204 of 255. The
                    // highlighted row and the default follow the same priority as the title.
                    int argb = focused ? VideoDetailActivity.pageTextColor() : current ? Color.argb(204, Color.red(themeColorValue2), Color.green(themeColorValue2), Color.blue(themeColorValue2)) : AppPrefs.isLightTheme() ? 1627389952 : -2046820353;
                    tvPublishTime.setTextColor(argb);
                }
            }
        } else {
            // Text-only rows keep their title as child 0 and remove every later child. Without
            // this, a recycled holder would pile up another duration view on each bind.
            for (int childCount = root.getChildCount(); childCount > 1; childCount--) {
                root.removeViewAt(childCount - 1);
            }
            // The duration is added only when the activity has no episode covers at all. A
            // text-only row shown because the thumbnail preference is off, while covers exist,
            // shows no duration. The currently playing tint uses alpha 178 here.
            if (durationSec > 0 && !videoDetailActivity.hasEpisodeCovers) {
                TextView durationView = new TextView(root.getContext());
                durationView.setText(VideoDetailActivity.formatDuration(durationSec));
                durationView.setTextColor(focused ? VideoDetailActivity.pageTextColor() : current ? Color.argb(178, Color.red(themeColorValue), Color.green(themeColorValue), Color.blue(themeColorValue)) : AppPrefs.isLightTheme() ? 1627389952 : -2046820353);
                ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 14.0d), durationView);
                root.addView(durationView);
            }
        }
        // Unlike related rows, both states set an explicit fill, which depends on the theme when
        // the row is not highlighted.
        Drawable background = root.getBackground();
        GradientDrawable gradientDrawable = background instanceof GradientDrawable ? (GradientDrawable) background : null;
        if (gradientDrawable != null) {
            // The focused fill is the focused actions' (their 0.88 alpha in the Light theme, else getFocusFillAlpha() × 255).
            gradientDrawable.setColor(focused ? VideoDetailActivity.focusedActionFill() : AppPrefs.isLightTheme() ? 218103808 : 654311423);
        }
    }

    /**
     * Builds each row as a view tree in code. Sizes are scaled by getUiScale() and text by
     * appFontScale(), so a change to either takes effect only for holders created afterwards.
     */
    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.mode) {
            case 0: {
                EpisodeViewHolder episodeViewHolder;
                if (viewType == 1) {
                    // For example, with font scale 1 in the two-column layout, the stats text is
                    // 14 × 0.72 = 10.08 sp and the icons are 9 × UI scale pixels.
                    float iconSizeDp = !VideoDetailActivity.isThreeColumnGrid() ? 9 : 11;
                    int iconSize = (int) (VideoDetailActivity.getUiScale() * iconSizeDp);
                    double baseTextSize = 14.0f;
                    float statsTextSize = (float) (AppPrefs.appFontScale() * baseTextSize) * (VideoDetailActivity.isThreeColumnGrid() ? 0.9f : 0.72f);
                    int titleLines = VideoDetailActivity.isThreeColumnGrid() ? 3 : 2;
                    Context context = parent.getContext();
                    LinearLayout card = new LinearLayout(context);
                    // Horizontal row (orientation 0), children aligned to the top (gravity 48).
                    card.setOrientation(0);
                    card.setGravity(48);
                    // paddedDrawable receives the card and four scaled padding values. The
                    // GradientDrawable it returns becomes the card background, which bindEpisode
                    // later recolours.
                    GradientDrawable cardBackground = UiHelper.paddedDrawable(card, (int) (VideoDetailActivity.getUiScale() * 6), (int) (VideoDetailActivity.getUiScale() * 4), (int) (VideoDetailActivity.getUiScale() * 6), (int) (4 * VideoDetailActivity.getUiScale()));
                    cardBackground.setCornerRadius(VideoDetailActivity.getUiScale() * 6);
                    cardBackground.setColor(AppPrefs.isLightTheme() ? 218103808 : 654311423);
                    card.setBackground(cardBackground);
                    FrameLayout thumbFrame = new FrameLayout(parent.getContext());
                    // The thumbnail is 96 × 54 (16:9) scaled, and 1.5 times larger in the
                    // three-column grid; with scale 2 in two columns it is 192 × 108 pixels.
                    int thumbWidth = (int) (VideoDetailActivity.getUiScale() * ((VideoDetailActivity.isThreeColumnGrid() ? 1.5f : 1.0f) * 96));
                    int thumbHeight = (int) (VideoDetailActivity.getUiScale() * ((VideoDetailActivity.isThreeColumnGrid() ? 1.5f : 1.0f) * 54));
                    thumbFrame.setLayoutParams(new LinearLayout.LayoutParams(thumbWidth, thumbHeight));
                    Assertions.clipToRoundedCorners(thumbFrame, VideoDetailActivity.getUiScale() * 6);
                    ImageView coverView = new ImageView(parent.getContext());
                    coverView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                    coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    thumbFrame.addView(coverView);
                    View shade = new View(parent.getContext());
                    // A vertical gradient strip along the thumbnail's bottom edge (gravity 80).
                    // The stats and duration labels are added after it, so they draw on top.
                    shade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, -1442840576}));
                    int shadeHeight = (int) (VideoDetailActivity.getUiScale() * (VideoDetailActivity.isThreeColumnGrid() ? 26 : 20));
                    thumbFrame.addView(shade, new FrameLayout.LayoutParams(-1, shadeHeight, 80));
                    LinearLayout statsRow = new LinearLayout(parent.getContext());
                    statsRow.setOrientation(0);
                    statsRow.setGravity(Gravity.CENTER_VERTICAL);
                    VideoInfo videoInfo = this.activity.videoInfo;
                    // The play-count icon is picked once, when the holder is created, from
                    // videoInfo, which may still be null here and then gives the default icon.
                    // Recycled holders keep that choice.
                    TextView tvPlayCount = createIconLabel(statsRow, parent, iconSize, statsTextSize,
                            videoInfo != null && videoInfo.isVertical ? R.drawable.ic_play_count_vertical : R.drawable.ic_play_count);
                    TextView tvDanmaku = createIconLabel(statsRow, parent, iconSize, statsTextSize, R.drawable.ic_danmaku);
                    // The stats row sits at the thumbnail's bottom-start corner (START | BOTTOM),
                    // the duration at bottom-end (8388693) and the part badge at top-end
                    // (8388661).
                    FrameLayout.LayoutParams statsParams = new FrameLayout.LayoutParams(-2, -2, 8388691);
                    statsParams.leftMargin = (int) (VideoDetailActivity.getUiScale() * 2);
                    statsParams.bottomMargin = (int) (VideoDetailActivity.getUiScale() * 1);
                    thumbFrame.addView(statsRow, statsParams);
                    TextView tvDuration = new TextView(parent.getContext());
                    tvDuration.setTextColor(-1);
                    tvDuration.setTextSize(2, statsTextSize);
                    tvDuration.setMaxLines(1);
                    FrameLayout.LayoutParams durationParams = new FrameLayout.LayoutParams(-2, -2, 8388693);
                    durationParams.rightMargin = (int) (VideoDetailActivity.getUiScale() * 2);
                    durationParams.bottomMargin = (int) (VideoDetailActivity.getUiScale() * 1);
                    thumbFrame.addView(tvDuration, durationParams);
                    TextView tvPageCount = new TextView(parent.getContext());
                    tvPageCount.setTextColor(-1);
                    tvPageCount.setTextSize(2, statsTextSize);
                    // Starts hidden; bindEpisode shows it only for multi-part episodes.
                    tvPageCount.setVisibility(View.GONE);
                    tvPageCount.setMaxLines(1);
                    FrameLayout.LayoutParams pageCountParams = new FrameLayout.LayoutParams(-2, -2, 8388661);
                    pageCountParams.topMargin = (int) (VideoDetailActivity.getUiScale() * 1);
                    pageCountParams.rightMargin = (int) (VideoDetailActivity.getUiScale() * 2);
                    thumbFrame.addView(tvPageCount, pageCountParams);
                    card.addView(thumbFrame);
                    View spacer = new View(parent.getContext());
                    spacer.setLayoutParams(new LinearLayout.LayoutParams((int) (VideoDetailActivity.getUiScale() * 6), 0));
                    card.addView(spacer);
                    LinearLayout infoColumn = new LinearLayout(parent.getContext());
                    infoColumn.setOrientation(1);
                    // Width 0 with weight 1 gives the info column the space left beside the
                    // thumbnail. Its height equals the thumbnail height, so the title and date
                    // line up with the image.
                    infoColumn.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (VideoDetailActivity.getUiScale() * ((!VideoDetailActivity.isThreeColumnGrid() ? 1.0f : 1.5f) * 54)), 1.0f));
                    TextView tvTitle = new TextView(parent.getContext());
                    // The title takes all the column height not used by the date. Equal min and
                    // max lines keep every card's date at the same height.
                    tvTitle.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
                    float titleTextSize;
                    if (VideoDetailActivity.isThreeColumnGrid()) {
                        titleTextSize = (float) (AppPrefs.appFontScale() * 16.0d);
                    } else {
                        titleTextSize = (float) (AppPrefs.appFontScale() * baseTextSize);
                    }
                    tvTitle.setTextSize(2, titleTextSize);
                    tvTitle.setMinLines(titleLines);
                    tvTitle.setMaxLines(titleLines);
                    TextUtils.TruncateAt truncateEnd = TextUtils.TruncateAt.END;
                    tvTitle.setEllipsize(truncateEnd);
                    infoColumn.addView(tvTitle);
                    TextView tvPublishTime = new TextView(parent.getContext());
                    tvPublishTime.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    tvPublishTime.setTextSize(2, (float) (AppPrefs.appFontScale() * baseTextSize) * 0.85f);
                    tvPublishTime.setMaxLines(1);
                    tvPublishTime.setEllipsize(truncateEnd);
                    // The date is aligned to the end edge (gravity END).
                    tvPublishTime.setGravity(8388613);
                    tvPublishTime.setPadding(0, (int) (VideoDetailActivity.getUiScale() * 1), 0, 0);
                    infoColumn.addView(tvPublishTime);
                    card.addView(infoColumn);
                    // Covered holders carry all nine views. The text-only holder below passes null
                    // for the seven covered-only views, which bindEpisode reads only for view type
                    // 1.
                    episodeViewHolder = new EpisodeViewHolder(card, tvTitle, coverView, tvPublishTime, statsRow, tvPlayCount, tvDanmaku, tvDuration, tvPageCount);
                } else {
                    Context context = parent.getContext();
                    LinearLayout card = new LinearLayout(context);
                    card.setOrientation(0);
                    // Text-only rows use wider padding than covered cards and hold just the title.
                    // bindEpisode appends the duration view after it as needed.
                    GradientDrawable cardBackground = UiHelper.paddedDrawable(card, (int) (VideoDetailActivity.getUiScale() * 12), (int) (VideoDetailActivity.getUiScale() * 8), (int) (VideoDetailActivity.getUiScale() * 12), (int) (VideoDetailActivity.getUiScale() * 8));
                    cardBackground.setColor(AppPrefs.isLightTheme() ? 218103808 : 654311423);
                    cardBackground.setCornerRadius(VideoDetailActivity.getUiScale() * 6);
                    card.setBackground(cardBackground);
                    card.setGravity(48);
                    TextView tvTitle = new TextView(parent.getContext());
                    ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0d), tvTitle);
                    tvTitle.setMaxLines(2);
                    tvTitle.setEllipsize(TextUtils.TruncateAt.END);
                    tvTitle.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                    card.addView(tvTitle);
                    episodeViewHolder = new EpisodeViewHolder(card, tvTitle, null, null, null, null, null, null, null);
                }
                return episodeViewHolder;
            }
            default: {
                // The related thumbnail is 72 × UI scale tall with a 16:9 width; with scale 2 it
                // is 144 tall and 256 wide.
                int thumbHeight = (int) (72 * VideoDetailActivity.getUiScale());
                double thumbHeightValue = thumbHeight;
                int thumbWidth = (int) (thumbHeightValue * 16.0d / 9.0d);
                LinearLayout linearLayout10 = new LinearLayout(parent.getContext());
                linearLayout10.setOrientation(0);
                linearLayout10.setGravity(Gravity.CENTER_VERTICAL);
                GradientDrawable gradientDrawableCropped = UiHelper.paddedDrawable(linearLayout10, (int) (VideoDetailActivity.getUiScale() * 6), (int) (VideoDetailActivity.getUiScale() * 4), (int) (VideoDetailActivity.getUiScale() * 6), (int) (4 * VideoDetailActivity.getUiScale()));
                gradientDrawableCropped.setCornerRadius(VideoDetailActivity.getUiScale() * 6);
                // Starts without fill; bindRelatedItem sets the highlight fill or resets it to 0.
                gradientDrawableCropped.setColor(0);
                linearLayout10.setBackground(gradientDrawableCropped);
                FrameLayout cardContainer = new FrameLayout(parent.getContext());
                cardContainer.setLayoutParams(new LinearLayout.LayoutParams(thumbWidth, thumbHeight));
                // Rounded clipping is applied to both the frame and the image inside it.
                Assertions.clipToRoundedCorners(cardContainer, VideoDetailActivity.getUiScale() * 6);
                ImageView iv = new ImageView(parent.getContext());
                iv.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Assertions.clipToRoundedCorners(iv, VideoDetailActivity.getUiScale() * 6);
                cardContainer.addView(iv);
                View shade = new View(parent.getContext());
                shade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, -1442840576}));
                int shadeHeight = (int) (VideoDetailActivity.getUiScale() * 24);
                cardContainer.addView(shade, new FrameLayout.LayoutParams(-1, shadeHeight, 80));
                // 14 sp × font scale × 0.85, so 11.9 sp at font scale 1, shared by both counts and
                // the duration.
                float statsTextSize = (float) (AppPrefs.appFontScale() * 14.0d) * 0.85f;
                LinearLayout statsRow = new LinearLayout(parent.getContext());
                statsRow.setOrientation(0);
                statsRow.setGravity(Gravity.CENTER_VERTICAL);
                ImageView playIcon = new ImageView(parent.getContext());
                playIcon.setImageResource(R.drawable.ic_play_count);
                playIcon.setColorFilter(-1);
                // Both stat icons are 11 × UI scale pixels square and tinted white. The danmaku
                // icon gets a 5-unit start margin to separate it from the play count.
                statsRow.addView(playIcon, new LinearLayout.LayoutParams((int) (VideoDetailActivity.getUiScale() * 11), (int) (VideoDetailActivity.getUiScale() * 11)));
                TextView tvPlayCount = new TextView(parent.getContext());
                tvPlayCount.setTextColor(-1);
                ViewUtils.setTextSizeSp(statsTextSize, tvPlayCount);
                // The white stat labels get a small drop shadow, offset one pixel down.
                tvPlayCount.setShadowLayer(3.0f, 0.0f, 1.0f, -872415232);
                tvPlayCount.setMaxLines(1);
                tvPlayCount.setPadding((int) (VideoDetailActivity.getUiScale() * 2), 0, 0, 0);
                statsRow.addView(tvPlayCount);
                ImageView danmakuIcon = new ImageView(parent.getContext());
                danmakuIcon.setImageResource(R.drawable.ic_danmaku);
                danmakuIcon.setColorFilter(-1);
                ViewGroup.MarginLayoutParams layoutParamsDanmaku = new LinearLayout.LayoutParams((int) (VideoDetailActivity.getUiScale() * 11), (int) (11 * VideoDetailActivity.getUiScale()));
                layoutParamsDanmaku.setMarginStart((int) (VideoDetailActivity.getUiScale() * 5));
                statsRow.addView(danmakuIcon, layoutParamsDanmaku);
                TextView tvDanmaku = new TextView(parent.getContext());
                tvDanmaku.setTextColor(-1);
                ViewUtils.setTextSizeSp(statsTextSize, tvDanmaku);
                tvDanmaku.setShadowLayer(3.0f, 0.0f, 1.0f, -872415232);
                tvDanmaku.setMaxLines(1);
                tvDanmaku.setPadding((int) (VideoDetailActivity.getUiScale() * 2), 0, 0, 0);
                statsRow.addView(tvDanmaku);
                ViewGroup.MarginLayoutParams layoutParamsStats = new FrameLayout.LayoutParams(-2, -2, 8388691);
                layoutParamsStats.setMargins((int) (VideoDetailActivity.getUiScale() * 3), 0, 0, (int) (VideoDetailActivity.getUiScale() * 2));
                cardContainer.addView(statsRow, layoutParamsStats);
                TextView tvDuration = new TextView(parent.getContext());
                tvDuration.setTextColor(-1);
                ViewUtils.setTextSizeSp(statsTextSize, tvDuration);
                tvDuration.setShadowLayer(3.0f, 0.0f, 1.0f, -872415232);
                tvDuration.setMaxLines(1);
                ViewGroup.MarginLayoutParams layoutParamsDuration = new FrameLayout.LayoutParams(-2, -2, 8388693);
                layoutParamsDuration.setMargins(0, 0, (int) (VideoDetailActivity.getUiScale() * 3), (int) (VideoDetailActivity.getUiScale() * 2));
                cardContainer.addView(tvDuration, layoutParamsDuration);
                linearLayout10.addView(cardContainer);
                View infoSpacer = new View(parent.getContext());
                infoSpacer.setLayoutParams(new LinearLayout.LayoutParams((int) (VideoDetailActivity.getUiScale() * 6), 0));
                linearLayout10.addView(infoSpacer);
                LinearLayout infoColumn = new LinearLayout(parent.getContext());
                infoColumn.setOrientation(1);
                // The info column matches the thumbnail height and fills the remaining width, with
                // the title taking its free height and the owner line below.
                infoColumn.setLayoutParams(new LinearLayout.LayoutParams(0, thumbHeight, 1.0f));
                TextView tvItemTitle = new TextView(parent.getContext());
                tvItemTitle.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
                tvItemTitle.setGravity(48);
                ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0d), tvItemTitle);
                tvItemTitle.setMaxLines(2);
                TextUtils.TruncateAt truncateEnd = TextUtils.TruncateAt.END;
                tvItemTitle.setEllipsize(truncateEnd);
                infoColumn.addView(tvItemTitle);
                TextView tvOwner = new TextView(parent.getContext());
                tvOwner.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 14.0d) * 0.85f, tvOwner);
                tvOwner.setMaxLines(1);
                tvOwner.setEllipsize(truncateEnd);
                tvOwner.setPadding(0, (int) (VideoDetailActivity.getUiScale() * 1), 0, 0);
                infoColumn.addView(tvOwner);
                linearLayout10.addView(infoColumn);
                // bindRelatedItem reaches this tree only through the NavItemHolder getters.
                return new NavItemHolder(linearLayout10);
            }
        }
    }

    // Adds an icon followed by a label to the row and returns the label
    public static final TextView createIconLabel(LinearLayout linearLayout, ViewGroup viewGroup, int i, float textSizeSp, int drawableRes) {
        ImageView iconView = new ImageView(viewGroup.getContext());
        iconView.setImageResource(drawableRes);
        iconView.setColorFilter(-1);
        ViewGroup.MarginLayoutParams iconParams = new LinearLayout.LayoutParams(i, i);
        if (linearLayout.getChildCount() > 0) {
            iconParams.setMarginStart((int) (VideoDetailActivity.getUiScale() * 4));
        }
        linearLayout.addView(iconView, iconParams);
        TextView textView = new TextView(viewGroup.getContext());
        textView.setTextColor(-1);
        textView.setTextSize(2, textSizeSp);
        textView.setMaxLines(1);
        textView.setPadding((int) (VideoDetailActivity.getUiScale() * 1), 0, 0, 0);
        linearLayout.addView(textView);
        return textView;
    }

    /**
     * The item count is recomputed from the activity on each call.
     */
    @Override
    public final int getItemCount() {
        int i = this.mode;
        VideoDetailActivity videoDetailActivity = this.activity;
        switch (i) {
            case 0:
                // The episode count is the width of the current page; with a start of 40 and an
                // end of 60, 20 rows are shown.
                return videoDetailActivity.getEpisodePageEnd() - videoDetailActivity.getEpisodePageStart();
            default:
                // Related mode counts the whole list, and the list grows as requestDetail loads
                // more.
                return videoDetailActivity.relatedItems.size();
        }
    }
}
