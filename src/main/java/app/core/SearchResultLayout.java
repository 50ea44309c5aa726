/*
 * Builds a scrolling search-results page of titled grid sections. setSections empties the vertical
 * container and, for each recognised data object in list order, calls addGridSection, which adds a
 * title row, a grid of cells made by a view factory, and a spacer. Each section's cell list and
 * column count are appended to rowGroups and columnCounts, and bindKeyListeners then gives every
 * cell a GridKeyListener holding its section index and position. Sizes scale with screen width,
 * and the scroll listener is registered only while the view is attached.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果 ScrollView 容器。
 * 每个分区由标题行和 LinearLayout 行组成的网格构成。
 */
public final class SearchResultLayout extends ScrollView {

    public static final int INITIAL_VALUE;
    /**
     * Grid of the video section from the last setSections; null when there was no video data or it
     * had no items.
     */
    public GridTarget videoSection;
    public final ClickBinder imageLoader;
    public final ClickBinder imageFormat;
    public final ActionHandler4 textLoader;
    public final ActionHandler4 textClickHandler;
    public final ActionHandler4 clickHandler;
    public final ActionHandler4 focusHandler;
    public final ActivityAction focusDispatcher;
    public final GridCallback topClickHandler;
    public final ClickBinder onTopCornerKey;
    public final ClickBinder keyHandler2;
    /**
     * Scale from a 960-pixel-wide layout to the screen, e.g. a 1920 px screen gives 2.0, so 12 *
     * density is 24 px.
     */
    public final float density;
    /**
     * Parallel lists: entry k of both belongs to the k-th section that addGridSection actually
     * added; empty sections add nothing to either.
     */
    public final ArrayList<List<View>> rowGroups;
    public final ArrayList columnCounts;
    public String highlightKeyword;
    public final LinearLayout container;
    public final ScrollListener scrollListener;

    static {
        INITIAL_VALUE = 0;
    }

    public SearchResultLayout(Activity activity,
                              ClickBinder imageLoader,
                              ClickBinder imageFormat,
                              ActionHandler4 textLoader,
                              ActionHandler4 textClickHandler,
                              ActionHandler4 clickHandler,
                              ActionHandler4 focusHandler,
                              ActivityAction focusDispatcher,
                              GridCallback topClickHandler,
                              ClickBinder onTopCornerKey,
                              ClickBinder keyHandler2) {
        super(activity);
        this.imageLoader = imageLoader;
        this.imageFormat = imageFormat;
        this.textLoader = textLoader;
        this.textClickHandler = textClickHandler;
        this.clickHandler = clickHandler;
        this.focusHandler = focusHandler;
        this.focusDispatcher = focusDispatcher;
        this.topClickHandler = topClickHandler;
        this.onTopCornerKey = onTopCornerKey;
        this.keyHandler2 = keyHandler2;

        // This check runs before the division, since a width of zero or less would give a density
        // that collapses every padding and gap.
        if (AppContextHolder.screenWidthPx <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        }
        float density = AppContextHolder.screenWidthPx / 960.0F;
        this.density = density;
        this.rowGroups = new ArrayList<>();
        this.columnCounts = new ArrayList<>();
        this.highlightKeyword = "";

        setVerticalScrollBarEnabled(false);
        // fillViewport stretches the container to the visible height even when the results are
        // shorter.
        setFillViewport(true);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(0, 0, 0, (int) (12 * density));
        this.container = linearLayout;
        addView(linearLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Registered in onAttachedToWindow and removed in onDetachedFromWindow.
        this.scrollListener = new ScrollListener(0, this);
    }

    public final void requestFocusAndScroll(View targetView) {
        targetView.requestFocus();
        // Focus is taken at once, and the TaskRunner is queued on the view's UI thread, so it runs
        // after this call returns rather than inside it.
        targetView.post(new TaskRunner(targetView, this, 0));
    }

    public final GridTarget addGridSection(int titleRes, int columnCount, int itemCount,
                                            long total,
                                            ValueTransform viewFactory) {
        // An empty section adds no views and returns null, so it gets no entry in rowGroups or
        // columnCounts and later sections' indices shift down.
        if (itemCount <= 0) return null;

        // ── 标题行 ──
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        int p = (int) (4 * density);
        int pb = (int) (8 * density);
        row.setPadding(p, p, p, pb);

        TextView tv = new TextView(getContext());
        tv.setText(tv.getContext().getString(titleRes));
        tv.setTextColor(app.core.AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF);
        ViewUtils.setTextSizeSp((float) (app.core.AppPrefs.appFontScale() * 24.0), tv);
        tv.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        row.addView(tv);

        if (total >= 0) {
            TextView tvCount = new TextView(getContext());
            // A negative total hides the count; above 99 it shows as 99+, e.g. 150 gives 99+ and
            // 42 gives 42.
            tvCount.setText(total > 99 ? "99+" : String.valueOf(total));
            tvCount.setTextColor(app.core.AppPrefs.isLightTheme() ? 0x73000000 : 0xADFFFFFF);
            ViewUtils.setTextSizeSp((float) (app.core.AppPrefs.appFontScale() * 18.0), tvCount);
            tvCount.setPadding((int) (6 * density), 0, 0, 0);
            row.addView(tvCount);
        }
        container.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // ── 网格行 ──
        ArrayList<View> cells = new ArrayList<>();
        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        // Ceiling division: 5 items in 4 columns give (5 + 3) / 4 = 2 rows; columnCount must be
        // positive or this divides by zero.
        int rows = (itemCount + columnCount - 1) / columnCount;
        LinearLayout lastRow = null;
        int gap = (int) (8 * density);
        for (int r = 0; r < rows; r++) {
            LinearLayout gridRow = new LinearLayout(getContext());
            gridRow.setOrientation(LinearLayout.HORIZONTAL);
            // A gap goes above every row but the first and a left margin on every column but the
            // first, so gaps appear only between cells.
            gridRow.setPadding(0, r > 0 ? gap : 0, 0, 0);
            for (int c = 0; c < columnCount; c++) {
                int idx = r * columnCount + c;
                if (idx < itemCount) {
                    // The factory receives item indices 0 to itemCount - 1 in row-major order, and
                    // cells keeps that same order.
                    View v = (View) viewFactory.invoke(idx);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    if (c > 0) lp.leftMargin = gap;
                    gridRow.addView(v, lp);
                    cells.add(v);
                } else {
                    // Zero-height fillers with weight 1 pad a short last row so its real cells
                    // keep the width of cells in full rows, e.g. 5 items in 4 columns leave 1 cell
                    // and 3 fillers; fillers are not added to cells.
                    View empty = new View(getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0, 1.0f);
                    if (c > 0) lp.leftMargin = gap;
                    gridRow.addView(empty, lp);
                }
            }
            grid.addView(gridRow, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            lastRow = gridRow;
        }
        container.addView(grid);

        // ── 分区底部留白 ──
        View divider = new View(getContext());
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int)(12 * density));
        divider.setLayoutParams(dlp);
        container.addView(divider);

        rowGroups.add(cells);
        columnCounts.add(columnCount);
        // 0 means the last row is full, e.g. 8 items in 4 columns give 0 and 5 items give 1.
        int lastItemCount = itemCount % columnCount;
        return new GridTarget(grid, cells, columnCount, lastRow, lastItemCount);
    }

    public final void setSections(List<? extends Object> sections) {
        UtilsKt.checkParameterIsNotNull("sections", sections);
        // The page is rebuilt from scratch: views, row lists, column counts and videoSection are
        // all reset before the new sections are added.
        container.removeAllViews();
        rowGroups.clear();
        columnCounts.clear();
        videoSection = null;
        // Video and live sections take their column count from preferences and the others use 2;
        // video keeps every item, bangumi and movie are capped at 2 items, and live, user and
        // article at 4.
        for (Object sectionData : sections) {
            if (sectionData instanceof VideoList) {
                VideoList section = (VideoList) sectionData;
                int columns = app.core.AppPrefs.videoGridColumns();
                videoSection = addGridSection(R.string.search_tab_video, columns, section.items.size(), section.totalCount, new ItemViewFactory((VideoList) sectionData, this, 0));
            } else if (sectionData instanceof app.core.BangumiPage) {
                app.core.BangumiPage section = (app.core.BangumiPage) sectionData;
                int maxItems = section.items.size(); int itemCountforbangumi = maxItems <= 2 ? maxItems : 2;
                addGridSection(R.string.search_tab_bangumi, 2, itemCountforbangumi, section.total, new ItemViewFactory(this, (app.core.BangumiPage) sectionData, 1));
            } else if (sectionData instanceof MovieList) {
                MovieList section = (MovieList) sectionData;
                int maxMovie = section.items.size(); int itemCountforMovie = maxMovie <= 2 ? maxMovie : 2;
                addGridSection(R.string.search_tab_movie, 2, itemCountforMovie, section.total, new ItemViewFactory(this, (MovieList) sectionData, 2));
            } else if (sectionData instanceof LiveSection) {
                LiveSection section = (LiveSection) sectionData;
                int maxItems = section.items.size(); int itemCount4 = maxItems <= 4 ? maxItems : 4;
                int columns = app.core.AppPrefs.videoGridColumns();
                addGridSection(R.string.search_tab_live, columns, itemCount4, section.total, new ItemViewFactory((LiveSection) sectionData, this, 3));
            } else if (sectionData instanceof UserList) {
                UserList section = (UserList) sectionData;
                int maxUser = section.items.size(); int itemCount6 = maxUser <= 4 ? maxUser : 4;
                addGridSection(R.string.search_tab_user, 2, itemCount6, section.total, new ItemViewFactory(this, (UserList) sectionData, 4));
            } else if (sectionData instanceof ArticleList) {
                ArticleList section = (ArticleList) sectionData;
                int maxItems = section.items.size(); int itemCount8 = maxItems <= 4 ? maxItems : 4;
                addGridSection(R.string.search_tab_article, 2, itemCount8, section.total, new ItemViewFactory(this, (ArticleList) sectionData, 5));
            } else {
                // Any other section type aborts the rebuild with an ActionException, after views
                // for earlier sections have already been added.
                throw new ActionException(1, false);
            }
        }

        // 为网格单元绑定按键监听
        bindKeyListeners();
        // Queued on the UI thread, so it runs after setSections has returned and the new views are
        // in place.
        post(new ScrollRunnable(this, 1));
    }

    public final void bindKeyListeners() {
        // k counts sections in rowGroups and i2 counts cells within one section; both start at 0
        // and line up with the indices of rowGroups and columnCounts.
        int k = 0;
        for (Object o : rowGroups) {
            int i = k + 1;
            List row = (List) o;
            int i2 = 0;
            for (Object obj : row) {
                int j = i2 + 1;
                View view = (View) obj;
                view.setOnKeyListener(new GridKeyListener(this, k, row, i2));
                i2 = j;
            }
            k = i;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        ViewTreeObserver observer = getViewTreeObserver();
        // Removing a listener from an observer that is no longer alive throws
        // IllegalStateException, so the removal is skipped in that case.
        if (observer.isAlive()) {
            observer.removeOnScrollChangedListener(scrollListener);
        }
        super.onDetachedFromWindow();
    }

    public final String getHighlightKeyword() {
        return this.highlightKeyword;
    }

    public final void setHighlightKeyword(String str) {
        // Null is rejected; the keyword is only stored here and starts as an empty string.
        UtilsKt.checkParameterIsNotNull("<set-?>", str);
        this.highlightKeyword = str;
    }
}
