/*
 * Turns a list position into a freshly built view for a search result page, with its listeners
 * already attached. invoke casts source to the list class that type stands for and fetches the
 * item at that position. It builds a view using the host layout's context, density and
 * highlightKeyword, then attaches focus and click handlers that carry the host and the item. Types
 * 0 and 3 build a VideoCardView, 1 and 2 a card from Preconditions, 4 a hand-built user row, and
 * every other value an article row. Each call creates new views; this class caches nothing between
 * calls.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.Collection;
import java.util.List;

/**
 * Builds the item view for a position of a search result list;
 * {@code type} selects which kind of list {@code source} is.
 */
public final class ItemViewFactory implements ValueTransform {
    /**
     * Picks the branch in invoke, and with it the class that source must be. If they don't match,
     * the cast in invoke throws a ClassCastException.
     */
    public final int type;
    public final PagedResult source;
    public final SearchResultLayout host;

    public ItemViewFactory(PagedResult source, SearchResultLayout host, int type) {
        this.type = type;
        this.source = source;
        this.host = host;
    }

    /**
     * Creates and returns a view for the given item index.
     *
     * @param index the list position
     * @return view item for that position
     */
    @Override
    public final Object invoke(Object index) {
        // The boxed position is unboxed and used directly as the index into the items list, so it
        // must be within that list's size.
        int position = (int) index;
        switch (this.type) {
            case 0: {
                // Regular videos get FocusDispatcher kind 1, NavClickListener kind 1 and a
                // long-click handler. The live-section branch below builds the same card with kind
                // 0 and no long-click handler.
                VideoItem item = (VideoItem) ((VideoList) source).items.get(position);
                SearchResultLayout layout = host;
                Context context = layout.getContext();
                UtilsKt.checkNotNullParam("getContext(...)", context);
                VideoCardView cardView = new VideoCardView(context, false);
                ViewUtils.prepareItemView(cardView);
                String keyword = layout.highlightKeyword;
                cardView.bind(item, keyword);
                cardView.setOnFocusChangeListener(new FocusDispatcher(1, cardView));
                cardView.setOnClickListener(new NavClickListener(layout, item, 1));
                cardView.setOnLongClickListener(new LongClickDispatcher(layout, item, cardView, 0));
                return cardView;
            }
            case 1: {
                BangumiItem item = (BangumiItem) ((BangumiPage) source).items.get(position);
                SearchResultLayout layout = host;
                Context context = layout.getContext();
                UtilsKt.checkNotNullParam("getContext(...)", context);
                // The bangumi and movie branches are identical apart from the list class source is
                // cast to; both use card variant 3 and ClickHandler mode 1.
                LinearLayout mediaView = Preconditions.createCardView(context, 3);
                Preconditions.bindCard(mediaView, item, layout.highlightKeyword);
                mediaView.setOnClickListener(new ClickHandler(layout, item, 1));
                return mediaView;
            }
            case 2: {
                BangumiItem item = (BangumiItem) ((MovieList) source).items.get(position);
                SearchResultLayout layout = host;
                Context context = layout.getContext();
                UtilsKt.checkNotNullParam("getContext(...)", context);
                LinearLayout mediaView = Preconditions.createCardView(context, 3);
                Preconditions.bindCard(mediaView, item, layout.highlightKeyword);
                mediaView.setOnClickListener(new ClickHandler(layout, item, 1));
                return mediaView;
            }
            case 3: {
                VideoItem item = (VideoItem) ((LiveSection) source).items.get(position);
                SearchResultLayout layout = host;
                Context context = layout.getContext();
                UtilsKt.checkNotNullParam("getContext(...)", context);
                VideoCardView cardView = new VideoCardView(context, false);
                ViewUtils.prepareItemView(cardView);
                String keyword = layout.highlightKeyword;
                cardView.bind(item, keyword);
                cardView.setOnFocusChangeListener(new FocusDispatcher(0, cardView));
                cardView.setOnClickListener(new NavClickListener(layout, item, 0));
                return cardView;
            }
            case 4: {
                SearchUserItem userItem = (SearchUserItem) ((UserList) source).items
                        .get(position);
                SearchResultLayout layout = host;

                Context context = layout.getContext();
                LinearLayout root = new LinearLayout(context);
                root.setOrientation(0);
                root.setGravity(Gravity.CENTER_VERTICAL);

                // All sizes are dp values times the host's density, cut down by the int cast. At
                // density 2.75, 10 dp becomes 27 px and 8 dp becomes 22 px.
                float density = layout.density;
                int padding = (int) (10.0f * density);
                int smallPadding = (int) (8.0f * density);
                // paddedDrawable receives the larger padding in its first and third slots and the
                // smaller one in its second and fourth. The GradientDrawable it returns is then
                // given rounded corners and a colour that depends on the theme.
                GradientDrawable bg = UiHelper.paddedDrawable(root, padding, smallPadding, padding,
                        smallPadding);
                bg.setCornerRadius(8.0f * density);
                // Each colour in these rows is one of two constants picked by
                // AppPrefs.isLightTheme. The theme is read on every call, so rows built after a
                // theme change use the new colours.
                bg.setColor(AppPrefs.isLightTheme() ? -1 : -14013910);
                root.setBackground(bg);
                ViewUtils.prepareItemView(root);

                // The avatar is a square of 48 dp, and the same pixel size is passed to
                // loadAvatar.
                int avatarSize = (int) (48.0f * density);
                Context avatarCtx = layout.getContext();
                ImageView avatarView = new ImageView(avatarCtx);
                avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GradientDrawable avatarBg = new GradientDrawable();
                avatarBg.setShape(1);
                avatarBg.setColor(AppPrefs.isLightTheme() ? -2104859 : -13816531);
                avatarView.setBackground(avatarBg);
                root.addView(avatarView, new LinearLayout.LayoutParams(avatarSize, avatarSize));
                MediaHelper.loadAvatar(avatarView, userItem.face, avatarSize);

                // gap
                Context gapCtx = layout.getContext();
                // A blank View whose width equals the padding and whose height is 1 acts as a
                // spacer between the avatar and the info column.
                View gap = new View(gapCtx);
                root.addView(gap, new LinearLayout.LayoutParams(padding, 1));

                // info column
                Context infoCtx = layout.getContext();
                LinearLayout info = new LinearLayout(infoCtx);
                info.setOrientation(1);

                // name row
                Context nameRowCtx = layout.getContext();
                LinearLayout nameRow = new LinearLayout(nameRowCtx);
                nameRow.setOrientation(0);
                nameRow.setGravity(Gravity.CENTER_VERTICAL);

                Context nameCtx = layout.getContext();
                TextView nameView = new TextView(nameCtx);
                nameView.setText(userItem.name);
                nameView.setTextColor(AppPrefs.isLightTheme() ? -570425344
                        : -167772161);
                // Text size is the base value times appFontScale, narrowed from double to float.
                // For example, 18 at a scale of 1.2 gives 21.6.
                ViewUtils.setTextSize((float) (AppPrefs.appFontScale() * 18.0), nameView);
                nameView.setTypeface(Typeface.DEFAULT_BOLD);
                nameView.setMaxLines(1);
                TextUtils.TruncateAt end = TextUtils.TruncateAt.END;
                nameView.setEllipsize(end);
                // The name is kept to one ellipsized line capped at 180 dp, leaving room in the
                // row for the level badge added next.
                int maxNameWidth = (int) (180.0f * density);
                nameView.setMaxWidth(maxNameWidth);
                nameRow.addView(nameView);

                int valueInitial = SearchResultLayout.INITIAL_VALUE;
                Context levelCtx = layout.getContext();
                UtilsKt.checkNotNullParam("getContext(...)", levelCtx);
                // The level badge follows the name in nameRow, 6 dp away from it through its left
                // margin.
                TextView levelBadge = Preconditions.createLevelBadge(levelCtx, userItem.level);
                LinearLayout.LayoutParams levelParams = new LinearLayout.LayoutParams(-2, -2);
                int marginStart = (int) (6.0f * density);
                levelParams.leftMargin = marginStart;
                nameRow.addView(levelBadge, levelParams);




                info.addView(nameRow);

                // stats
                Context statsCtx = layout.getContext();
                TextView statsView = new TextView(statsCtx);
                // The fan and video counts go through formatCount and are filled, in that order,
                // into the search_user_stats string resource.
                String fansText = Preconditions.formatCount(
                        userItem.fans);
                String videosText = Preconditions.formatCount(
                        userItem.videos);
                String statsFormat = statsView.getContext().getString(
                        R.string.search_user_stats, fansText, videosText);
                statsView.setText(statsFormat);
                statsView.setTextColor(AppPrefs.isLightTheme() ? 1929379840
                        : -1375731713);
                ViewUtils.setTextSize(
                        (float) (AppPrefs.appFontScale() * 14.0),
                        statsView);
                statsView.setMaxLines(1);
                // The stats line reuses the END truncation constant set up for the name.
                statsView.setEllipsize(end);
                info.addView(statsView);

                // Zero width with weight 1 makes the info column take whatever width is left after
                // the avatar and spacer.
                root.addView(info, new LinearLayout.LayoutParams(0, -2, 1.0f));

                // focus listener
                root.setOnFocusChangeListener(new FocusStyler(root, layout, nameView, 0));
                root.setOnClickListener(new ClickHandler(layout, userItem, 0));
                return root;
            }
            default: {
                // Any type other than 0 to 4 lands here, so source must then be an ArticleList.
                ArticleItem article = (ArticleItem) ((ArticleList) source).items.get(position);
                SearchResultLayout layout = host;

                Context context = layout.getContext();
                LinearLayout root = new LinearLayout(context);
                root.setOrientation(0);

                float density = layout.density;
                int padding = (int) (10.0f * density);
                // Unlike the user row, article rows use the same padding on all four sides.
                GradientDrawable bg = UiHelper.paddedDrawable(root, padding, padding, padding,
                        padding);
                bg.setCornerRadius(8.0f * density);
                bg.setColor(AppPrefs.isLightTheme() ? -1 : -14013910);
                root.setBackground(bg);
                ViewUtils.prepareItemView(root);

                // The cover and its spacer are added only when the article has at least one cover.
                // With no covers, the info column starts at the row's left edge.
                if (!((Collection) article.covers).isEmpty()) {
                    int coverWidth = (int) (120.0f * density);
                    int coverHeight = (int) (78.0f * density);

                    Context coverCtx = layout.getContext();
                    ImageView coverView = new ImageView(coverCtx);
                    coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    GradientDrawable coverBg = new GradientDrawable();
                    coverBg.setCornerRadius(4.0f * density);
                    coverBg.setColor(AppPrefs.isLightTheme() ? -2104859 : -13816531);
                    coverView.setBackground(coverBg);
                    SharedUtils.setRoundedClip(coverView, 4.0f * density);

                    // Only the first cover URL is shown.
                    String coverUrl = (String) ((List) article.covers).get(0);
                    // protocol-relative URLs get an explicit scheme
                    if (StringUtils3.startsWith(coverUrl, "//", false)) {
                        coverUrl = "https:" + coverUrl;
                    }
                    // An empty URL skips the Glide load, but the cover view is still added with
                    // its background, so the row layout stays the same.
                    if (coverUrl.length() > 0) {
                        com.bumptech.glide.Glide.with(layout.getContext())
                                .load(coverUrl).into(coverView);
                    }
                    root.addView(coverView, new LinearLayout.LayoutParams(coverWidth, coverHeight));

                    Context gapCtx = layout.getContext();
                    View gap = new View(gapCtx);
                    root.addView(gap, new LinearLayout.LayoutParams(padding, 1));
                }

                // info column
                Context infoCtx = layout.getContext();
                LinearLayout info = new LinearLayout(infoCtx);
                info.setOrientation(1);

                Context titleCtx = layout.getContext();
                TextView titleView = new TextView(titleCtx);
                // Unlike the user name, the title goes through BaseModel.highlightKeyword with the
                // host's keyword.
                titleView.setText(BaseModel.highlightKeyword(article.title,
                        layout.highlightKeyword));
                titleView.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                ViewUtils.setTextSize((float) (AppPrefs.appFontScale() * 18.0), titleView);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setMaxLines(1);
                TextUtils.TruncateAt end = TextUtils.TruncateAt.END;
                titleView.setEllipsize(end);
                info.addView(titleView);

                // meta row
                String author = article.authorName.length() > 0 ? article.authorName : null;
                long pubTime = article.pubTime;
                int metaInitial = SearchResultLayout.INITIAL_VALUE;
                String dateText = Preconditions.formatDate(pubTime);
                String dateStr = dateText.length() > 0 ? dateText : null;
                String joined = CollectionsKt.joinToString(
                        UtilsKt.filterNotNullArgs(new String[]{author, dateStr}), " · ", null, null, 62);
                if (joined.length() > 0) {
                    Context metaCtx = layout.getContext();
                    TextView metaView = new TextView(metaCtx);
                    metaView.setText(joined);
                    metaView.setTextColor(AppPrefs.isLightTheme() ? 1107296256 : 1560281087);
                    ViewUtils.setTextSize((float) (AppPrefs.appFontScale() * 14.0), metaView);
                    metaView.setMaxLines(1);
                    metaView.setEllipsize(end);
                    int metaTopPad = (int) (4.0f * density);
                    // The 4 dp top padding spaces the meta line from the title, and only applies
                    // when that line exists.
                    metaView.setPadding(0, metaTopPad, 0, 0);
                    info.addView(metaView);
                }

                // As in the user row, zero width with weight 1 gives the info column the remaining
                // width of the row.
                LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
                        0, -2, 1.0f);
                infoParams.gravity = 16;
                root.addView(info, infoParams);

                // focus listener
                root.setOnFocusChangeListener(new FocusStyler(root, layout, titleView, 0));
                root.setOnClickListener(new ClickHandler(layout, article, 2));
                return root;
            }
        }
    }

    /**
     * Sets the same three fields as the first constructor; only the order of host and source in
     * the argument list differs.
     */
    public ItemViewFactory(SearchResultLayout host, PagedResult source, int type) {
        this.type = type;
        this.host = host;
        this.source = source;
    }
}
