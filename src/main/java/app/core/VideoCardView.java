package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The video card of the grids: a 16:9 cover with the duration, a badge and the watch progress
 * bar, then the title (two lines, scrolled through while the card has focus) and a line with the
 * uploader and the play count. A card marked not interested shows an overlay and turns its click
 * into onUndoDislike.
 */
public final class VideoCardView extends LinearLayout {
    /** A compact card leaves out the uploader line. */
    public final boolean compact;
    /** Sizes are laid out for a 960-pixel-wide screen and multiplied by this. */
    public final float scale;
    public final FrameLayout coverFrame;
    public final ImageView cover;
    public final TextView durationText;
    public final TextView badgeText;
    /** A bar along the cover's top edge; its width is set by WidthUpdateRunnable. */
    public final View topProgress;
    /** The watch progress along the cover's bottom edge, sized by TaskDispatcher kind 28. */
    public final View bottomProgress;
    public final TextView titleText;
    public final TextView infoText;
    public final TextView tagsText;
    public View notInterestedOverlay;
    public VideoItem video;
    public boolean notInterested;
    public Action onUndoDislike;
    /** Set while the card waits for its item to be refreshed after an action on it. */
    public boolean pendingRefresh;
    /** The running title scroll (AutoScrollTask), or null. */
    public Runnable pendingAnimation;
    public int titleMinHeight;

    public VideoCardView(Context context, boolean compact) {
        super(context);
        this.compact = compact;
        int screenWidth = AppContextHolder.screenWidthPx;
        this.scale = screenWidth > 0 ? screenWidth / 960.0f : getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setFocusable(true);
        setClickable(true);

        coverFrame = new FrameLayout(context);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverFrame.addView(cover, new FrameLayout.LayoutParams(-1, -1));

        durationText = new TextView(context);
        durationText.setTextColor(Color.WHITE);
        durationText.setTextSize(0, 11 * scale);
        durationText.setBackgroundColor(0x99000000);
        int pad = (int) (3 * scale);
        durationText.setPadding(pad, 0, pad, 0);
        coverFrame.addView(durationText, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));

        badgeText = new TextView(context);
        badgeText.setTextColor(Color.WHITE);
        badgeText.setTextSize(0, 10 * scale);
        badgeText.setPadding(pad, 0, pad, 0);
        badgeText.setVisibility(GONE);
        coverFrame.addView(badgeText, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));

        int barHeight = Math.max(1, (int) (3 * scale));
        topProgress = new View(context);
        topProgress.setBackgroundColor(AppPrefs.themeColor());
        topProgress.setVisibility(GONE);
        coverFrame.addView(topProgress, new FrameLayout.LayoutParams(0, barHeight, Gravity.TOP | Gravity.START));
        bottomProgress = new View(context);
        bottomProgress.setBackgroundColor(AppPrefs.themeColor());
        bottomProgress.setVisibility(GONE);
        coverFrame.addView(bottomProgress, new FrameLayout.LayoutParams(0, barHeight, Gravity.BOTTOM | Gravity.START));

        addView(coverFrame, new LinearLayout.LayoutParams(-1, -2));

        titleText = new TextView(context);
        titleText.setTextSize(0, 14 * scale);
        titleText.setMaxLines(2);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setPadding(0, (int) (4 * scale), 0, 0);
        // Lines as high as the card's own font's, whatever font draws a title's or count's characters.
        titleText.setFallbackLineSpacing(false);
        addView(titleText, new LinearLayout.LayoutParams(-1, -2));

        infoText = new TextView(context);
        infoText.setTextSize(0, 11 * scale);
        infoText.setSingleLine(true);
        infoText.setEllipsize(TextUtils.TruncateAt.END);
        infoText.setFallbackLineSpacing(false);
        infoText.setVisibility(compact ? GONE : VISIBLE);
        addView(infoText, new LinearLayout.LayoutParams(-1, -2));

        tagsText = new TextView(context);
        tagsText.setTextSize(0, 10 * scale);
        tagsText.setSingleLine(true);
        tagsText.setVisibility(GONE);
        addView(tagsText, new LinearLayout.LayoutParams(-1, -2));

        applyColors(false);
    }

    /** The cover keeps 16:9 at whatever width the grid gives the card. */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) coverFrame.getLayoutParams();
            int height = width * 9 / 16;
            if (lp.height != height) {
                lp.height = height;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void bind(VideoItem item) {
        bind(item, "");
    }

    /**
     * Shows item. Every occurrence of keyword in the title, ignoring case, is drawn in the theme
     * colour; an empty keyword marks nothing.
     */
    public final void bind(VideoItem item, String keyword) {
        stopTitleScroll();
        this.video = item;
        this.notInterested = false;
        this.onUndoDislike = null;
        if (notInterestedOverlay != null) {
            notInterestedOverlay.setVisibility(GONE);
        }
        titleText.setText(highlight(item.title == null ? "" : item.title, keyword));
        durationText.setText(item.duration > 0 ? VideoItem.formatDuration(item.duration) : "");
        durationText.setVisibility(item.duration > 0 ? VISIBLE : GONE);
        String badge = item.badge;
        if (badge != null && !badge.isEmpty()) {
            badgeText.setText(badge);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(item.badgeColor != 0 ? item.badgeColor : AppPrefs.themeColor());
            bg.setCornerRadius(2 * scale);
            badgeText.setBackground(bg);
            badgeText.setVisibility(VISIBLE);
        } else {
            badgeText.setVisibility(GONE);
        }
        StringBuilder info = new StringBuilder();
        if (item.ownerName != null && !item.ownerName.isEmpty()) {
            info.append(item.ownerName);
        }
        if (item.view > 0) {
            if (info.length() > 0) info.append(" · ");
            info.append(Preconditions.formatCount(item.view));
        }
        infoText.setText(info);
        // A progress below 0 means watched to the end; 0 means never watched.
        if (item.progress != 0 && item.duration > 0 || item.progress < 0) {
            bottomProgress.setVisibility(VISIBLE);
            post(new TaskDispatcher(this, item, 28));
        } else {
            bottomProgress.setVisibility(GONE);
        }
        tagsText.setVisibility(GONE);
        post(new DeferredTask2(3, this));
        if (item.pic != null && !item.pic.isEmpty()) {
            Glide.with(getContext()).load(item.pic).into(cover);
        } else {
            clearCover();
        }
    }

    /** Rebinds card to item, as when the cards of a row shift after a removal. */
    public static void bindVideo(VideoCardView card, VideoItem item) {
        card.bind(item);
    }

    /** Shows the recommendation tag, if the item has one, under the title. */
    public final void bindTags(VideoItem item) {
        String tag = item.rcmdTag;
        if (tag != null && !tag.isEmpty() && !compact) {
            tagsText.setText(tag);
            tagsText.setVisibility(VISIBLE);
        } else {
            tagsText.setVisibility(GONE);
        }
    }

    public final void clearCover() {
        Glide.with(getContext()).clear(cover);
        cover.setImageDrawable(null);
    }

    public final void setTitleMinHeight(int height) {
        titleMinHeight = height;
        titleText.setMinHeight(height);
    }

    public final Action getOnUndoDislike() {
        return onUndoDislike;
    }

    public final void setOnUndoDislike(Action action) {
        this.onUndoDislike = action;
    }

    /** Covers the card with the not-interested overlay; a click then runs onUndoDislike. */
    public final void showNotInterestedOverlay() {
        notInterested = true;
        if (notInterestedOverlay == null) {
            TextView overlay = new TextView(getContext());
            overlay.setBackgroundColor(0xCC000000);
            overlay.setTextColor(Color.WHITE);
            overlay.setGravity(Gravity.CENTER);
            overlay.setTextSize(0, 13 * scale);
            overlay.setText(com.elvetix.bt.R.string.card_option_not_interested);
            coverFrame.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
            notInterestedOverlay = overlay;
        }
        notInterestedOverlay.setVisibility(VISIBLE);
    }

    /** Focus look: theme-coloured title and frame; a title longer than two lines scrolls. */
    public final void setFocused(boolean focused) {
        applyColors(focused);
        if (focused) {
            startTitleScroll();
        } else {
            stopTitleScroll();
        }
    }

    /** Puts the title back to its two ellipsized lines at the top. */
    public final void resetTitle() {
        titleText.scrollTo(0, 0);
        titleText.setMaxHeight(Integer.MAX_VALUE);
        titleText.setMinHeight(titleMinHeight);
        titleText.setMaxLines(2);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void applyColors(boolean focused) {
        boolean dark = !AppPrefs.isLightTheme();
        int text = dark ? 0xF5FFFFFF : 0xDE000000;
        titleText.setTextColor(focused ? AppPrefs.themeColor() : text);
        infoText.setTextColor(dark ? 0xADFFFFFF : 0x73000000);
        tagsText.setTextColor(AppPrefs.themeColor());
        GradientDrawable frame = new GradientDrawable();
        frame.setCornerRadius(4 * scale);
        frame.setColor(Color.TRANSPARENT);
        if (focused) {
            frame.setStroke(Math.max(1, (int) (2 * scale)), AppPrefs.themeColor());
        }
        coverFrame.setForeground(frame);
    }

    private void startTitleScroll() {
        CharSequence text = titleText.getText();
        int width = titleText.getWidth() - titleText.getPaddingLeft() - titleText.getPaddingRight();
        if (pendingAnimation != null || width <= 0 || titleText.getHeight() == 0) {
            return;
        }
        int shownHeight = titleText.getHeight() - titleText.getPaddingTop() - titleText.getPaddingBottom();
        int fullHeight = StaticLayout.Builder.obtain(text, 0, text.length(), titleText.getPaint(), width)
                .build().getHeight();
        int maxScroll = fullHeight - shownHeight;
        // A title that fits its two lines does not scroll.
        if (maxScroll <= 0) {
            return;
        }
        // The whole title is laid out in the same box and scrolled by what does not fit.
        titleText.setHeight(titleText.getHeight());
        titleText.setEllipsize(null);
        titleText.setMaxLines(Integer.MAX_VALUE);
        long fade = Math.max(600L, maxScroll * 20L);
        long period = fade + 1600L + fade;
        ValueHolder holder = new ValueHolder();
        AutoScrollTask task = new AutoScrollTask(this, holder, SystemClock.uptimeMillis(),
                1500L + 3 * period, period, fade, maxScroll, fade, 0);
        holder.value = task;
        pendingAnimation = task;
        titleText.postOnAnimation(task);
    }

    private void stopTitleScroll() {
        Runnable running = pendingAnimation;
        pendingAnimation = null;
        if (running != null) {
            titleText.removeCallbacks(running);
            resetTitle();
        }
    }

    private CharSequence highlight(String title, String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return title;
        }
        SpannableString spannable = new SpannableString(title);
        int length = keyword.length();
        int start = 0;
        while (start + length <= title.length()) {
            if (title.regionMatches(true, start, keyword, 0, length)) {
                spannable.setSpan(new ForegroundColorSpan(AppPrefs.themeColor()), start, start + length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start += length;
            } else {
                start++;
            }
        }
        return spannable;
    }
}
