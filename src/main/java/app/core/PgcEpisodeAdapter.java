/*
 * RecyclerView adapter for the episodes of one section shown in a PgcDetailActivity. The count and
 * each row's episode come from the activity, which maps a section-relative position to an index in
 * its flat episodes list. A preference picks one of two row layouts, both built in code: a
 * thumbnail card with cover, badge and duration, or a compact text card. Binding fills the title
 * and colours it by focus and playing state. Binding also loads covers with Glide and reattaches
 * the click, focus and long-click listeners that call back into the activity.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.PgcDetailActivity;
import com.elvetix.bt.R;

public final class PgcEpisodeAdapter extends ObservableAdapter {
    public final PgcDetailActivity activity;
    /**
     * Section this adapter shows. It selects the episode count and the offset into the activity's
     * flat episode list.
     */
    public final int sectionIndex;

    public PgcEpisodeAdapter(PgcDetailActivity activity, int i) {
        this.activity = activity;
        this.sectionIndex = i;
    }

    @Override
    public final int getItemCount() {
        int i = PgcDetailActivity.defaultZero;
        return this.activity.getEpisodeCount(this.sectionIndex);
    }

    @Override
    public final int getItemViewType(int i) {
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        return AppPrefs.getBoolPref("pgc_episode_show_thumbnails", true) ? 1 : 0;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        // i starts as the light-theme card colour. Each layout swaps it for the dark-theme value
        // before applying it.
        int i = 218103808;
        // Compact layout: a card holding only the title. Its duration and badge views are appended
        // during binding, so the holder gets null for cover, duration and badge.
        if (itemType != 1) {
            LinearLayout card = new LinearLayout(parent.getContext());
            card.setOrientation(LinearLayout.HORIZONTAL);
            // The four sizes are 12, 8, 12 and 8 times the screen scale, truncated to int. At
            // scale 1.5 they become 18, 12, 18 and 12.
            GradientDrawable shape = UiHelper.paddedDrawable(card, (int) (12 * PgcDetailActivity.getScreenScale()), (int) (8 * PgcDetailActivity.getScreenScale()), (int) (12 * PgcDetailActivity.getScreenScale()), (int) (8 * PgcDetailActivity.getScreenScale()));
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            if (!AppPrefs.isLightTheme()) {
                i = 654311423;
            }
            shape.setColor(i);
            shape.setCornerRadius(6 * PgcDetailActivity.getScreenScale());
            card.setBackground(shape);
            card.setGravity(Gravity.TOP);
            
            TextView tv = new TextView(parent.getContext());
            double d = 16;
            AppPrefs appPrefs2 = AppPrefs.INSTANCE;
            // Base size 16 times the font scale. At font scale 1.25 this is 20.
            double d2 = d * AppPrefs.appFontScale();
            Double.isNaN(d2);
            ViewUtils.setTextSize((float) d2, tv);
            tv.setMaxLines(2);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            // Width 0 with weight 1 makes the title take the leftover width, leaving room for the
            // views appended when binding.
            tv.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
            card.addView(tv);
            return new EpisodeViewHolder(card, tv, null, null, null);
        }
        // The cover area is 96 by 54 times the screen scale, a 16:9 ratio. At scale 2 this is 192
        // by 108.
        int thumbnailWidth = (int) (PgcDetailActivity.getScreenScale() * 96);
        int thumbnailHeight = (int) (PgcDetailActivity.getScreenScale() * 54);
        LinearLayout card2 = new LinearLayout(parent.getContext());
        card2.setOrientation(LinearLayout.HORIZONTAL);
        card2.setGravity(Gravity.TOP);
        int htPadding = (int) (6.0f * PgcDetailActivity.getScreenScale());
        GradientDrawable shape2 = UiHelper.paddedDrawable(card2, htPadding, (int) (4.0f * PgcDetailActivity.getScreenScale()), htPadding, (int) (4.0f * PgcDetailActivity.getScreenScale()));
        shape2.setCornerRadius(6.0f * PgcDetailActivity.getScreenScale());
        AppPrefs appPrefs3 = AppPrefs.INSTANCE;
        if (!AppPrefs.isLightTheme()) {
            i = 654311423;
        }
        shape2.setColor(i);
        card2.setBackground(shape2);
        
        FrameLayout fl = new FrameLayout(parent.getContext());
        fl.setLayoutParams(new LinearLayout.LayoutParams(thumbnailWidth, thumbnailHeight));
        Assertions.clipToRoundRect(fl, 6.0f * PgcDetailActivity.getScreenScale());
        
        ImageView thumb = new ImageView(parent.getContext());
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(-1, -1);
        fl.addView(thumb, tlp);
        
        TextView badge = new TextView(parent.getContext());
        badge.setTextColor(-1);
        double d = 14;
        AppPrefs appPrefs4 = AppPrefs.INSTANCE;
        double d2 = d * AppPrefs.appFontScale();
        Double.isNaN(d2);
        // The badge is 78% of 14 times the font scale. At font scale 1 this is 10.92.
        ViewUtils.setTextSize((float) d2 * 0.78f, badge);
        
        // The badge padding is 4 times the scale horizontally and 1 times the scale vertically.
        int bw = (int) (4.0f * PgcDetailActivity.getScreenScale());
        int bh = (int) (PgcDetailActivity.getScreenScale() * 1.0f);
        GradientDrawable bgShape = DrawableUtils.paddedBackground(badge, bw, bh, (int) (PgcDetailActivity.getScreenScale() * 4.0f), bh);
        bgShape.setColor(Color.parseColor("#FB7299"));
        bgShape.setCornerRadius(PgcDetailActivity.getScreenScale() * 3.0f);
        badge.setBackground(bgShape);
        // The badge starts hidden. Binding shows it only when the episode has badge text.
        badge.setVisibility(View.GONE);
        badge.setMaxLines(1);
        badge.setEllipsize(TextUtils.TruncateAt.END);
        FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(-2, -2);
        // The badge sits in the top-end corner of the cover, inset by 3 times the scale on each
        // side.
        blp.gravity = Gravity.TOP | Gravity.END;
        blp.topMargin = (int) (3.0f * PgcDetailActivity.getScreenScale());
        blp.rightMargin = (int) (3.0f * PgcDetailActivity.getScreenScale());
        fl.addView(badge, blp);
        card2.addView(fl);
        
        View spacer = new View(parent.getContext());
        int spaceW = (int) (PgcDetailActivity.getScreenScale() * 6.0f);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(spaceW, 0));
        card2.addView(spacer);
        
        LinearLayout textCol = new LinearLayout(parent.getContext());
        textCol.setOrientation(LinearLayout.VERTICAL);
        textCol.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        
        TextView title = new TextView(parent.getContext());
        title.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        double d3 = 14;
        AppPrefs appPrefs5 = AppPrefs.INSTANCE;
        double d4 = d3 * AppPrefs.appFontScale();
        Double.isNaN(d4);
        ViewUtils.setTextSize((float) d4, title);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        textCol.addView(title);
        
        TextView duration = new TextView(parent.getContext());
        duration.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        double d5 = 14;
        AppPrefs appPrefs6 = AppPrefs.INSTANCE;
        double d6 = d5 * AppPrefs.appFontScale();
        Double.isNaN(d6);
        // The duration line is 85% of the title size, for example 11.9 at font scale 1.
        ViewUtils.setTextSize((float) d6 * 0.85f, duration);
        duration.setMaxLines(1);
        duration.setEllipsize(TextUtils.TruncateAt.END);
        duration.setPadding(0, (int) (1.0f * PgcDetailActivity.getScreenScale()), 0, 0);
        textCol.addView(duration);
        card2.addView(textCol);
        // Only this layout fills cover, duration and badge. The type-1 bind path relies on cover
        // and duration being non-null.
        return new EpisodeViewHolder(card2, title, thumb, duration, badge);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        int textColor;
        int themeColor;
        
        EpisodeViewHolder viewHolder = (EpisodeViewHolder) holder;
        TextView titleTv = viewHolder.title;
        LinearLayout card = viewHolder.root;
        int i = PgcDetailActivity.defaultZero;
        PgcDetailActivity activity = this.activity;
        int sectionIndex = this.sectionIndex;
        
        // The row maps to episodes[offset + position]. With offset 12 and position 3 that is index
        // 15. Out of range, getOrNull gives null and the row is left unbound.
        PgcEpisode episode = (PgcEpisode) CollectionsKt.getOrNull(activity.getEpisodeOffset(sectionIndex) + position, activity.episodes);
        if (episode == null) {
            return;
        }
        
        String badgeText = episode.badge;
        int duration = episode.duration;
        // Focus styling applies only outside touch mode, when the activity's focus area is
        // EPISODES and both its section and episode focus index match this row. Such a row is then
        // recorded as highlightedEpisode.
        boolean isFocused = !activity.getWindow().getDecorView().isInTouchMode() && activity.focusArea == CardKind.EPISODES && activity.sectionIndex == sectionIndex && activity.episodeFocusIndex == position;
        if (isFocused) {
            Integer valueOf = Integer.valueOf(sectionIndex);
            Integer valueOf2 = Integer.valueOf(position);
            activity.highlightedEpisode = new SaveResult(valueOf, valueOf2);
        }
        
        long currentEpId = activity.currentEpisodeId;
        // The currentEpId > 0 check means an unset id of 0 or below never marks an episode as
        // playing.
        boolean isPlaying = currentEpId > 0 && episode.id == currentEpId;
        int colorVal = PgcDetailActivity.themeColorOf(activity);
        
        String name = episode.title;
        String longTitle = episode.longTitle;
        // A non-empty long title is joined after the title with ". ". Otherwise a title that
        // parses as a number goes through the pgc_episode_fallback_title resource. For example,
        // "3" is formatted into that string. Any other title is shown as is.
        if (longTitle.length() > 0) {
            name = DrawableUtils.joinWithSeparator(name, ". ", longTitle);
        } else {
            Double doubleOrNull = NumberParsing.toDoubleOrNull(name);
            if (doubleOrNull != null) {
                name = activity.getString(R.string.pgc_episode_fallback_title, name);
                UtilsKt.checkNotNullExpressionValue("getString(...)", name);
            }
        }
        titleTv.setText(name);
        
        // Focus takes priority over playing, and playing over the theme default, for both colour
        // and bold weight.
        if (isFocused) {
            textColor = -167772161;
        } else if (isPlaying) {
            textColor = colorVal;
        } else {
            AppPrefs s = AppPrefs.INSTANCE;
            textColor = AppPrefs.isLightTheme() ? -1728053248 : -905969665;
        }
        titleTv.setTextColor(textColor);
        
        Typeface tf = isFocused || isPlaying ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        titleTv.setTypeface(tf);
        
        if (viewHolder.getItemViewType() == 1) {
            ImageView thumbView = viewHolder.cover;
            if (thumbView != null) {
                TextView durationView = viewHolder.duration;
                if (durationView != null) {
                    TextView badgeView = viewHolder.badge;
                    
                    String coverUrl = episode.cover;
                    // A protocol-relative cover such as "//host/a.jpg" gets the "https:" scheme
                    // prepended.
                    if (StringUtils3.startsWith(coverUrl, "//", false)) {
                        coverUrl = "https:".concat(coverUrl);
                    }
                    if (coverUrl.length() > 0) {
                        // The image is requested at the on-screen thumbnail width.
                        int targetWidth = (int) (96 * PgcDetailActivity.getScreenScale());
                        ((ImageRequest2) com.bumptech.glide.Glide.with(activity.getApplicationContext())
                                .load(PgcDetailActivity.buildImageUrl(targetWidth, 0, coverUrl))
                                .registerTransformations(new CenterCropTransformation(), true)).into(thumbView);
                    } else {
                        // With no cover, any pending Glide load is cancelled and the drawable
                        // cleared. Otherwise a recycled view would keep the previous episode's
                        // image.
                        com.bumptech.glide.Glide.with(activity.getApplicationContext()).clear(thumbView);
                        thumbView.setImageDrawable(null);
                    }
                    
                    if (badgeView != null) {
                        // Visibility is set in both directions because holders are reused for rows
                        // with and without badges.
                        if (badgeText.length() > 0) {
                            badgeView.setText(badgeText);
                            badgeView.setVisibility(View.VISIBLE);
                        } else {
                            badgeView.setVisibility(View.GONE);
                        }
                    }
                    
                    if (duration > 0) {
                        durationView.setText(PgcDetailActivity.formatDuration(activity, duration));
                        durationView.setVisibility(View.VISIBLE);
                    } else {
                        durationView.setVisibility(View.GONE);
                    }
                    
                    int overlayColor = PgcDetailActivity.themeColorOf(activity);
                    if (isFocused) {
                        themeColor = -855638017;
                    } else if (isPlaying) {
                        // A playing row tints the duration with the accent colour at alpha 204,
                        // which is 80% of 255.
                        themeColor = Color.argb(204, Color.red(overlayColor), Color.green(overlayColor), Color.blue(overlayColor));
                    } else {
                        AppPrefs s = AppPrefs.INSTANCE;
                        themeColor = AppPrefs.isLightTheme() ? 1627389952 : -2046820353;
                    }
                    durationView.setTextColor(themeColor);
                }
            }
        } else {
            // Only the title at index 0 is kept. Previous binds appended duration and badge views,
            // and without this loop a recycled card would accumulate them.
            while (card.getChildCount() > 1) {
                card.removeViewAt(card.getChildCount() - 1);
            }
            
            if (duration > 0) {
                int accent = PgcDetailActivity.themeColorOf(activity);
                TextView durView = new TextView(card.getContext());
                durView.setText(PgcDetailActivity.formatDuration(activity, duration));
                
                if (isFocused) {
                    // Alpha 179 is about 70% of 255, for white when focused or the accent colour
                    // when playing.
                    themeColor = Color.argb(179, 255, 255, 255);
                } else if (isPlaying) {
                    themeColor = Color.argb(179, Color.red(accent), Color.green(accent), Color.blue(accent));
                } else {
                    AppPrefs s = AppPrefs.INSTANCE;
                    themeColor = AppPrefs.isLightTheme() ? 1627389952 : -2046820353;
                }
                durView.setTextColor(themeColor);
                
                double d = 14;
                AppPrefs s = AppPrefs.INSTANCE;
                double d2 = d * AppPrefs.appFontScale();
                Double.isNaN(d2);
                ViewUtils.setTextSize((float) d2, durView);
                card.addView(durView);
            }
            
            if (badgeText.length() > 0) {
                TextView badgeTv = new TextView(card.getContext());
                badgeTv.setText(badgeText);
                badgeTv.setTextColor(Color.parseColor("#FB7299"));
                
                double d = 14;
                AppPrefs s = AppPrefs.INSTANCE;
                double d2 = d * AppPrefs.appFontScale();
                Double.isNaN(d2);
                ViewUtils.setTextSize((float) d2, badgeTv);
                badgeTv.setPadding((int) (4 * PgcDetailActivity.getScreenScale()), 0, 0, 0);
                card.addView(badgeTv);
            }
        }
        
        // The background is recoloured only if it is a GradientDrawable, as set when the card was
        // created.
        GradientDrawable bg = card.getBackground() instanceof GradientDrawable ? (GradientDrawable) card.getBackground() : null;
        if (bg != null) {
            if (isFocused) {
                AppPrefs s = AppPrefs.INSTANCE;
                // Focused alpha is 0.88 in the light theme, otherwise the preference value. For example,
                // 0.88 × 255 truncates to 224.
                double alpha = AppPrefs.isLightTheme() ? 0.88d : AppPrefs.videoCardThemeAlpha();
                bg.setColor(Color.argb((int) (((float) alpha) * 255), Color.red(colorVal), Color.green(colorVal), Color.blue(colorVal)));
            } else {
                AppPrefs s = AppPrefs.INSTANCE;
                // These match the creation-time colours, restoring the card once focus leaves it.
                bg.setColor(AppPrefs.isLightTheme() ? 218103808 : 654311423);
            }
        }
        
        // Listeners are reattached on every bind so they reference the current holder. The focus
        // marker is keyed by EPISODES and this section.
        card.setClickable(true);
        card.setFocusable(true);
        card.setOnClickListener(new ClickDispatcher2(viewHolder, activity, this, 5));
        card.setOnFocusChangeListener(activity.focusMarker(CardKind.EPISODES, sectionIndex, viewHolder));
        card.setLongClickable(true);
        card.setOnLongClickListener(new LongClickDispatcher(viewHolder, activity, this, 3));
    }
}
