package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The side panel of the players and the detail page: a titled list of rows ({@link CommentItem})
 * on the right of the screen. Menus (quality, speed, danmaku settings...) open as pages that
 * stack, so back returns to the page before; {@link PageTab#COMMENTS} shows a video's comments,
 * paged by the reply cursor, with the replies of a comment opening as a page of their own.
 * D-pad up/down moves the selection, centre runs the selected row, back/left goes back a page.
 */
public final class CommentPanel {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** One page of the stack: its title, rows, selection and the tag its opener gave it. */
    static final class Page {
        final String title;
        final List items;
        final int selectedIndex;
        final String tag;
        final PageTab mode;

        Page(String title, List items, int selectedIndex, String tag, PageTab mode) {
            this.title = title;
            this.items = items;
            this.selectedIndex = selectedIndex;
            this.tag = tag;
            this.mode = mode;
        }
    }

    public final Activity activity;
    public final Context context;
    /** The screen's root the panel is laid over. */
    public final FrameLayout container;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final float density;
    public int accentColor;
    /** Opacity of the accent behind the selected row (0..1). */
    public float alphaFactor;

    /** The panel's background colour and its opacity (0..1). */
    public int backgroundColor = AppPrefs.isLightTheme() ? 0xFFF6F7F8 : 0xFF202024;
    public float backgroundAlpha = 0.94F;
    /** Told when the panel opens and when it closes (the live player hides its controls). */
    public ItemSource onOpened;
    public ItemSource onClosed;
    /** Given the row when a row without an action of its own is run, and when the selection moves. */
    public ValueTransform onItemClick;
    public ValueTransform onItemFocus;
    /** Given the uploader's mid when his name is clicked (opens his space). */
    public ValueTransform commentController;
    /** Given a menu row's payload (and 0) when it is run; the panel then resets. */
    public ActivityAction clickListener;

    public LinearLayout panelView;
    public TextView titleView;
    /** The uploader page's Follow (ActionClickListener3 1) beside the title, his name (ActionClickListener3 0). */
    public TextView followView;
    /** On the uploader page, the title line's control the D-pad is on (0 the name, 1 Follow); -1 while on the rows. */
    public int headerFocus = -1;
    public ScrollView scrollView;
    public LinearLayout listContainer;
    public LinearLayout footer;
    public final ArrayList<View> itemViews = new ArrayList<>();
    /** A comment's pictures (its VIEW_IMAGE action), shown over the panel; it takes the keys while it shows. */
    public ImageViewer imageViewer;

    public PageTab mode = PageTab.SETTINGS;
    public String currentTitle = "";
    public String currentTag;
    public List items = new ArrayList();
    public int selectedIndex;
    public int focusPosition = -1;
    public boolean showing;
    /** The pages under the current one (empty on the first page). */
    public final ArrayDeque<Page> pending = new ArrayDeque<>();
    /** Long titles show in full (the row's text was ellipsized and the user expanded it). */
    public boolean expandedTitles;

    // Comments of the video (oid, type 1 = video).
    public long oid;
    public int commentType = 1;
    /** "hot" (by likes) or "time". */
    public String sortMode = "hot";
    public String cursor = "";
    public boolean hasMore;
    public boolean loading;
    public int commentCount;
    public int totalCount;
    /** Bumped by every new load; a result carrying an older value is dropped. */
    public int loadGeneration;
    public final ArrayList pendingItems = new ArrayList();
    public long ownerMid;
    public boolean following;
    public long currentUserId;
    // UP tab: the uploader's (ownerMid) videos, located at the one playing.
    /** The aid of the video playing, which the UP list is located at. */
    public long currentUpId;
    /** The bvid of the video playing (matched when a row has no aid). */
    public String keyword = "";
    /** "pubdate" (newest first) or "click" (most played). */
    public String sortOrder = "pubdate";
    public int columns = 2;
    /** Bumped by every UP load; a result carrying an older value is dropped. */
    public int episodeStart;
    public int upPageSize = 30;
    public boolean autoAdvance;
    public boolean failed;
    /** More videos newer / older than the listed ones. */
    public boolean autoPlay;
    public boolean canLoadPrev;
    /** A newer / older UP page is being fetched. */
    public boolean loadingNewer;
    public boolean loadingOlder;
    /** How many videos newer pages put in front of the list (the selection moves down by as many). */
    public int prependedCount;
    /**
     * The tab row over the list: pageOffset is the selected tab; a negative episodeOffset is the
     * focused tab as -(index + 1) (focus sits on the tab row), 0 while focus is in the list.
     */
    public int pageOffset;
    public int episodeOffset;

    /** The comment being written (the composer's text, also served to a phone typing it). */
    public String cachedText = "";
    /** Set while the reply-by-phone server (TaskDispatcher 5, its clients 6) accepts clients. */
    public volatile boolean qrServerRunning;
    /** The reply-by-phone page's address carries this as ?t=; the server serves no request without it. */
    public final String qrToken = java.util.UUID.randomUUID().toString();
    /** The comment a reply goes to (0: a new top-level comment). */
    public long replyRoot;
    public long replyParent;
    /** The comment a reply answers (its reply count grows when the reply is posted from the list). */
    public JSONObject replyTarget;
    /** A centre key went down on this panel and runs its row on the UP, unless it was held (long press). */
    public boolean centerDown;
    /** The rpids whose whole text is shown. */
    public final java.util.HashSet<Long> expandedComments = new java.util.HashSet<>();

    public CommentPanel(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.context = activity;
        this.container = container;
        this.density = activity.getResources().getDisplayMetrics().density;
        this.accentColor = AppPrefs.themeColor();
        this.alphaFactor = (float) AppPrefs.commentFocusAlpha();
    }

    /** The main-thread handler the panel's jobs post their results to. */
    public static Handler mainHandler() {
        return MAIN;
    }

    /** The colour with its alpha replaced by {@code alpha} (0..255). */
    public static int withAlpha(int color, int alpha) {
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(color), Color.green(color), Color.blue(color));
    }

    public final int toPx(int dp) {
        return (int) (dp * density);
    }

    // ---- pages --------------------------------------------------------------------------------

    /** Opens {@code items} as a page over the current one (back returns to it). */
    public static void setItems(CommentPanel panel, String title, List items, int selected, String tag, int mask) {
        panel.pushPage(title, items, selected, tag);
    }

    public static void setItems$default(CommentPanel panel, String title, List items, int selected, String tag, int mask) {
        panel.pushPage(title, items, selected, tag);
    }

    public static void pushPage$default(CommentPanel panel, String title, List items, int selected, String tag, int mask) {
        panel.pushPage(title, items, selected, tag);
    }

    /** Opens {@code items} as the first page of the panel (an earlier stack is dropped). */
    public static void showMenu(CommentPanel panel, String title, List items, int selected, String tag, int mask) {
        panel.pending.clear();
        panel.mode = PageTab.SETTINGS;
        panel.pushPage(title, items, selected, tag);
    }

    public static void showPage(CommentPanel panel, String title, List items, int selected, String tag, int mask) {
        showMenu(panel, title, items, selected, tag, mask);
    }

    /** Opens a tab of the panel (episodes, related, members...) as its first page. */
    public final void showPage(PageTab tab, String title, List items, int selected) {
        pending.clear();
        mode = tab;
        pushPage(title, items, selected, null);
    }

    public final void pushPage(String title, List items, int selected, String tag) {
        if (showing) {
            pending.push(new Page(currentTitle, this.items, selectedIndex, currentTag, mode));
        }
        currentTitle = title == null ? "" : title;
        currentTag = tag;
        this.items = items;
        selectedIndex = Math.max(0, Math.min(selected, items.size() - 1));
        show();
        resetItems(items);
    }

    /** Replaces the rows of the current page, keeping its title and selection. */
    public final void setItems(List items) {
        this.items = items;
        selectedIndex = Math.max(0, Math.min(selectedIndex, items.size() - 1));
        resetItems(items);
    }

    /** Refreshes the rows in place; the selection stays on the row with the same id if it is still there. */
    public final void updateItems(List items) {
        String selectedId = selectedIndex >= 0 && selectedIndex < this.items.size()
                ? ((CommentItem) this.items.get(selectedIndex)).id : null;
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (selectedId != null && selectedId.equals(((CommentItem) items.get(i)).id)) {
                index = i;
                break;
            }
        }
        selectedIndex = index;
        this.items = items;
        resetItems(items);
    }

    public final void refreshItems(List items) {
        setItems(items);
    }

    /** Shows a setting's new value on the selected row of the page before (after a sub-page). */
    public final void setSelectedValueText(String value) {
        if (selectedIndex < 0 || selectedIndex >= itemViews.size()) {
            return;
        }
        View row = itemViews.get(selectedIndex);
        TextView valueView = row.findViewWithTag("value");
        if (valueView != null) {
            valueView.setText(value);
            valueView.setVisibility(value == null || value.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public final void updateSidePanelValue(String value) {
        setSelectedValueText(value);
    }

    /** Back: the page before, or closes the panel on its first page. */
    public final void navigateBack() {
        if (pending.isEmpty()) {
            reset();
            return;
        }
        Page page = pending.pop();
        currentTitle = page.title;
        currentTag = page.tag;
        mode = page.mode;
        items = page.items;
        selectedIndex = page.selectedIndex;
        resetItems(items);
    }

    /** Whether the panel is open (some page is showing). */
    public final boolean hasMode() {
        return showing;
    }

    public final boolean isShowing() {
        return showing;
    }

    /** Closes the panel; its pages stay until it is reset or opened with a new first page. */
    public final void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        if (panelView != null) {
            container.removeView(panelView);
        }
        if (onClosed != null) {
            onClosed.invoke();
        }
    }

    /** Closes the panel and drops its pages; a running comment or UP load is ignored when it ends. */
    public final void reset() {
        hide();
        headerFocus = -1;
        pending.clear();
        loadGeneration++;
        episodeStart++;
        loading = false;
        pendingItems.clear();
        mode = PageTab.SETTINGS;
    }

    /** After a posted reply (ResultRunnable2 mode 2): the composer's text and its target are dropped. */
    public final void release() {
        cachedText = "";
        replyRoot = 0L;
        replyParent = 0L;
    }

    private void show() {
        if (panelView == null) {
            build();
        }
        if (panelView.getParent() == null) {
            container.addView(panelView, new FrameLayout.LayoutParams(toPx(360), -1, Gravity.END));
        }
        boolean opened = !showing;
        showing = true;
        panelView.setBackgroundColor(withAlpha(backgroundColor, (int) (backgroundAlpha * 255)));
        updateHeader();
        if (opened && onOpened != null) {
            onOpened.invoke();
        }
    }

    private void build() {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setClickable(true);
        int pad = toPx(12);
        panel.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setTextSize(18.0F);
        title.setTextColor(textColor());
        title.setPadding(0, 0, 0, pad / 2);
        titleView = title;
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.addView(title, new LinearLayout.LayoutParams(0, -2, 1.0F));
        TextView follow = new TextView(context);
        follow.setTextSize(15.0F);
        follow.setPadding(toPx(8), toPx(4), toPx(8), toPx(4));
        follow.setOnClickListener(new ActionClickListener3(1, this));
        followView = follow;
        titleRow.addView(follow);
        panel.addView(titleRow);
        ScrollView scroll = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        scrollView = scroll;
        listContainer = list;
        panel.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        LinearLayout bottom = new LinearLayout(context);
        footer = bottom;
        panel.addView(bottom);
        panelView = panel;
    }

    private int textColor() {
        return AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF;
    }

    /** The title line: the page title, or "Comments (n)" with the sort in comments mode. */
    public final void updateHeader() {
        if (titleView == null) {
            return;
        }
        if (mode == PageTab.COMMENTS && pending.isEmpty()) {
            titleView.setText(context.getString(R.string.common_comments_with_count, commentCount));
        } else {
            titleView.setText(currentTitle);
        }
        // The uploader page: the title is his name (opens his space) and Follow stands beside it.
        boolean up = mode == PageTab.UP && pending.isEmpty();
        headerFocus = up ? headerFocus : -1;
        titleView.setOnClickListener(up ? new ActionClickListener3(0, this) : null);
        followView.setVisibility(up ? View.VISIBLE : View.GONE);
        followView.setText(following ? R.string.common_follow_following : R.string.cmd_attention_follow);
        followView.setTextColor(following ? textColor() : accentColor);
        applyHighlight(titleView, headerFocus == 0, false, 0);
        applyHighlight(followView, headerFocus == 1, false, 1);
        if (footer != null) {
            footer.removeAllViews();
            if (mode == PageTab.COMMENTS && pending.isEmpty()) {
                buildSortBar(footer);
            }
        }
    }

    /** The comment sort switch (by likes / by time) under the list. */
    public final void buildSortBar(LinearLayout bar) {
        bar.removeAllViews();
        String[] modes = {"hot", "time"};
        int[] labels = {R.string.comment_sort_hot, R.string.comment_sort_time};
        for (int i = 0; i < modes.length; i++) {
            String value = modes[i];
            TextView chip = new TextView(context);
            chip.setText(labels[i]);
            chip.setTextColor(value.equals(sortMode) ? accentColor : textColor());
            chip.setPadding(toPx(8), toPx(4), toPx(8), toPx(4));
            chip.setFocusable(true);
            chip.setOnClickListener(v -> {
                if (!value.equals(sortMode)) {
                    sortMode = value;
                    loadComments(true);
                    updateHeader();
                }
            });
            bar.addView(chip);
        }
    }

    // ---- rows -------------------------------------------------------------------------------

    /** Rebuilds every row from {@code items}. */
    public final void resetItems(List items) {
        this.items = items;
        if (listContainer == null) {
            return;
        }
        listContainer.removeAllViews();
        itemViews.clear();
        for (int i = 0; i < items.size(); i++) {
            View row = createItemView((CommentItem) items.get(i), i, i == selectedIndex);
            itemViews.add(row);
            listContainer.addView(row);
        }
        updateHeader();
        refreshSelection();
        scrollToSelected();
    }

    public final void submitItems(List items) {
        resetItems(items);
    }

    /** Adds the rows from {@code start} on (a further page of comments). */
    public final void notifyAppended(int start) {
        for (int i = start; i < items.size(); i++) {
            View row = createItemView((CommentItem) items.get(i), i, false);
            itemViews.add(row);
            listContainer.addView(row);
        }
    }

    public final void showItems(ArrayList items) {
        setItems(items);
    }

    /** One row: title (a comment's author), subtitle (its text), badge and the value on the right. */
    public final LinearLayout createItemView(CommentItem item, int index, boolean focused) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(toPx(10 + 12 * item.indent), toPx(8), toPx(10), toPx(8));
        row.setFocusable(true);
        TextView title = new TextView(context);
        title.setTextColor(item.textColor != 0 ? item.textColor : textColor());
        title.setTextSize(15.0F);
        String text = item.title;
        if (item.badge != null && !item.badge.isEmpty()) {
            text = text + "  [" + item.badge + "]";
        }
        title.setText(item.selected ? "\u2713 " + text : text);
        row.addView(title);
        JSONObject comment = item.data;
        String subtitle = item.subtitle;
        if (subtitle == null && comment != null) {
            JSONObject content = comment.optJSONObject("content");
            subtitle = content != null ? content.optString("message", "") : null;
        }
        if (subtitle != null && !subtitle.isEmpty()) {
            TextView sub = new TextView(context);
            sub.setTag("value");
            sub.setTextColor(AppPrefs.isLightTheme() ? 0x99000000 : 0xB3FFFFFF);
            sub.setTextSize(13.0F);
            sub.setText(subtitle);
            if (!expandedTitles && !(comment != null && expandedComments.contains(comment.optLong("rpid")))) {
                sub.setMaxLines(4);
                sub.setEllipsize(TextUtils.TruncateAt.END);
            }
            row.addView(sub);
            row.setOnLongClickListener(v -> {
                expandedTitles = !expandedTitles;
                resetItems(items);
                return true;
            });
        }
        row.setOnClickListener(v -> {
            selectedIndex = index;
            refreshSelection();
            runItem(item);
        });
        applyHighlight(row, focused, item.selected, index);
        return row;
    }

    /** The selected row gets the accent fill; a checked row keeps accent text. */
    public final void applyHighlight(View row, boolean focused, boolean checked, int index) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(toPx(6));
        int a = (int) (alphaFactor * 255);
        drawable.setColor(focused ? Color.argb(a, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor)) : 0);
        row.setBackground(drawable);
    }

    /** Redraws the rows with the row at {@code position} (a tab row just chosen) selected. */
    public final void refreshTabs(int position) {
        selectedIndex = position;
        refreshSelection();
        scrollToSelected();
    }

    public final void refreshSelection() {
        for (int i = 0; i < itemViews.size(); i++) {
            CommentItem item = (CommentItem) items.get(i);
            applyHighlight(itemViews.get(i), i == selectedIndex && headerFocus < 0, item.selected, i);
        }
    }

    public final void scrollToSelected() {
        if (scrollView == null || selectedIndex < 0 || selectedIndex >= itemViews.size()) {
            return;
        }
        View row = itemViews.get(selectedIndex);
        scrollView.post(() -> scrollView.smoothScrollTo(0, Math.max(0, row.getTop() - toPx(40))));
    }

    public final void scrollToNew() {
        scrollToSelected();
    }

    /** Puts the selection on {@link #focusPosition} (set before the rows were rebuilt). */
    public final void restoreFocus() {
        if (focusPosition >= 0 && focusPosition < items.size()) {
            selectedIndex = focusPosition;
            focusPosition = -1;
            refreshSelection();
            scrollToSelected();
        }
    }

    /** Runs a row: its click action, else its value callback with the row. */
    private void runItem(CommentItem item) {
        if ("load_more".equals(item.id)) {
            loadComments(false);
            return;
        }
        if (item.id != null && item.id.startsWith("comment_") && item.data != null && item.source == null) {
            showComment(item.data, true, false);
            return;
        }
        if (item.source != null) {
            item.source.invoke();
        } else if (item.action != null) {
            item.action.invoke(item);
        } else if (onItemClick != null) {
            onItemClick.invoke(item);
        }
    }

    /** Key events while the panel shows: every event is taken, key-downs go to {@link #handleKey}. */
    public final boolean dispatchKey(KeyEvent event) {
        if (!showing) {
            return false;
        }
        if (imageViewer != null && imageViewer.isShowing()) {
            imageViewer.handleKeyEvent(event);
            return true;
        }
        // An overlay on the window (the composer's emote picker) takes the keys through its own views.
        if (OverlayDismisser.pendingSessions.stream().anyMatch(o -> o.activity == activity && o.isShowing())) {
            return false;
        }
        int keyCode = event.getKeyCode();
        boolean center = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
        // The centre runs its row on the UP of a short press and opens the menu on a held one; of the
        // other keys, only up/down repeat.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            boolean run = center && centerDown;
            centerDown = false;
            return !run || handleKey(keyCode);
        }
        if (center) {
            if (event.isLongPress() && centerDown) {
                centerDown = false;
                onCenterLongPress();
            } else if (event.getRepeatCount() == 0) {
                centerDown = true;
            }
            return true;
        }
        if (event.getRepeatCount() > 0 && keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        }
        return handleKey(keyCode);
    }

    /** D-pad: up/down select, centre runs the row, back/left go back a page; other keys are kept. */
    public final boolean handleKey(int keyCode) {
        if (headerFocus >= 0 && keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE) {
            // On the uploader page's title line: left/right between the name and Follow, centre runs it, down goes back to the rows.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                (headerFocus == 0 ? titleView : followView).performClick();
            }
            headerFocus = keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? -1 : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? 0 : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : headerFocus;
            updateHeader();
            refreshSelection();
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (selectedIndex <= 0 && mode == PageTab.UP && pending.isEmpty()) {
                    headerFocus = 0;
                    updateHeader();
                    refreshSelection();
                    return true;
                }
                moveSelection(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (selectedIndex < items.size() - 1) {
                    moveSelection(1);
                } else if (mode == PageTab.COMMENTS && hasMore) {
                    loadComments(false);
                } else if (mode == PageTab.UP && autoPlay) {
                    loadNextPage();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                    runItem((CommentItem) items.get(selectedIndex));
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                navigateBack();
                return true;
            default:
                return true;
        }
    }

    private void moveSelection(int step) {
        int next = selectedIndex + step;
        if (next < 0 || next >= items.size()) {
            return;
        }
        selectedIndex = next;
        refreshSelection();
        scrollToSelected();
        if (onItemFocus != null) {
            onItemFocus.invoke(items.get(next));
        }
    }

    /** A held centre key: the selected row's long-press menu (a comment's actions). */
    public final boolean onCenterLongPress() {
        return handleLongPress();
    }

    // ---- comments ---------------------------------------------------------------------------

    /** Opens the comments of a video ({@code type} 1) or another object. */
    public final void show(long oid, int type, String title) {
        this.oid = oid;
        this.commentType = type;
        pending.clear();
        mode = PageTab.COMMENTS;
        currentTitle = title == null ? "" : title;
        items = new ArrayList();
        selectedIndex = 0;
        show();
        loadComments(true);
    }

    /** Loads the first page ({@code reset}) or the page after the cursor, on the panel's worker. */
    public final void loadComments(boolean reset) {
        if (loading && !reset) {
            return;
        }
        if (!reset && !hasMore) {
            return;
        }
        loading = true;
        int generation = ++loadGeneration;
        String offset = reset ? "" : cursor;
        long target = oid;
        int type = commentType;
        String sort = sortMode;
        executor.execute(() -> {
            JSONObject json = BilibiliApi.getComments(target, type, offset, sort);
            MAIN.post(() -> {
                if (generation != loadGeneration || mode != PageTab.COMMENTS) {
                    return;
                }
                if (reset) {
                    resetComments();
                }
                showComments(json, reset, true);
            });
        });
    }

    /** Empties the comment list before a first page. */
    public final void resetComments() {
        items = new ArrayList();
        cursor = "";
        hasMore = false;
        selectedIndex = 0;
    }

    /**
     * Adds a page of comments (pinned ones first on the first page), with a "more" row while the
     * cursor goes on. An empty first page shows a single "no comments" row.
     */
    public final void showComments(JSONObject json, boolean reset, boolean fromLoad) {
        loading = false;
        ArrayList list = new ArrayList(reset ? new ArrayList() : items);
        // The "more" row is re-added at the end.
        if (!list.isEmpty() && "load_more".equals(((CommentItem) list.get(list.size() - 1)).id)) {
            list.remove(list.size() - 1);
        }
        if (json == null) {
            if (list.isEmpty()) {
                list.add(new CommentItem("error", context.getString(R.string.common_action_failed), null, 0, false, null,
                        null, 0, 0, null, null, 8188));
            }
            items = list;
            resetItems(list);
            return;
        }
        JSONObject page = json.optJSONObject("cursor");
        JSONObject pagination = page != null ? page.optJSONObject("pagination_reply") : null;
        cursor = pagination != null ? pagination.optString("next_offset", "") : "";
        hasMore = cursor.length() > 0 && !(page != null && page.optBoolean("is_end", false));
        if (page != null && (reset || page.has("all_count"))) {
            commentCount = page.optInt("all_count", 0);
            totalCount = commentCount;
        }
        JSONObject upper = json.optJSONObject("upper");
        if (upper != null) {
            ownerMid = upper.optLong("mid", ownerMid);
        }
        if (reset) {
            addReplies(list, json.optJSONArray("top_replies"), 0, true);
        }
        addReplies(list, json.optJSONArray("replies"), 0, false);
        if (list.isEmpty()) {
            list.add(new CommentItem("empty", context.getString(R.string.comment_empty), null, 0, false, null, null, 0, 0,
                    null, null, 8188));
        } else if (hasMore) {
            list.add(new CommentItem("load_more", context.getString(R.string.comment_load_more), null, 0, false, null, null,
                    0, 0, null, null, 8188));
        }
        if (reset) {
            // The compose row (ActionDispatcher2 kind 20 opens the composer); a posted comment goes under it.
            list.add(0, new CommentItem("compose", context.getString(R.string.comment_compose_title), null, 0, false, null,
                    null, 0, 0, null, (ItemSource) () -> new ActionDispatcher2(this, titleView, 20).invoke(titleView), 8124));
        }
        items = list;
        resetItems(list);
    }

    private void addReplies(ArrayList list, JSONArray replies, int indent, boolean pinned) {
        if (replies == null) {
            return;
        }
        for (int i = 0; i < replies.length(); i++) {
            JSONObject reply = replies.optJSONObject(i);
            if (reply == null) {
                continue;
            }
            String id = "comment_" + reply.optLong("rpid");
            boolean duplicate = false;
            for (Object existing : list) {
                if (id.equals(((CommentItem) existing).id)) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) {
                continue;
            }
            JSONObject member = reply.optJSONObject("member");
            String name = member != null ? member.optString("uname", "") : "";
            int count = reply.optInt("rcount", 0);
            String badge = pinned ? context.getString(R.string.comment_pinned)
                    : count > 0 ? context.getResources().getQuantityString(R.plurals.comment_reply_count, count, count) : null;
            list.add(new CommentItem(id, name, null, 0, false, reply, badge, 0, indent, null, null, 8124));
        }
    }

    /**
     * Opens a comment's replies as a page of their own: the comment first, then its replies.
     * {@code push} keeps the list to come back to; a reply page is loaded on the worker.
     */
    public final void showComment(JSONObject comment, boolean push, boolean refresh) {
        if (comment == null) {
            return;
        }
        long root = comment.optLong("root", 0L) > 0L ? comment.optLong("root") : comment.optLong("rpid");
        long target = oid;
        int generation = ++loadGeneration;
        loading = false;
        executor.execute(() -> {
            JSONObject json = BilibiliApi.getReplies(commentType, 1, root, target);
            MAIN.post(() -> {
                if (generation != loadGeneration || !showing) {
                    return;
                }
                ArrayList list = new ArrayList();
                JSONObject rootComment = json != null ? json.optJSONObject("root") : null;
                list.add(new CommentItem("reply_parent", nameOf(rootComment != null ? rootComment : comment), null, 0,
                        false, rootComment != null ? rootComment : comment, null, 0, 0, null, null, 8124));
                addReplies(list, json != null ? json.optJSONArray("replies") : null, 1, false);
                String title = context.getString(R.string.comment_replies_title);
                if (push) {
                    pushPage(title, list, 0, "replies");
                } else {
                    setItems(list);
                }
            });
        });
    }

    private static String nameOf(JSONObject comment) {
        JSONObject member = comment.optJSONObject("member");
        return member != null ? member.optString("uname", "") : "";
    }

    /** Like (or undo) a comment: the worker sends it; the answer sets the comment's state, and a like shows a toast. */
    public final void likeComment(JSONObject comment, boolean like) {
        if (!AuthManager.INSTANCE.isLoggedIn()) {
            android.widget.Toast.makeText(context, R.string.video_detail_login_required, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        long rpid = comment.optLong("rpid");
        long target = oid;
        executor.execute(() -> {
            boolean ok = BilibiliApi.likeComment(target, rpid, like, commentType);
            MAIN.post(() -> {
                if (ok) {
                    try {
                        comment.put("action", like ? 1 : 0);
                    } catch (org.json.JSONException e) {
                        // "action" is a plain string key; put cannot fail here.
                    }
                }
                if (!ok || like) {
                    android.widget.Toast.makeText(context, ok ? R.string.comment_liked
                            : R.string.common_action_failed, android.widget.Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /** Dislike (or undo) a comment ("action" 2 is disliked); the worker sends it, a toast tells the answer. */
    public final void dislikeComment(JSONObject comment, boolean hate) {
        if (!AuthManager.INSTANCE.isLoggedIn()) {
            android.widget.Toast.makeText(context, R.string.video_detail_login_required, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        // DelayedPostTask sends it (with the state before, !hate) and SeekResultRunnable 1 applies the answer.
        executor.execute(new DelayedPostTask(this, comment.optLong("rpid"), !hate, comment.optLong("root") > 0L, comment));
    }

    /** Closes the reply composer (the page with the input) after a post. */
    public final void closeComposer() {
        if (!pending.isEmpty() && "compose".equals(currentTag)) {
            navigateBack();
        }
    }

    /** The UP page: the uploader's videos (a page of the space search); the title is their author's name. */
    public final void showUpInfo(JSONObject page) {
        if (page == null) {
            return;
        }
        ArrayList rows = parseVideoList(page);
        if (!rows.isEmpty()) {
            currentTitle = ((CommentItem) rows.get(0)).data.optString("author", currentTitle);
        }
        setItems(rows);
    }

    public final void applyReplyPage(JSONObject page, JSONObject result) {
        showComments(result, page == null, true);
    }
    /** Shows the whole text of a long comment, or folds it again. */
    public final void toggleSelection(int position, long rpid) {
        selectedIndex = position;
        if (!expandedComments.remove(rpid)) {
            expandedComments.add(rpid);
        }
        if (position >= 0 && position < itemViews.size() && listContainer != null) {
            View row = createItemView((CommentItem) items.get(position), position, true);
            listContainer.removeViewAt(position);
            listContainer.addView(row, position);
            itemViews.set(position, row);
        }
        refreshSelection();
    }

    /**
     * Long press on a comment: like, dislike, reply, delete for the signed-in user's own comments, its
     * pictures (where it has some), its author's space and its first link (where its text has one).
     * Other rows do not take the long press.
     */
    public final boolean handleLongPress() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return false;
        }
        CommentItem item = (CommentItem) items.get(selectedIndex);
        JSONObject comment = item.data;
        if (comment == null || comment.optLong("rpid") == 0L) {
            return false;
        }
        long rpid = comment.optLong("rpid");
        boolean own = comment.optLong("mid") == AccountStore.getActiveAccountId() && AccountStore.getActiveAccountId() > 0L;
        JSONObject content = comment.optJSONObject("content");
        JSONArray pictures = content != null ? content.optJSONArray("pictures") : null;
        List<String> links = LinkParser.extractLinks(content != null ? content.optString("message", "") : "");
        ArrayList<CommentAction> actions = new ArrayList<>(java.util.Arrays.asList(CommentAction.LIKE, CommentAction.DISLIKE,
                CommentAction.REPLY));
        if (own) {
            actions.add(CommentAction.DELETE);
        }
        if (pictures != null && pictures.length() > 0) {
            actions.add(CommentAction.VIEW_IMAGE);
        }
        actions.add(CommentAction.VIEW_USER);
        if (!links.isEmpty()) {
            actions.add(CommentAction.OPEN_LINK);
        }
        // By the enum's order (its ordinal).
        int[] names = {R.string.comment_action_view_image, R.string.comment_action_view_user, R.string.comment_action_like,
                R.string.comment_action_dislike, R.string.comment_action_reply, R.string.comment_action_delete,
                R.string.comment_action_open_link};
        String[] labels = new String[actions.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = context.getString(names[actions.get(i).ordinal()]);
        }
        new android.app.AlertDialog.Builder(context).setItems(labels, (dialog, which) -> {
            switch (actions.get(which)) {
                case LIKE:
                    likeComment(comment, !(comment.optInt("action", 0) == 1));
                    break;
                case DISLIKE:
                    dislikeComment(comment, !(comment.optInt("action", 0) == 2));
                    break;
                case REPLY:
                    long root = comment.optLong("root", 0L);
                    replyRoot = root > 0L ? root : rpid;
                    replyParent = rpid;
                    replyTarget = comment;
                    showInputPopup(null);
                    break;
                case DELETE:
                    deleteComment(comment, item.indent > 0);
                    break;
                case VIEW_IMAGE:
                    ArrayList<ImageInfo> images = new ArrayList<>();
                    for (int i = 0; i < pictures.length(); i++) {
                        JSONObject picture = pictures.optJSONObject(i);
                        images.add(new ImageInfo(picture.optInt("img_width"), picture.optInt("img_height"), picture.optString("img_src")));
                    }
                    imageViewer = new ImageViewer(activity, container, images, 0);
                    imageViewer.show();
                    break;
                case VIEW_USER:
                    activity.startActivity(LinkParser.buildIntent(activity, new UserId(comment.optLong("mid"))));
                    break;
                default:
                    showLinkMenu(links.get(0));
            }
        }).show();
        return true;
    }

    /** A link's menu (MenuAction): in the app where it can be opened, in a browser, copied, or as a QR code. */
    public final void showLinkMenu(String url) {
        boolean inApp = !(LinkParser.parseLink(url) instanceof NoOpHolder);
        ArrayList<String> labels = new ArrayList<>();
        if (inApp) {
            labels.add(context.getString(R.string.link_open_in_app));
        }
        labels.add(context.getString(R.string.link_open_in_browser));
        labels.add(context.getString(R.string.link_copy));
        labels.add(context.getString(R.string.link_show_qr));
        new android.app.AlertDialog.Builder(context).setTitle(url).setItems(labels.toArray(new String[0]), (dialog, which) -> {
            if (inApp && which == 0) {
                LinkParser.openLink(activity, url);
            } else {
                new MenuAction(this, url, inApp ? which - 1 : which).invoke();
            }
        }).show();
    }

    /** Deletes an own comment; CommentDeleteTask drops it (and its replies' count) from the list. */
    public final void deleteComment(JSONObject comment, boolean isReply) {
        long rpid = comment.optLong("rpid");
        int replies = comment.optInt("rcount", 0);
        long target = oid;
        executor.execute(() -> {
            boolean ok = BilibiliApi.deleteComment(commentType, target, rpid);
            MAIN.post(new CommentDeleteTask(this, ok, isReply, replies, rpid));
        });
    }

    /**
     * The composer: an input for a new comment (or a reply to {@link #replyParent}); sending posts
     * it and CommentPostRunnable kind 1 puts it on the list.
     */
    public final void showInputPopup(TextView anchor) {
        if (!AuthManager.INSTANCE.isLoggedIn()) {
            android.widget.Toast.makeText(context, R.string.video_detail_login_required, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        android.widget.EditText input = new android.widget.EditText(context);
        input.setText(cachedText);
        input.addTextChangedListener(new MultiTextWatcher(1, this));
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(input);
        TextView emotes = new TextView(context);
        emotes.setText(R.string.comment_emote_picker_title);
        emotes.setPadding(toPx(8), toPx(8), toPx(8), toPx(8));
        emotes.setFocusable(true);
        box.addView(emotes);
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).setTitle(replyParent > 0L ? R.string.comment_action_reply
                : R.string.comment_compose_title).setView(box).setPositiveButton(R.string.comment_send, (d, w) -> sendComment())
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    replyRoot = 0L;
                    replyParent = 0L;
                }).show();
        // The emote picker: the composer steps aside, and the chosen emote's token comes back in it at its caret.
        emotes.setOnClickListener(v -> {
            dialog.dismiss();
            new EmotePicker(activity, anchor, token -> {
                new ActionDispatcher2(this, input, 21).invoke(token);
                showInputPopup(anchor);
                return MediaHelper.UNIT;
            }).show();
        });
    }

    /** Puts text into the composer (from the phone page); {@code send} posts it at once. */
    public final void insertTextToInput(String text, boolean send) {
        cachedText = text == null ? "" : text;
        if (send) {
            sendComment();
        }
    }

    /** Posts the composer's text; a blank text is not sent. */
    public final void sendComment() {
        String text = cachedText.trim();
        if (text.isEmpty()) {
            return;
        }
        long target = oid;
        long root = replyRoot;
        long parent = replyParent;
        if (root > 0L) {
            // A reply: CommentTask sends it, ResultRunnable2 puts it on the open replies page or counts it on its comment.
            executor.execute(new CommentTask(this, root, parent, text, "replies".equals(currentTag), replyTarget));
            return;
        }
        executor.execute(() -> {
            JSONObject result = BilibiliApi.replyComment(commentType, target, root, parent, text);
            // The answer holds the posted comment under "reply".
            MAIN.post(() -> handleCommentResult(result != null ? result.optJSONObject("reply") : null));
        });
    }

    /** A posted comment: on success the composer empties and the comment goes on the list. */
    public final void handleCommentResult(JSONObject comment) {
        if (comment != null) {
            cachedText = "";
            replyRoot = 0L;
            replyParent = 0L;
        }
        new CommentPostRunnable(this, comment, 1).run();
    }
    // ---- UP tab -----------------------------------------------------------------------------

    /** Opens the uploader's videos, located at the video playing ({@code aid}/{@code bvid}). */
    public final void showUp(long mid, long aid, String bvid, String title) {
        ownerMid = mid;
        currentUpId = aid;
        keyword = bvid == null ? "" : bvid;
        prependedCount = 0;
        pending.clear();
        mode = PageTab.UP;
        currentTitle = title == null ? "" : title;
        items = new ArrayList();
        selectedIndex = 0;
        show();
        loadFirstPage();
    }

    /** Loads the first page of the uploader's videos in {@link #sortOrder}. */
    public final void loadFirstPage() {
        upPageSize = 30;
        loadUpVideos();
    }

    /** Loads one page more (the list grows; a changed sort starts over from its first page). */
    public final void loadNextPage() {
        if (!items.isEmpty() && !failed) {
            upPageSize += 30;
        }
        loadUpVideos();
    }

    private void loadUpVideos() {
        if (ownerMid <= 0L) {
            return;
        }
        int generation = ++episodeStart;
        long mid = ownerMid;
        int size = upPageSize;
        int from = selectedIndex;
        String order = sortOrder;
        String loadingText = context.getString(R.string.common_loading);
        ArrayList loadingRow = new ArrayList();
        loadingRow.add(new CommentItem("loading", loadingText, null, 0, false, null, null, 0, 0, null, null, 8188));
        if (items.isEmpty()) {
            resetItems(loadingRow);
        }
        executor.execute(() -> {
            JSONObject page = BilibiliApi.getSpaceVideos(size, mid, order);
            MAIN.post(() -> {
                if (generation != episodeStart || mode != PageTab.UP) {
                    return;
                }
                ArrayList list = parseVideoList(page);
                failed = page == null;
                if (failed) {
                    list.add(new CommentItem("error", context.getString(R.string.common_action_failed), null, 0, false,
                            null, null, 0, 0, null, null, 8188));
                }
                JSONObject pageInfo = page != null ? page.optJSONObject("page") : null;
                autoPlay = pageInfo != null && pageInfo.optInt("count", 0) > list.size();
                canLoadPrev = false;
                items = list;
                selectedIndex = 0;
                updateAids();
                if (size > 30) {
                    selectedIndex = Math.max(0, Math.min(from + 1, items.size() - 1));
                }
                resetItems(items);
            });
        });
    }

    /**
     * The video rows of an uploader's list: "list.vlist" of the space search, or "media_list" of
     * the videos around one. A row plays its video.
     */
    public final ArrayList parseVideoList(JSONObject page) {
        ArrayList rows = new ArrayList();
        if (page == null) {
            return rows;
        }
        JSONObject list = page.optJSONObject("list");
        JSONArray videos = list != null ? list.optJSONArray("vlist") : page.optJSONArray("media_list");
        if (videos == null) {
            return rows;
        }
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.optJSONObject(i);
            if (video == null) {
                continue;
            }
            long aid = video.optLong("aid", video.optLong("id", 0L));
            String bvid = video.optString("bvid", video.optString("bv_id", ""));
            String length = video.optString("length", "");
            if (length.isEmpty() && video.optInt("duration", 0) > 0) {
                length = VideoItem.formatDuration(video.optInt("duration"));
            }
            try {
                video.put("aid", aid).put("bvid", bvid);
            } catch (org.json.JSONException e) {
                // Both keys are plain strings; put cannot fail here.
            }
            ItemSource play = () -> {
                playVideo(aid, bvid);
                return MediaHelper.UNIT;
            };
            rows.add(new CommentItem("up_" + (aid > 0L ? aid : bvid), video.optString("title", ""), length, 0, false, video,
                    null, 0, 0, null, play, 8124));
        }
        return rows;
    }

    /** Marks the row of the video playing and puts the selection on it. */
    public final void updateAids() {
        ArrayList marked = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            CommentItem item = (CommentItem) items.get(i);
            JSONObject data = item.data;
            boolean current = data != null && ((currentUpId > 0L && data.optLong("aid", 0L) == currentUpId)
                    || (!keyword.isEmpty() && keyword.equals(data.optString("bvid", ""))));
            if (current) {
                selectedIndex = i;
            }
            marked.add(current == item.selected ? item : new CommentItem(item.id, item.title, item.subtitle, item.iconRes,
                    current, item.data, item.badge, item.textColor, item.indent, item.action, item.source, 8124));
        }
        items = marked;
    }

    /** Plays another video of the list: the player opens it in place of the current one. */
    private void playVideo(long aid, String bvid) {
        android.content.Intent intent = new android.content.Intent(activity, com.elvetix.bt.NativePlayerActivity.class);
        intent.putExtra("bvid", bvid);
        intent.putExtra("aid", aid);
        activity.startActivity(intent);
        if (activity instanceof com.elvetix.bt.NativePlayerActivity) {
            activity.finish();
        }
    }
}
