package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;


import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The favourites page of the profile and following tabs: the account's favourite folders
 * ("favorites") or the collections it collected ("fav_collections") as cards; a folder opens in
 * place as a paged grid of its videos under a sort bar (recently added, most played, newest) and
 * a page bar. Back leaves the folder.
 */
public final class FavoritesGridView extends FrameLayout implements ContentView {
    /** The sort bar's options: label and the server's order field. */
    public static final List SORT_OPTIONS = Arrays.asList(
            new SaveResult(R.string.favorites_sort_recent, "mtime"),
            new SaveResult(R.string.search_sort_most_played, "view"),
            new SaveResult(R.string.search_sort_newest, "pubtime"));
    public static final int PAGE_SIZE = 20;

    public final String type;
    public final boolean isFavorites;
    /** The folders are the account's own (as opposed to collected collections). */
    public final boolean isOwnFolders;
    /** Moves the focus to the sidebar. */
    public final Action sidebarHandler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final float density;

    public final LinearLayout sortBar;
    public final ArrayList sortViews = new ArrayList();
    public final ScreenGridView gridView;
    public final SelectionAdapter adapter;
    public final ProgressBar progressBar;
    public final TextView emptyHint;
    public final OverlayLoader focusHelper;
    /** The card options menu (long press / menu key) over this view. */
    public final CardOptionsHelper keyNavigator = new CardOptionsHelper(this);
    public final TextView toolbar;
    /** The view the sync animation turns (AnimatorUpdateDispatcher 3); null while there is none. */
    public View spinningView;

    /** The folders (FolderInfo) or collections (CollectionInfo) shown outside a folder. */
    public final ArrayList favoriteItems = new ArrayList();
    public final ArrayList collectionItems = new ArrayList();
    /** Collections with new videos since they were last seen. */
    public Set selectedCollectionIds = new HashSet();
    /** The videos of the shown folder page. */
    public final ArrayList pendingIds = new ArrayList();

    public boolean inFolder;
    public int selectedIndex = -1;
    public String sortKey = "mtime";
    public int currentPage = 1;
    public int pageSize = PAGE_SIZE;
    public int totalCount;
    public boolean ascending;
    public int requestGeneration;
    public boolean loading;
    public boolean initialized;
    public String lastError;
    public ItemSource pendingCallback;
    public int lastFocusedPosition;
    /**
     * The folder reorder mode (a folder card's "move" option): the arrows move folder
     * reorderIndex among the folders, OK or Back ends it and saves the new order.
     */
    public boolean reordering;
    public int reorderIndex = -1;
    /** The folder ids in their order before the move; a failed save puts them back (UiTask 3). */
    public ArrayList reorderOriginal = new ArrayList();

    public FavoritesGridView(NativeMainActivity activity, String type, Action sidebarHandler, Action back) {
        super(activity);
        this.type = type;
        this.isFavorites = !"fav_collections".equals(type);
        this.isOwnFolders = isFavorites;
        this.sidebarHandler = sidebarHandler;
        int width = AppContextHolder.screenWidthPx;
        if (width <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        }
        density = width / 960.0f;

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        sortBar = new LinearLayout(activity);
        sortBar.setOrientation(LinearLayout.HORIZONTAL);
        sortBar.setGravity(Gravity.CENTER_VERTICAL);
        sortBar.setPadding((int) (12 * density), (int) (4 * density), (int) (12 * density), (int) (4 * density));
        for (int i = 0; i < SORT_OPTIONS.size(); i++) {
            SaveResult option = (SaveResult) SORT_OPTIONS.get(i);
            TextView tab = new TextView(activity);
            tab.setText(activity.getString(((Number) option.first).intValue()));
            ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), tab);
            int h = (int) (10 * density);
            tab.setPadding(h, (int) (3 * density), h, (int) (3 * density));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(8 * density);
            tab.setBackground(background);
            ViewUtils.makeFocusable(tab);
            int index = i;
            tab.setOnClickListener(v -> new ViewAction(this, 10).invoke(index));
            tab.setOnFocusChangeListener(new FocusStyler3(this, option.second, tab, 1));
            tab.setOnKeyListener(this::onSortBarKey);
            sortViews.add(tab);
            sortBar.addView(tab);
        }
        toolbar = new TextView(activity);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), toolbar);
        ViewUtils.makeFocusable(toolbar);
        toolbar.setOnClickListener(v -> new DispatchTask2(activity, this, 4).invoke());
        toolbar.setOnKeyListener(this::onSortBarKey);
        sortBar.addView(toolbar);
        sortBar.setVisibility(View.GONE);
        column.addView(sortBar, new LinearLayout.LayoutParams(-1, -2));

        FrameLayout gridFrame = new FrameLayout(activity);
        gridView = new ScreenGridView(activity);
        int columns = AppPrefs.videoGridColumns();
        gridView.setColumns(columns);
        int gutter = (int) (12 * density);
        gridView.setPadding(gutter, 0, gutter, (int) (AppPrefs.gridBottomPadding() * density));
        gridView.setClipToPadding(false);
        adapter = new SelectionAdapter(new ViewAction(this, 3), position -> {
            lastFocusedPosition = ((Number) position).intValue();
            return MediaHelper.UNIT;
        }, () -> sidebarHandler.invoke(), () -> {
            // Up from the first row: the sort bar in a folder, else the page's tabs.
            if (inFolder) focusSortBarOrGrid(); else back.invoke();
            return MediaHelper.UNIT;
        }, new ItemBinder(0, this), null, columns);
        // The grid's top and left edges lead where the adapter's callbacks do (the sort bar or the tabs, the sidebar).
        gridView.setOnTopEdge(adapter.getOnItemLongClick());
        gridView.setOnLeftEdge(adapter.getOnItemClick());
        gridView.setAdapter(adapter);
        gridFrame.addView(gridView, new FrameLayout.LayoutParams(-1, -1));
        emptyHint = new TextView(activity);
        emptyHint.setGravity(Gravity.CENTER);
        emptyHint.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        emptyHint.setVisibility(View.GONE);
        gridFrame.addView(emptyHint, new FrameLayout.LayoutParams(-1, -1));
        progressBar = new ProgressBar(activity);
        progressBar.setVisibility(View.GONE);
        int barSize = (int) (48 * density);
        gridFrame.addView(progressBar, new FrameLayout.LayoutParams(barSize, barSize, Gravity.CENTER));
        focusHelper = new OverlayLoader(gridFrame, gridView, () -> Integer.valueOf(gridView.getPaddingTop()));
        column.addView(gridFrame, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        addView(column, new FrameLayout.LayoutParams(-1, -1));

        reloadFolders();
    }

    /** "//host/x.jpg" covers get the scheme; empty stays empty. */
    public static String normalizeCover(String cover) {
        if (cover == null) {
            return "";
        }
        return cover.startsWith("//") ? "https:" + cover : cover;
    }

    /** The first positive of the play counts the server may send under several names. */
    public static long resolvePlayCount(long play, long statView, long view, long viewCount, long playCount) {
        for (long value : new long[]{play, statView, view, viewCount, playCount}) {
            if (value > 0) {
                return value;
            }
        }
        return 0L;
    }

    /** Loads the folders (or collections) on a thread (ListLoader kind 2; RefreshTask applies them). */
    public final void reloadFolders() {
        if (!AuthManager.isLoggedIn()) {
            favoriteItems.clear();
            collectionItems.clear();
            rebuildList(false);
            emptyHint.setText(getContext().getString(R.string.common_login_required));
            emptyHint.setVisibility(View.VISIBLE);
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new ListLoader(this, 2)).start();
    }

    /**
     * Shows the folders (or collections) as cards, or the open folder's videos. keepFocus puts
     * the focus back on the last focused card.
     */
    public final void rebuildList(boolean keepFocus) {
        if (gridView.hasFocus()) {
            // The grid itself holds the focus while its cards are swapped: a focused card that goes drops it out of the page.
            gridView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            gridView.requestFocus();
            gridView.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        }
        if (inFolder) {
            adapter.replaceItems(pendingIds);
        } else {
            ArrayList cards = new ArrayList();
            for (Object item : isFavorites ? favoriteItems : collectionItems) {
                cards.add(folderCard(item));
            }
            adapter.replaceItems(cards);
        }
        boolean empty = adapter.items.isEmpty();
        if (empty && !loading) {
            emptyHint.setText(getContext().getString(R.string.common_no_content));
        }
        emptyHint.setVisibility(empty && !loading ? View.VISIBLE : View.GONE);
        if (keepFocus && !empty && gridView.hasFocus()) {
            focusPosition(Math.min(lastFocusedPosition, adapter.items.size() - 1));
        }
    }

    /** A folder or collection as a card. */
    private VideoItem folderCard(Object item) {
        if (item instanceof FolderInfo) {
            FolderInfo folder = (FolderInfo) item;
            return new VideoItem("", folder.title, folder.cover, "", "", 0L, 0L, 0L, 0, 0L, 0L, folder.folderId, "", "", "", "", folder.intro,
                    new ArrayList(), 0L, 0, 0, 0, "", "", 0, 0L, 0L, false, false, folder.folderId, "", "", "", false, "", 0, "",
                    "", 0L, "", false, 0, 0L, 0, "", "", false, "", "", false, true, folder.isPrivate, folder.mediaCount, false);
        }
        CollectionInfo collection = (CollectionInfo) item;
        String badge = selectedCollectionIds.contains(collection.id) ? "\u2022" : "";
        return new VideoItem("", collection.name, collection.cover, "", "", 0L, 0L, 0L, 0, 0L, 0L, collection.id, badge, "", "", "", "",
                new ArrayList(), 0L, 0, 0, 0, "", "", 0, 0L, 0L, false, false, collection.id, "", "", "", false, "", 0, "",
                "", 0L, "", false, 0, 0L, 0, "", "", false, "", "", true, false, false, collection.total, false);
    }

    /** Focuses the card at position once it is laid out. */
    public final void focusPosition(int position) {
        if (position < 0) {
            return;
        }
        lastFocusedPosition = position;
        gridView.selectPosition(position, false);
        gridView.post(new GridFocusTask(this, position, 1));
    }

    /** The focus goes to the sort bar in a folder, else to the grid (or the sidebar when empty). */
    public final void focusSortBarOrGrid() {
        if (inFolder && sortBar.getVisibility() == View.VISIBLE) {
            int index = 0;
            for (int i = 0; i < SORT_OPTIONS.size(); i++) {
                if (((SaveResult) SORT_OPTIONS.get(i)).second.equals(sortKey)) {
                    index = i;
                }
            }
            if (((View) sortViews.get(index)).requestFocus()) {
                return;
            }
        }
        if (!adapter.items.isEmpty()) {
            gridView.realignSelection();
        } else {
            sidebarHandler.invoke();
        }
    }

    /**
     * A key on the sort bar: DOWN stays on the bar when the folder has no videos (the empty grid
     * would take the focus), LEFT from the first tab goes to the page's own sidebar entry (the
     * window's search reached another one).
     */
    private boolean onSortBarKey(View v, int keyCode, android.view.KeyEvent event) {
        if (event.getAction() != android.view.KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
            return adapter.items.isEmpty();
        }
        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT && v == sortViews.get(0)) {
            sidebarHandler.invoke();
            return true;
        }
        return false;
    }

    /** A sort tab got the focus: its key is chosen unless it already is (setSortKey restyles the tabs). */
    public final void selectSortKey(String key) {
        if (!key.equals(sortKey)) {
            setSortKey(key);
        }
    }

    /**
     * The grid starts under the sort bar when the bar lies over it (same frame); otherwise the
     * grid needs no top gap.
     */
    public final void updateLayoutOffsets() {
        int top = sortBar.getParent() == gridView.getParent() && sortBar.getVisibility() == View.VISIBLE
                ? sortBar.getBottom() : 0;
        if (gridView.getPaddingTop() != top) {
            gridView.setPadding(gridView.getPaddingLeft(), top, gridView.getPaddingRight(), gridView.getPaddingBottom());
        }
    }

    /** A sort option was chosen: the folder loads again from its first page in that order. */
    public final void setSortKey(String key) {
        sortKey = key;
        for (int i = 0; i < sortViews.size(); i++) {
            View tab = (View) sortViews.get(i);
            tab.getOnFocusChangeListener().onFocusChange(tab, tab.hasFocus());
        }
        if (inFolder) {
            loadPageFlags(this, 1, 4);
        }
    }

    /** A card was clicked: a folder opens in place, a video its detail screen or the player. */
    public static void onVideoClick(FavoritesGridView view, VideoItem video) {
        if (video.isFavoriteFolderCard || video.isUgcCollectionCard) {
            int index = -1;
            List source = view.isFavorites ? view.favoriteItems : view.collectionItems;
            for (int i = 0; i < source.size(); i++) {
                Object item = source.get(i);
                long id = item instanceof FolderInfo ? ((FolderInfo) item).folderId : ((CollectionInfo) item).id;
                if (id == video.aid) {
                    index = i;
                }
            }
            if (index < 0) {
                return;
            }
            view.selectedIndex = index;
            view.inFolder = true;
            view.sortBar.setVisibility(View.VISIBLE);
            view.pendingIds.clear();
            view.rebuildList(false);
            loadPageFlags(view, 1, 6);
            return;
        }
        Context context = view.getContext();
        // Inside a folder the folder is the player's play source (as the watch-later list is): its
        // next pages come through Supplier kind 0 and PostResultTask.
        String sourceToken = null;
        Object folder = view.inFolder ? ListUtils.getOrNull(view.selectedIndex, view.isFavorites ? view.favoriteItems : view.collectionItems) : null;
        if (folder != null) {
            ArrayList items = new ArrayList(view.adapter.items);
            MutableInt page = new MutableInt();
            page.value = view.currentPage;
            Flag hasMore = new Flag();
            hasMore.value = items.size() < view.totalCount;
            String title = folder instanceof FolderInfo ? ((FolderInfo) folder).title : ((CollectionInfo) folder).name;
            sourceToken = PlayUrlCache.cachePlayUrl(new MediaSource2(title, new BatchTask(1, items),
                    new Supplier(new Flag(), hasMore, view, view.selectedIndex, view.sortKey, page, items)));
        }
        Intent intent;
        if (AppPrefs.isVideoDetailBeforePlay()) {
            intent = new Intent(context, VideoDetailActivity.class);
            intent.putExtra("bvid", video.bvid);
            intent.putExtra("title", video.title);
            intent.putExtra("pic", video.pic);
            intent.putExtra("view", video.view);
            intent.putExtra("danmaku", video.danmaku);
            intent.putExtra("duration", video.duration);
        } else {
            intent = new Intent(context, NativePlayerActivity.class);
            intent.putExtra("bvid", video.bvid);
            intent.putExtra("cid", video.cid);
        }
        if (sourceToken != null) {
            intent.putExtra("source_token", sourceToken);
        }
        context.startActivity(intent);
    }

    /** Starts moving the folder at index among the folders (its card takes the focus). */
    public final void startReorder(int index) {
        if (inFolder || !isFavorites || index < 0 || index >= favoriteItems.size()) {
            return;
        }
        reorderOriginal = folderIds();
        reordering = true;
        reorderIndex = index;
        focusPosition(index);
        Toast.makeText(getContext(), R.string.fav_folder_reorder_hint, Toast.LENGTH_SHORT).show();
    }

    /** The ids of the folders in their shown order. */
    private ArrayList folderIds() {
        ArrayList ids = new ArrayList();
        for (Object item : favoriteItems) {
            ids.add(((FolderInfo) item).folderId);
        }
        return ids;
    }

    /** Moves the reordered folder by delta places (a row is one column count), if it stays in the list. */
    private void moveReordered(int delta) {
        int target = reorderIndex + delta;
        if (target < 0 || target >= favoriteItems.size()) {
            return;
        }
        favoriteItems.add(target, favoriteItems.remove(reorderIndex));
        reorderIndex = target;
        rebuildList(false);
        focusPosition(target);
    }

    /** Ends the reorder mode; a changed order is saved on a thread (TaskRunnable8 13, then UiTask 3). */
    public final void finishReorder() {
        reordering = false;
        reorderIndex = -1;
        ArrayList ids = folderIds();
        if (!ids.equals(reorderOriginal)) {
            new Thread(new TaskRunnable8(ids, this, reorderOriginal, 13)).start();
        }
    }

    /** The card options take every key while shown; in the reorder mode the keys move the folder. */
    @Override
    public final boolean dispatchKeyEvent(android.view.KeyEvent event) {
        if (keyNavigator.isShowing()) {
            return keyNavigator.handleKeyEvent(event);
        }
        if (!reordering) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            int columns = AppPrefs.videoGridColumns();
            switch (event.getKeyCode()) {
                case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
                    moveReordered(-1);
                    break;
                case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
                    moveReordered(1);
                    break;
                case android.view.KeyEvent.KEYCODE_DPAD_UP:
                    moveReordered(-columns);
                    break;
                case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
                    moveReordered(columns);
                    break;
                case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
                case android.view.KeyEvent.KEYCODE_ENTER:
                case android.view.KeyEvent.KEYCODE_BACK:
                case android.view.KeyEvent.KEYCODE_ESCAPE:
                    finishReorder();
                    break;
                default:
                    return super.dispatchKeyEvent(event);
            }
        }
        return true;
    }

    /** Back in a folder leaves it; the folder list shows again. Returns false outside a folder. */
    public final boolean leaveFolder() {
        if (!inFolder) {
            return false;
        }
        inFolder = false;
        requestGeneration++;
        if (sortBar.hasFocus()) {
            // The hidden sort bar would drop the focus out of the page: the grid takes it, and rebuildList hands it to the folder's card.
            gridView.requestFocus();
        }
        sortBar.setVisibility(View.GONE);
        pendingIds.clear();
        lastFocusedPosition = Math.max(selectedIndex, 0);
        rebuildList(true);
        return true;
    }

    /**
     * Loads page of the open folder on a thread (PageLoadTask; ResultTask applies it). Flag 4
     * shows the loading indicator over the grid, flag 2 keeps the focus in the grid.
     */
    public static void loadPageFlags(FavoritesGridView view, int page, int flags) {
        if (!view.inFolder || view.selectedIndex < 0) {
            return;
        }
        int pages = view.totalCount > 0 ? (view.totalCount + view.pageSize - 1) / view.pageSize : 1;
        int target = Math.max(1, Math.min(page, Math.max(pages, 1)));
        view.loading = true;
        view.progressBar.setVisibility((flags & 4) != 0 ? View.VISIBLE : View.GONE);
        if ((flags & 2) == 0) {
            view.gridView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        }
        int request = ++view.requestGeneration;
        new Thread(new PageLoadTask(view, view.selectedIndex, target, view.sortKey, request, (flags & 4) != 0)).start();
    }

    /**
     * One page of a folder's (or collection's) videos from the server, on the calling thread;
     * null when the request failed (lastError then says why).
     */
    public final DetailPage fetchPage(int index, int page, String order) {
        List source = isFavorites ? favoriteItems : collectionItems;
        if (index < 0 || index >= source.size()) {
            return null;
        }
        Object folder = source.get(index);
        JSONObject data;
        if (folder instanceof FolderInfo) {
            data = BilibiliApi.getData(BilibiliApi.API + "x/v3/fav/resource/list?media_id=" + ((FolderInfo) folder).folderId
                    + "&pn=" + page + "&ps=" + pageSize + "&order=" + BilibiliApi.urlEncode(order) + "&platform=web", true);
        } else {
            data = BilibiliApi.getUgcSeasonFavoriteVideos(page, pageSize, ((CollectionInfo) folder).id, AccountStore.getActiveAccountId());
        }
        if (data == null) {
            lastError = BilibiliApi.lastError;
            return null;
        }
        JSONArray medias = data.optJSONArray("medias");
        ArrayList items = new ArrayList();
        if (medias != null) {
            for (int i = 0; i < medias.length(); i++) {
                JSONObject media = medias.optJSONObject(i);
                if (media != null) {
                    items.add(Preconditions.parseVideoCard(media));
                }
            }
        }
        JSONObject info = data.optJSONObject("info");
        int total = info != null ? info.optInt("media_count", items.size()) : items.size();
        return new DetailPage(items, page, pageSize, total, data.optBoolean("has_more", page * pageSize < total));
    }

    /** The focus came back from a dialog: the grid scrolls so anchor is shown. */
    public static void scrollToAnchor(FavoritesGridView view, View anchor) {
        int position = view.gridView.getChildAdapterPosition(anchor);
        if (position >= 0) {
            view.focusPosition(position);
        }
    }

    /**
     * Puts video into another of the account's folders, chosen in a list: moved out of the open
     * folder when move, else copied (TaskRunnable7 kind 0; AsyncUpdateTask applies the result).
     */
    public final void showFavoritePicker(VideoItem video, boolean move) {
        Context context = getContext();
        if (!(context instanceof Activity) || !isFavorites || !inFolder || selectedIndex < 0) {
            return;
        }
        FolderInfo current = (FolderInfo) favoriteItems.get(selectedIndex);
        ArrayList targets = new ArrayList();
        ArrayList titles = new ArrayList();
        for (Object item : favoriteItems) {
            FolderInfo folder = (FolderInfo) item;
            if (folder.folderId != current.folderId) {
                targets.add(folder);
                titles.add(folder.title);
            }
        }
        if (targets.isEmpty()) {
            Toast.makeText(context, R.string.favorite_picker_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        new android.app.AlertDialog.Builder(context)
                .setItems((CharSequence[]) titles.toArray(new CharSequence[0]), (dialog, which) -> {
                    FolderInfo target = (FolderInfo) targets.get(which);
                    new Thread(new TaskRunnable7(video, current, this, target.folderId, move)).start();
                })
                .show();
    }

    /** The page bar shows "page / pages (total)" of the open folder. */
    public final void setPaging(int page, int pages, int total) {
        toolbar.setText(page + " / " + pages + " (" + total + ")");
    }

    /** A video left the open folder (moved into target, or removed when target is null): its card goes. */
    public final void removeFavoriteItem(VideoItem video, FolderInfo target) {
        int index = pendingIds.indexOf(video);
        if (index < 0) {
            return;
        }
        pendingIds.remove(index);
        totalCount = Math.max(0, totalCount - 1);
        rebuildList(true);
    }

    // ------------------------------------------------------------------ ContentView (a tab page)

    /** Shown as a tab page: the folders load unless they have been or are being loaded. */
    @Override
    public final void attach() {
        if (!initialized && !loading) {
            reloadFolders();
        }
    }

    @Override
    public final boolean isLoading() {
        return loading;
    }

    @Override
    public final boolean isPlaying() {
        return false;
    }

    /** The card options or the folder reorder mode are open. */
    @Override
    public final boolean isVisible() {
        return keyNavigator.isShowing() || reordering;
    }

    @Override
    public final void release() {
        requestGeneration++;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Loads the open folder's page again, else the folders. */
    @Override
    public final void refresh() {
        if (inFolder) {
            loadPageFlags(this, currentPage, 4);
        } else {
            reloadFolders();
        }
    }

    @Override
    public final boolean requestInitialFocus() {
        if (adapter.items.isEmpty()) {
            return false;
        }
        focusSortBarOrGrid();
        return true;
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final boolean handleBack() {
        return leaveFolder();
    }

    /** Back to the folder list, loaded afresh on the next attach. */
    @Override
    public final void reset() {
        leaveFolder();
        initialized = false;
    }

    @Override
    public final void setContentTopPadding(int padding) {
        setPadding(getPaddingLeft(), padding, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public final OverlayLoader getState() {
        return focusHelper;
    }

    /** A pull refresh: onComplete runs once the folders are applied (RefreshTask). */
    @Override
    public final void deliver(ItemSource onComplete) {
        pendingCallback = onComplete;
        refresh();
        if (inFolder || !loading) {
            pendingCallback = null;
            onComplete.invoke();
        }
    }
}
