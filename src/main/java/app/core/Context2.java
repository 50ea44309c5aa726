/*
 * Builds a fixed vertical card once in the constructor, with every size multiplied by scale, then
 * fills it for a post through bind, which can be called again on the same view with another post.
 * bind sets the header and body text, loads the avatar and cover through Glide, hides each part
 * that has nothing to show, and ends with applyFocus. setFocusedState reapplies the focus look to
 * the last bound item. Text and background colours are picked again from the theme preference on
 * every focus pass.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The feed post card of the dynamics lists: the author with the post time, the post text, the
 * attached video, article or picture (or, for a forward, the original post's), and the forward,
 * comment and like counts. Focus draws a frame in accentColor.
 */
public final class Context2 extends LinearLayout implements FocusStateView {
    public final int accentColor;
    public final float scale;
    public final ImageView avatar;
    public final TextView authorText;
    public final TextView timeText;
    public final TextView bodyText;
    public final TextView originText;
    public final FrameLayout mediaFrame;
    public final ImageView mediaCover;
    public final TextView mediaDuration;
    public final TextView mediaTitle;
    public final TextView statsText;
    /** The bound post, or null before the first bind. */
    public DynamicTimelineItem item;

    public Context2(Context context, int accentColor) {
        super(context);
        this.accentColor = accentColor;
        int screenWidth = AppContextHolder.screenWidthPx;
        // Sizes are laid out for a 960-pixel-wide design, so a 1920-pixel screen gives a scale of
        // 2.0 and every dimension doubles; when the holder reports no width (0 or less), display
        // density is used instead.
        this.scale = screenWidth > 0 ? screenWidth / 960.0f : getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setFocusable(true);
        int pad = (int) (8 * scale);
        setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int avatarSize = (int) (24 * scale);
        avatar = new ImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        avatarParams.rightMargin = (int) (6 * scale);
        header.addView(avatar, avatarParams);
        authorText = newText(context, 12, 1);
        authorText.setTypeface(Typeface.DEFAULT_BOLD);
        // Zero width with weight 1 lets the author name take all the room between the avatar and
        // the time, and it is cut with an ellipsis on one line.
        header.addView(authorText, new LinearLayout.LayoutParams(0, -2, 1f));
        timeText = newText(context, 10, 1);
        header.addView(timeText, new LinearLayout.LayoutParams(-2, -2));
        addView(header, new LinearLayout.LayoutParams(-1, -2));

        bodyText = newText(context, 12, 3);
        bodyText.setPadding(0, (int) (4 * scale), 0, 0);
        addView(bodyText, new LinearLayout.LayoutParams(-1, -2));

        originText = newText(context, 11, 1);
        originText.setPadding(0, (int) (4 * scale), 0, 0);
        addView(originText, new LinearLayout.LayoutParams(-1, -2));

        mediaFrame = new FrameLayout(context);
        mediaCover = new ImageView(context);
        mediaCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mediaFrame.addView(mediaCover, new FrameLayout.LayoutParams(-1, -1));
        mediaDuration = newText(context, 10, 1);
        mediaDuration.setTextColor(Color.WHITE);
        // The translucent dark backing keeps the white duration readable over any cover, and the
        // gravity pins it to the cover's bottom-end corner.
        mediaDuration.setBackgroundColor(0x99000000);
        int tag = (int) (3 * scale);
        mediaDuration.setPadding(tag, 0, tag, 0);
        mediaFrame.addView(mediaDuration, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
        // The media frame has a fixed height of 120 scaled units, for example 240 px at a scale of
        // 2.0.
        LinearLayout.LayoutParams mediaParams = new LinearLayout.LayoutParams(-1, (int) (120 * scale));
        mediaParams.topMargin = (int) (4 * scale);
        addView(mediaFrame, mediaParams);

        mediaTitle = newText(context, 12, 2);
        addView(mediaTitle, new LinearLayout.LayoutParams(-1, -2));

        statsText = newText(context, 10, 1);
        statsText.setPadding(0, (int) (4 * scale), 0, 0);
        addView(statsText, new LinearLayout.LayoutParams(-1, -2));
    }

    private TextView newText(Context context, float size, int lines) {
        TextView view = new TextView(context);
        // Unit 0 is raw pixels, so the size is already scaled by hand: 12 at a scale of 2.0 gives
        // 24 px text that ignores the user's font scaling.
        view.setTextSize(0, size * scale);
        view.setMaxLines(lines);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    /** Shows item and draws the focus state given. */
    public final void bind(DynamicTimelineItem item, boolean focused) {
        this.item = item;
        authorText.setText(item.authorName);
        timeText.setText(item.pubTime);
        // A null or empty face clears any pending Glide load and drawable, so a reused card does
        // not keep showing the previous author's picture.
        if (item.authorFace != null && !item.authorFace.isEmpty()) {
            Glide.with(getContext()).load(item.authorFace).into(avatar);
        } else {
            Glide.with(getContext()).clear(avatar);
            avatar.setImageDrawable(null);
        }
        bodyText.setText(item.text);
        bodyText.setVisibility(item.text == null || item.text.isEmpty() ? GONE : VISIBLE);
        // A forward shows the original post's attachment under the original author's name.
        DynamicContent content = item.originalContent != null ? item.originalContent : item.content;
        // The "@author" line needs both the original content and the original author's name; with
        // the content alone, the original's attachment is shown without the label.
        boolean forward = item.originalContent != null && item.originalAuthorName != null;
        originText.setText(forward ? "@" + item.originalAuthorName : "");
        originText.setVisibility(forward ? VISIBLE : GONE);
        bindContent(content);
        // Counts are shown in the order forward, comment, like, separated by a middle dot.
        statsText.setText(Preconditions.formatCount(item.forwardCount) + "  ·  "
                + Preconditions.formatCount(item.commentCount) + "  ·  " + Preconditions.formatCount(item.likeCount));
        // Focus is applied last so its colours win over anything set during the bind.
        applyFocus(item, focused);
    }

    private void bindContent(DynamicContent content) {
        String cover = null;
        if (content != null) {
            cover = content.cover;
            // With no cover, the first image stands in through String.valueOf: cover null and
            // images [a, b] give a's string.
            if ((cover == null || cover.isEmpty()) && content.images != null && !content.images.isEmpty()) {
                cover = String.valueOf(content.images.get(0));
            }
        }
        if (cover != null && !cover.isEmpty()) {
            mediaFrame.setVisibility(VISIBLE);
            Glide.with(getContext()).load(cover).into(mediaCover);
        } else {
            // Hiding the frame also cancels the load and drops the drawable, so an old cover
            // cannot appear later on a reused card.
            mediaFrame.setVisibility(GONE);
            Glide.with(getContext()).clear(mediaCover);
            mediaCover.setImageDrawable(null);
        }
        // Null content counts as duration 0, and any duration of 0 or less hides the tag.
        int duration = content != null ? content.duration : 0;
        mediaDuration.setText(duration > 0 ? VideoItem.formatDuration(duration) : "");
        mediaDuration.setVisibility(duration > 0 ? VISIBLE : GONE);
        String title = content != null ? content.title : null;
        mediaTitle.setText(title);
        mediaTitle.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
    }

    /** FocusChangeListener's entry: the bound post's focus look. */
    @Override
    public final void setFocusedState(boolean focused) {
        // Uses the item stored by the last bind, which is null before the first one.
        applyFocus(item, focused);
    }

    /** Focus look: a frame in accentColor around the card and the author in accentColor. */
    public final void applyFocus(DynamicTimelineItem item, boolean focused) {
        // A light theme needs dark text, so every colour below is picked from this one flag.
        boolean darkText = AppPrefs.isLightTheme();
        int text = darkText ? 0xDE000000 : 0xF5FFFFFF;
        int secondary = darkText ? 0x73000000 : 0xADFFFFFF;
        authorText.setTextColor(focused ? accentColor : text);
        bodyText.setTextColor(text);
        mediaTitle.setTextColor(text);
        timeText.setTextColor(secondary);
        originText.setTextColor(secondary);
        statsText.setTextColor(secondary);
        // A fresh drawable on each call keeps cards from sharing one background whose stroke would
        // change on all of them at once.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(6 * scale);
        background.setColor(darkText ? 0x0D000000 : 0x1AFFFFFF);
        if (focused) {
            // The stroke is at least 1 px: at a scale of 0.4, 2 × 0.4 = 0.8 truncates to 0, and
            // Math.max raises it to 1.
            background.setStroke(Math.max(1, (int) (2 * scale)), accentColor);
        }
        setBackground(background);
        // Selected mirrors focus, so child views that style the selected state follow the card.
        setSelected(focused);
    }
}
