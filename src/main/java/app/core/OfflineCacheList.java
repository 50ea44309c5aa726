/*
 * Builds and maintains an on-screen list of download rows, one per cached quality of a video part,
 * each with a title, a subtitle, a hidden status line and an action button. loadItems fetches the
 * qualities for videoId and cid from OfflineCache. It matches each quality to an existing row or
 * creates one, then bindItem copies the data in and redraws it. Rows live in `items` and, when
 * `container` is set, as its children in the same order, which sortItems keeps in step.
 * refreshItemViews derives every text and the button's label and enabled state from the row's
 * download entry. updateFocus then moves focus once, through the overlay's target view, to the
 * preferred button.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class OfflineCacheList {
    public final Activity hostActivity;
    public final VideoInfo listener;
    public final Activity activity;
    public final float density;
    /**
     * Row order here is the display order; createItemView appends and then calls sortItems, which
     * rewrites this list and moves the container's children to match.
     */
    public final ArrayList<RowState> items = new ArrayList<>();
    /**
     * Set when updateFocus posts a focus request; from then on updateFocus returns at once, so
     * automatic focus happens at most once per instance in this code.
     */
    public boolean focusRequested;
    /**
     * Overlay whose isShowing() gates canShow and whose target view receives the posted focus
     * runnable and the temporary focus during reordering; may be null, and each user checks for
     * that.
     */
    public OverlayDismisser player;
    public String videoId;
    public long cid;
    public String fallbackTitle;
    public String fallbackCover;
    public boolean enabled;
    public String fallbackOwnerName;
    public String fallbackOwnerFace;
    public long fallbackSize;
    public long fallbackDuration;
    public int fallbackPageCount;
    public long updatedAt;
    /**
     * Volatile so a release flagged on another thread is seen by canShow, which returns false once
     * it is set.
     */
    public volatile boolean released;
    /**
     * When null, new rows and the empty message are built but not attached, while rows still enter
     * `items`.
     */
    public LinearLayout container;
    public TextView headerView;
    public TextView emptyView;
    public final ScheduledTask refreshTask;

    public OfflineCacheList(Activity hostActivity, String videoId, long cid, String fallbackTitle, String fallbackCover,
                            String fallbackOwnerName, String fallbackOwnerFace, long fallbackSize, long fallbackDuration,
                            int fallbackPageCount, VideoInfo listener) {
        UtilsKt.checkParameterIsNotNull("bvid", videoId);
        UtilsKt.checkParameterIsNotNull("fallbackTitle", fallbackTitle);
        UtilsKt.checkParameterIsNotNull("fallbackPic", fallbackCover);
        UtilsKt.checkParameterIsNotNull("fallbackOwnerName", fallbackOwnerName);
        UtilsKt.checkParameterIsNotNull("fallbackOwnerFace", fallbackOwnerFace);
        this.hostActivity = hostActivity;
        this.listener = listener;
        activity = hostActivity;
        // The width must already be known; for example a width of 1920 px gives density 2.0, so a
        // padding of 14 * density becomes 28 px.
        int screenWidth = AppContextHolder.screenWidthPx;
        if (screenWidth <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
        }
        // scale factor relative to a 960px wide layout
        density = screenWidth / 960.0F;
        this.videoId = videoId;
        this.cid = cid;
        this.fallbackTitle = fallbackTitle;
        this.fallbackCover = fallbackCover;
        this.fallbackOwnerName = fallbackOwnerName;
        this.fallbackOwnerFace = fallbackOwnerFace;
        this.fallbackSize = fallbackSize;
        this.fallbackDuration = fallbackDuration;
        this.fallbackPageCount = fallbackPageCount;
        enabled = DeviceCapability.isConfigured();
        refreshTask = new ScheduledTask(11, this);
    }

    /**
     * Returns only the state label when the total size is unknown (zero or negative); otherwise it
     * formats the label with a percentage and both byte counts. stateText is a string resource id.
     */
    public static String progressText(DownloadEntry entry, Context context, int stateText) {
        long totalBytes = entry.totalBytes;
        long downloadedBytes = entry.downloadedBytes;
        if (totalBytes <= 0) {
            String label = context.getString(stateText);
            UtilsKt.checkNotNullExpressionValue("getString(...)", label);
            return label;
        }
        String label = context.getString(stateText);
        long total = entry.totalBytes;
        // The multiplication happens in long before the int cast, so large byte counts don't
        // overflow; for example 50 of 200 bytes gives 25, and 300 of 200 gives 150, which coerceIn
        // clamps to 100.
        int percent = total <= 0 ? -1 : UtilsKt.coerceIn((int) ((100 * downloadedBytes) / total), 0, 100);
        String formattedDownloaded = OfflineCache.formatBytes(downloadedBytes);
        String formattedTotal = OfflineCache.formatBytes(totalBytes);
        String result = context.getString(R.string.offline_cache_progress_percent, label, percent, formattedDownloaded, formattedTotal);
        UtilsKt.checkNotNullExpressionValue("getString(...)", result);
        return result;
    }

    /**
     * Does nothing until a positive cid is set. The qualities are sorted by a comparator chain
     * before rows are matched, so new rows are created in that order.
     */
    public final void loadItems() {
        long cid = this.cid;
        if (cid <= 0) {
            return;
        }
        List qualityList = OfflineCache.getQualities(this.activity, videoId, cid);
        List<CacheItemData> sorted = (List<CacheItemData>) CollectionsKt.sortedWith(qualityList, new KeyComparator(
            2,
            new KeyComparator(1, new SortComparator(10))));
        for (CacheItemData cacheQuality : sorted) {
            int qn = cacheQuality.qn;
            // An audioQualityId of zero or less acts as a wildcard in findItem, so such a quality
            // matches the first row with the same qn.
            RowState row = findItem(qn, cacheQuality.audioQualityId);
            if (row == null) {
                // The looser match on qn alone reuses a row. If qualities 80/30280 and 80/30216
                // arrive in that order, the first creates a row and the second misses the exact
                // match, finds that row by qn and overwrites it in bindItem.
                row = findItem(qn, 0);
                if (row == null) {
                    String label = cacheQuality.label;
                    if (StringUtils2.isBlank(label)) {
                        // A blank label falls back to one built from "P" and the quality number.
                        label = DrawableUtils.concatInt("P", qn);
                    }
                    row = createItemView(label, qn);
                }
            }
            bindItem(row, cacheQuality);
        }
    }

    /**
     * Builds one horizontal row: a rounded background, a weighted three-line text column and a
     * fixed-width action button. It then registers the row, sorts it into place and renders its
     * initial texts.
     */
    public final RowState createItemView(String label, int qn) {
        Activity context = this.activity;
        LinearLayout linearLayout = new LinearLayout(context);
        // Orientation 0 is LinearLayout.HORIZONTAL, so the text column and the button sit side by
        // side.
        linearLayout.setOrientation(0);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setClickable(false);

        GradientDrawable background = new GradientDrawable();
        background.setColor(
            AppPrefs.isLightTheme() ? 0xFFFFFFFF : 0xFF1F1F1F
        );
        // The same value is reused as the row's top margin when it is attached to the container.
        float cornerRadius = 8 * density;
        background.setCornerRadius(cornerRadius);
        linearLayout.setBackground(background);

        int paddingPx = (int) (14 * density);
        int verticalPaddingPx = (int) (10 * density);
        linearLayout.setPadding(paddingPx, verticalPaddingPx, paddingPx, verticalPaddingPx);

        ViewGroup textColumn = UiHelper.newVerticalLayout(context, 1);

        TextView titleView = new TextView(context);
        titleView.setTextColor(
            AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF
        );
        double titleFontScale = AppPrefs.appFontScale();
        ViewUtils.setTextSize((float) (titleFontScale * 18.0), titleView);
        titleView.setMaxLines(1);
        TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
        titleView.setEllipsize(ellipsize);

        TextView subtitleView = new TextView(context);
        subtitleView.setTextColor(
            AppPrefs.isLightTheme() ? 0x73000000 : 0xADFFFFFF
        );
        double subtitleFontScale = AppPrefs.appFontScale();
        ViewUtils.setTextSize((float) (subtitleFontScale * 16.0), subtitleView);
        subtitleView.setMaxLines(1);
        subtitleView.setEllipsize(ellipsize);
        subtitleView.setPadding(0, (int) (2 * density), 0, 0);

        TextView statusView = new TextView(context);
        statusView.setTextColor(
            AppPrefs.isLightTheme() ? 0x61000000 : 0x85FFFFFF
        );
        double statusFontScale = AppPrefs.appFontScale();
        ViewUtils.setTextSize((float) (14.0 * statusFontScale), statusView);
        statusView.setMaxLines(1);
        statusView.setEllipsize(ellipsize);
        statusView.setPadding(0, (int) (3 * density), 0, 0);
        textColumn.addView(titleView);
        textColumn.addView(subtitleView);
        textColumn.addView(statusView);
        // Width 0 with weight 1 gives the text column whatever the button leaves, so long titles
        // are ellipsized instead of pushing the button out of the row.
        linearLayout.addView(
            textColumn,
            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        );

        TextView actionButton = new TextView(context);
        actionButton.setGravity(Gravity.CENTER);
        ViewUtils.makeFocusable(actionButton);
        actionButton.setClickable(true);

        // The layout params below fix the width at 122 * density, which is above this minimum;
        // with density 2.0 the button is 244 px wide.
        actionButton.setMinWidth((int) (112 * density));

        int buttonPaddingH = (int) (14 * density);
        int buttonPaddingV = (int) (9 * density);
        actionButton.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
        double buttonFontScale = AppPrefs.appFontScale();
        ViewUtils.setTextSize((float) (16.0 * buttonFontScale), actionButton);
        LinearLayout.LayoutParams actionParams =
            new LinearLayout.LayoutParams((int) (122 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
        actionParams.leftMargin = (int) (12 * density);
        linearLayout.addView(actionButton, actionParams);

        LinearLayout currentContainer = container;
        if (currentContainer != null) {
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The float radius is truncated, so at density 1.5 the 12.0 px radius gives a 12 px
            // margin and at 1.3 it gives 10 px.
            rowParams.topMargin = (int) cornerRadius;
            currentContainer.addView(linearLayout, rowParams);
        }
        RowState row = new RowState(
            qn,
            qn,
            label,
            linearLayout,
            titleView,
            subtitleView,
            statusView,
            actionButton
        );

        // Touches on the button are routed to an ActionDispatcher2 that holds this list and the
        // new row.
        MediaUtils.setupTouchListener(
            actionButton,
            null,
            null,
            new ActionDispatcher2(this, row, 15)
        );

        actionButton.setOnFocusChangeListener(new FocusChangeHandler2(this, row, 11));
        // The row is added before sorting so sortItems can move its view into its sorted slot;
        // refreshItemViews runs last so the texts reflect the row as placed.
        items.add(row);
        sortItems();
        refreshItemViews(row);
        return row;
    }

    /**
     * Copies one quality's data into an existing row. The label falls back from the quality's
     * label to the row's previous label and then to a "P" label. The row is marked ready and no
     * longer loading or VIP-restricted, then redrawn, re-sorted because qn may have changed, and
     * offered to updateFocus.
     */
    public final void bindItem(RowState holder, CacheItemData cacheData) {
        int qn = cacheData.qn;
        // qn is overwritten because findItem and the sort both key on it.
        holder.qn = qn;
        String label = cacheData.label;
        if (StringUtils2.isBlank(label)) {
            label = holder.label;
            if (StringUtils2.isBlank(label)) {
                label = DrawableUtils.concatInt("P", qn);
            }
        }
        UtilsKt.checkParameterIsNotNull("<set-?>", label);
        holder.label = label;
        holder.codec = cacheData.codec;
        holder.audioQualityId = cacheData.audioQualityId;
        holder.width = cacheData.width;
        holder.height = cacheData.height;
        holder.frameRate = cacheData.frameRate;
        holder.videoBandwidth = cacheData.videoBandwidth;
        holder.bytes = cacheData.bytes;
        holder.loadingSize = false;
        holder.ready = true;
        holder.vipRequired = false;
        refreshItemViews(holder);
        sortItems();
        updateFocus();
    }

    /**
     * Returns the first row in list order whose qn matches and whose audio id matches too, unless
     * audioQualityId is zero or less, which matches any audio id; returns null when nothing
     * matches.
     */
    public final RowState findItem(int qn, int audioQualityId) {
        RowState rowState;
        Iterator<RowState> iterator = items.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                rowState = null;
                break;
            }
            RowState candidate = iterator.next();
            if (candidate.qn == qn && (audioQualityId <= 0 || candidate.audioQualityId == audioQualityId)) {
                rowState = candidate;
                break;
            }
        }
        return rowState;
    }

    /**
     * True only while the list is not released, an overlay exists and is showing, and the host
     * activity is not finishing.
     */
    public final boolean canShow() {
        if (released) {
            return false;
        }
        OverlayDismisser overlay = player;
        return overlay != null && overlay.isShowing() && !hostActivity.isFinishing();
    }

    /**
     * Picks a focus target in two passes over rows that are ready with an enabled button. The
     * first pass takes the first such row not yet completed, and the second takes the first such
     * row at all. Button enabled state comes from refreshItemViews, so this must run after rows
     * are rendered.
     */
    public final void updateFocus() {
        if (focusRequested) {
            return;
        }
        // prefer the first usable row that is not downloaded yet
        Iterator<RowState> iterator = items.iterator();
        RowState rowState = null;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            RowState candidate = iterator.next();
            if (candidate.ready && candidate.button.isEnabled()) {
                DownloadEntry entry = candidate.entry;
                // A row without an entry counts as not completed, so it is preferred.
                if (!UtilsKt.areEqual(entry != null ? entry.state : null, "completed")) {
                    rowState = candidate;
                    break;
                }
            }
        }

        // Every usable row is completed, so the first of them gets focus instead.
        if (rowState == null) {
            Iterator<RowState> fallbackIterator = items.iterator();
            while (true) {
                if (!fallbackIterator.hasNext()) {
                    break;
                }
                RowState candidate = fallbackIterator.next();
                if (candidate.ready && candidate.button.isEnabled()) {
                    rowState = candidate;
                    break;
                }
            }
        }
        if (rowState == null) {
            return;
        }
        // The flag is only set once a request is actually posted, so calls made while there is no
        // overlay or target leave it clear and a later call can still focus.
        TextView view = rowState.button;
        OverlayDismisser overlay = player;
        if (overlay == null) {
            return;
        }
        View target = overlay.target;
        if (target == null) {
            return;
        }
        focusRequested = true;
        // Posted to the target's message queue rather than run now, so the focus request runs
        // after the current pass instead of during it.
        target.post(new FocusRunnable3(9, view));
    }

    /**
     * The message view is created once, on the first call, and appended to the container if one
     * exists; later calls only replace its text.
     */
    public final void showEmptyMessage(String message) {
        if (emptyView == null) {
            TextView textView = new TextView(activity);

            textView.setTextColor(AppPrefs.isLightTheme() ? 0x73000000 : 0xADFFFFFF);
            double fontScale = AppPrefs.appFontScale();
            ViewUtils.setTextSize((float) (fontScale * 18.0), textView);
            textView.setGravity(Gravity.CENTER);
            int paddingVertical = (int) (28 * density);
            textView.setPadding(0, paddingVertical, 0, paddingVertical);
            emptyView = textView;
            LinearLayout linearLayout = container;
            if (linearLayout != null) {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                linearLayout.addView(textView, new LinearLayout.LayoutParams(-1, -2));
            }
        }
        TextView currentEmptyView = emptyView;
        if (currentEmptyView == null) {
            return;
        }
        currentEmptyView.setText(message);
    }

    /**
     * Sorts a copy of the rows paired with their original indexes, unwraps them, and compares the
     * result with the current order position by position. Nothing changes if the orders already
     * agree. On the first difference, the list is replaced and the container's child views are
     * moved to match. Zero or one row is returned at once.
     */
    public final void sortItems() {
        if (items.size() <= 1) {
            return;
        }
        UtilsKt.checkParameterIsNotNull("<this>", items);
        IteratorWrapper sequence = new IteratorWrapper(0, new ValueSupplier3(1, items));
        Iterable sortedWith = CollectionsKt.sortedWith(sequence, new KeyComparator(
            7,
            new KeyComparator(
                9,
                new KeyComparator(
                    8,
                    new SortComparator(13)
                )
            )
        ));
        ArrayList<RowState> sortedList = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(sortedWith, 10));
        Iterator it = sortedWith.iterator();
        while (it.hasNext()) {
            sortedList.add((RowState) ((IndexedValue) it.next()).value);
        }
        IntRange indicesRange = UtilsKt.indicesOf(items);
        if (!(indicesRange instanceof Collection) || !((Collection) indicesRange).isEmpty()) {
            Iterator indexIterator = indicesRange.iterator();
            while (((IntIterator) indexIterator).hasNext) {
                int index = ((IntIterator) indexIterator).nextInt();
                if (items.get(index) != sortedList.get(index)) {
                    // The list is replaced before the container check, so the order is updated
                    // even when no container is attached.
                    items.clear();
                    items.addAll(sortedList);
                    LinearLayout layout = container;
                    if (layout == null) {
                        return;
                    }

                    // park focus on the overlay while rows are moved, then restore it
                    View focused = layout.findFocus();
                    // Moving views with removeView can drop focus, so focus is parked on the
                    // overlay target first when something inside the container has it.
                    if (focused != null) {
                        OverlayDismisser overlay = player;
                        View target = null;
                        if (overlay != null) {
                            target = overlay.target;
                        }
                        if (target != null) {
                            target.requestFocus();
                        }
                    }
                    // Walks the new order and moves any attached row view that is not at its
                    // index. For example, with items [A,B,C] and children [B,A,C], A is moved from
                    // index 1 to 0, giving [A,B,C], and B and C are left alone.
                    int position = 0;
                    for (RowState item : items) {
                        int nextPosition = position + 1;
                        // Guards the running index against int overflow.
                        if (position < 0) {
                            UtilsKt.throwIndexOverflow();
                            throw null;
                        }
                        View rowView = item.rowView;
                        // Views not parented by this container, such as rows created before it
                        // existed, are skipped.
                        if (rowView.getParent() == layout && layout.indexOfChild(rowView) != position) {
                            layout.removeView(rowView);
                            layout.addView(rowView, position);
                        }
                        position = nextPosition;
                    }
                    // Focus goes back to the previously focused view only if it is still in a
                    // window after the moves.
                    if (focused != null && focused.isAttachedToWindow()) {
                        focused.requestFocus();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Restyles a row's button on the existing GradientDrawable background, creating one if needed.
     * A disabled button gets a muted fill, no stroke and dim text, and returns early. A focused
     * button gets the accent colour, darkened in the light theme. An unfocused button gets a plain
     * fill with a 1 * density outline. Both enabled cases end with the normal text colour.
     */
    public final void applyButtonStyle(RowState rowState, boolean focused) {
        TextView button = rowState.button;
        Drawable background = button.getBackground();
        GradientDrawable gradientDrawable = background instanceof GradientDrawable ? (GradientDrawable) background : null;
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable();
            button.setBackground(gradientDrawable);
        }
        gradientDrawable.setCornerRadius(8 * this.density);
        if (!button.isEnabled()) {
            gradientDrawable.setColor(AppPrefs.isLightTheme() ? 0xFFEDEEF0 : 0xFF1F1F1F);
            gradientDrawable.setStroke(0, 0);
            button.setTextColor(AppPrefs.isLightTheme() ? 0x42000000 : 0x5CFFFFFF);
            return;
        }
        if (focused) {
            int accentColor;
            if (AppPrefs.isLightTheme()) {
                accentColor = AppPrefs.darkenColor(AppPrefs.accentColor());
            } else {
                accentColor = AppPrefs.accentColor();
            }
            DrawableUtils.setColorWithAlpha(accentColor, 150, Color.red(accentColor), Color.green(accentColor), gradientDrawable);
            gradientDrawable.setStroke(0, 0);
        } else {
            gradientDrawable.setColor(AppPrefs.isLightTheme() ? 0xFFFFFFFF : 0xFF2A2A2A);
            gradientDrawable.setStroke((int) (1 * this.density), AppPrefs.isLightTheme() ? 0x1F000000 : 0x33FFFFFF);
        }
        button.setTextColor(AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF);
    }

    /**
     * Redraws one row from its fields and download entry. The title is the label plus a size text,
     * the subtitle holds codec, resolution, frame rate and state parts, the status line is always
     * hidden, and the button text and enabled state follow the entry state.
     */
    public final void refreshItemViews(RowState row) {
        Context context = this.activity;
        TextView titleView = row.titleText;
        TextView subtitleView = row.detailText;
        TextView button = row.button;
        String label = row.label;
        if (StringUtils2.isBlank(label)) {
            label = DrawableUtils.concatInt("P", row.qn);
        }
        String sizeText;
        // VIP rows get an empty size text, so the title shows only the label.
        if (row.vipRequired) {
            sizeText = "";
        } else {
            DownloadEntry entry = row.entry;
            long totalBytes;
            // A known total from the download entry wins over the size reported by the quality
            // data; with neither, the text depends on whether a size is still loading.
            if (entry != null && (totalBytes = entry.totalBytes) > 0L) {
                sizeText = context.getString(R.string.offline_cache_size_approx, OfflineCache.formatBytes(totalBytes));
                UtilsKt.checkNotNullExpressionValue("getString(...)", sizeText);
            } else {
                long bytes = row.bytes;
                if (bytes > 0L) {
                    sizeText = context.getString(R.string.offline_cache_size_approx, OfflineCache.formatBytes(bytes));
                    UtilsKt.checkNotNullExpressionValue("getString(...)", sizeText);
                } else if (row.loadingSize) {
                    sizeText = context.getString(R.string.offline_cache_size_loading);
                    UtilsKt.checkNotNullExpressionValue("getString(...)", sizeText);
                } else {
                    sizeText = context.getString(R.string.offline_cache_size_unknown);
                    UtilsKt.checkNotNullExpressionValue("getString(...)", sizeText);
                }
            }
        }
        titleView.setText(!StringUtils2.isBlank(sizeText) ? DrawableUtils.concat3(label, " \u00b7 ", sizeText) : label);

        String subtitle;
        if (row.vipRequired) {
            subtitle = context.getString(R.string.offline_cache_vip_required);
            UtilsKt.checkNotNullExpressionValue("getString(...)", subtitle);
        } else {
            ArrayList<String> parts = new ArrayList<>();
            String codec = row.codec;
            String codecName;
            if (StringUtils3.startsWith(codec, "av01", true)) {
                codecName = "AV1";
            } else if (StringUtils3.startsWith(codec, "hev1", true) || StringUtils3.startsWith(codec, "hvc1", true)) {
                codecName = "HEVC";
            } else if (StringUtils3.startsWith(codec, "avc1", true)) {
                codecName = "AVC";
            } else if (StringUtils3.startsWith(codec, "dvhe", true) || StringUtils3.startsWith(codec, "dvh1", true)) {
                codecName = "Dolby";
            } else {
                codecName = StringUtils2.substringBefore(codec, ".");
                if (StringUtils2.isBlank(codecName)) {
                    codecName = "";
                }
            }
            if (!StringUtils2.isBlank(codecName)) {
                parts.add(codecName);
            }
            int width = row.width;
            int height = row.height;
            String resolution;
            // The longer side is printed first, so a portrait 1080 by 1920 stream shows
            // "1920x1080"; a missing dimension drops the part.
            if (width > 0 && height > 0) {
                resolution = Math.max(width, height) + "x" + Math.min(width, height);
            } else {
                resolution = "";
            }
            if (!StringUtils2.isBlank(resolution)) {
                parts.add(resolution);
            }
            // Frame rates get an "fps" suffix unless they already end in one in any case, so
            // "29.970" becomes "29.970fps" and "60FPS" is kept.
            String frameRate = StringUtils2.trim(row.frameRate).toString();
            if (StringUtils2.isBlank(frameRate)) {
                frameRate = "";
            } else if (!StringUtils3.endsWith(frameRate, "fps", true)) {
                frameRate = frameRate.concat("fps");
            }
            if (!StringUtils2.isBlank(frameRate)) {
                parts.add(frameRate);
            }
            String stateText;
            if (row.vipRequired) {
                stateText = context.getString(R.string.offline_cache_vip_required);
                UtilsKt.checkNotNullExpressionValue("getString(...)", stateText);
            } else {
                DownloadEntry entry = row.entry;
                String state = entry != null ? entry.state : null;
                // Without an entry, the row's errorText is used and is dropped below when blank.
                if (state == null) {
                    stateText = row.errorText;
                } else {
                    switch (state) {
                        case "completed":
                            stateText = context.getString(R.string.offline_cache_state_completed);
                            UtilsKt.checkNotNullExpressionValue("getString(...)", stateText);
                            break;
                        // A failed entry shows its error text, or a generic failure string when
                        // the error is null or blank.
                        case "failed": {
                            String error = entry.error;
                            if (error == null) {
                                error = "";
                            }
                            if (StringUtils2.isBlank(error)) {
                                error = context.getString(R.string.common_action_failed);
                                UtilsKt.checkNotNullExpressionValue("getString(...)", error);
                            }
                            stateText = context.getString(R.string.offline_cache_failed_detail, error);
                            UtilsKt.checkNotNull(stateText);
                            break;
                        }
                        // The in-progress states add a percentage and byte counts through
                        // progressText when the total is known.
                        case "downloading":
                            stateText = progressText(entry, context, R.string.offline_cache_state_downloading);
                            break;
                        case "paused":
                            stateText = progressText(entry, context, R.string.offline_cache_state_paused);
                            break;
                        case "queued":
                            stateText = progressText(entry, context, R.string.offline_cache_state_queued);
                            break;
                        case "uploading":
                            stateText = progressText(entry, context, R.string.offline_cache_state_uploading);
                            break;
                        default:
                            stateText = row.errorText;
                            break;
                    }
                }
            }
            if (!StringUtils2.isBlank(stateText)) {
                parts.add(stateText);
            }
            // When no part has text, the subtitle reads "preparing" instead of staying empty.
            if (parts.isEmpty()) {
                String preparing = context.getString(R.string.offline_cache_preparing);
                UtilsKt.checkNotNullExpressionValue("getString(...)", preparing);
                parts.add(preparing);
            }
            // Parts are joined with " · ", for example "HEVC · 1920x1080 · 60fps · Completed".
            subtitle = CollectionsKt.joinToString(parts, " \u00b7 ", null, null, 62);
        }
        subtitleView.setText(subtitle);
        // Visibility 8 is GONE and 0 is VISIBLE.
        subtitleView.setVisibility(StringUtils2.isBlank(subtitle) ? 8 : 0);
        // All state text now goes into the subtitle, so the status line is always hidden.
        row.statusText.setVisibility(View.GONE);

        DownloadEntry currentEntry = row.entry;
        String currentState = currentEntry != null ? currentEntry.state : null;
        // Order matters: VIP wins over any entry state. Downloading and queued rows both offer
        // pause, and paused rows offer retry. A failed or missing state falls through to the ready
        // check, so it shows preparing until bindItem sets ready and download after that.
        if (row.vipRequired) {
            button.setText(context.getString(R.string.offline_cache_vip_required));
            button.setEnabled(false);
        } else if (UtilsKt.areEqual(currentState, "completed")) {
            button.setText(context.getString(R.string.offline_cache_state_completed));
            button.setEnabled(true);
        } else if (UtilsKt.areEqual(currentState, "uploading")) {
            button.setText(context.getString(R.string.offline_cache_state_uploading));
            button.setEnabled(false);
        } else if (UtilsKt.areEqual(currentState, "downloading")) {
            button.setText(context.getString(R.string.offline_cache_pause));
            button.setEnabled(true);
        } else if (UtilsKt.areEqual(currentState, "queued")) {
            button.setText(context.getString(R.string.offline_cache_pause));
            button.setEnabled(true);
        } else if (UtilsKt.areEqual(currentState, "paused")) {
            button.setText(context.getString(R.string.offline_cache_retry));
            button.setEnabled(true);
        } else if (!row.ready) {
            button.setText(context.getString(R.string.offline_cache_preparing));
            button.setEnabled(false);
        } else {
            button.setText(context.getString(R.string.offline_cache_download));
            button.setEnabled(true);
        }
        // Restyled with the current focus so a change in enabled state shows at once.
        applyButtonStyle(row, button.hasFocus());
    }

}
