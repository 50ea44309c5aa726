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

    public LinearLayout panelView;
    public TextView titleView;
    public ScrollView scrollView;
    public LinearLayout listContainer;
    public LinearLayout footer;
    public final ArrayList<View> itemViews = new ArrayList<>();

    public PageTab mode = PageTab.SETTINGS;
    public String currentTitle = "";
    public String currentTag;
    public List items = new ArrayList();
    public int selectedIndex;
    public int focusPosition = -1;
    public boolean showing;
    public final ArrayDeque<Page> pages = new ArrayDeque<>();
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
    public boolean pending;
    public int commentCount;
    public int totalCount;
    /** Bumped by every new load; a result carrying an older value is dropped. */
    public int loadGeneration;
    public final ArrayList pendingItems = new ArrayList();
    public long ownerMid;
    public boolean following;
    public long currentUserId;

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

    public final int toPx(int dp) {
        return (int) (dp * density);
    }

    // ---- pages ------------------------------------------------------------------------------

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
        panel.pages.clear();
        panel.mode = PageTab.SETTINGS;
        panel.pushPage(title, items, selected, tag);
    }

    public static void showPage(CommentPanel panel, String title, List items, int selected, String tag, int mask) {
        showMenu(panel, title, items, selected, tag, mask);
    }

    /** Opens a tab of the panel (episodes, related, members...) as its first page. */
    public final void showPage(PageTab tab, String title, List items, int selected) {
        pages.clear();
        mode = tab;
        pushPage(title, items, selected, null);
    }

    public final void pushPage(String title, List items, int selected, String tag) {
        if (showing) {
            pages.push(new Page(currentTitle, this.items, selectedIndex, currentTag, mode));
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
        if (pages.isEmpty()) {
            reset();
            return;
        }
        Page page = pages.pop();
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

    /** Closes the panel and drops its pages; a running comment load is ignored when it ends. */
    public final void reset() {
        showing = false;
        pages.clear();
        loadGeneration++;
        loading = false;
        pendingItems.clear();
        if (panelView != null) {
            container.removeView(panelView);
        }
        mode = PageTab.SETTINGS;
    }

    public final void release() {
        reset();
        executor.shutdownNow();
    }

    private void show() {
        if (panelView == null) {
            build();
        }
        if (panelView.getParent() == null) {
            container.addView(panelView, new FrameLayout.LayoutParams(toPx(360), -1, Gravity.END));
        }
        showing = true;
        updateHeader();
    }

    private void build() {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(AppPrefs.isDarkMode() ? 0xF0202024 : 0xF0F6F7F8);
        panel.setClickable(true);
        int pad = toPx(12);
        panel.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setTextSize(18.0F);
        title.setTextColor(textColor());
        title.setPadding(0, 0, 0, pad / 2);
        titleView = title;
        panel.addView(title);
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
        return AppPrefs.isDarkMode() ? 0xF5FFFFFF : 0xDE000000;
    }

    /** The title line: the page title, or "Comments (n)" with the sort in comments mode. */
    public final void updateHeader() {
        if (titleView == null) {
            return;
        }
        if (mode == PageTab.COMMENTS && pages.isEmpty()) {
            titleView.setText(context.getString(R.string.common_comments_with_count, commentCount));
        } else {
            titleView.setText(currentTitle);
        }
        if (footer != null) {
            footer.removeAllViews();
            if (mode == PageTab.COMMENTS && pages.isEmpty()) {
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
            sub.setTextColor(AppPrefs.isDarkMode() ? 0xB3FFFFFF : 0x99000000);
            sub.setTextSize(13.0F);
            sub.setText(subtitle);
            if (!expandedTitles) {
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

    public final void refreshSelection() {
        for (int i = 0; i < itemViews.size(); i++) {
            CommentItem item = (CommentItem) items.get(i);
            applyHighlight(itemViews.get(i), i == selectedIndex, item.selected, i);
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
        }
    }

    /** D-pad: up/down select, centre runs the row, back/left go back a page. */
    public final boolean dispatchKey(KeyEvent event) {
        if (!showing) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (selectedIndex > 0) {
                    selectedIndex--;
                    refreshSelection();
                    scrollToSelected();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (selectedIndex < items.size() - 1) {
                    selectedIndex++;
                    refreshSelection();
                    scrollToSelected();
                } else if (mode == PageTab.COMMENTS && hasMore) {
                    loadComments(false);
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

    // ---- comments ---------------------------------------------------------------------------

    /** Opens the comments of a video ({@code type} 1) or another object. */
    public final void show(long oid, int type, String title) {
        this.oid = oid;
        this.commentType = type;
        pages.clear();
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
        if (reset && page != null) {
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
                    : count > 0 ? context.getString(R.string.comment_reply_count, count) : null;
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

    /** Like (or undo) a comment: the worker sends it and the row is redrawn when it returns. */
    public final void likeComment(JSONObject comment, boolean like) {
        if (!AuthManager.INSTANCE.isLoggedIn()) {
            android.widget.Toast.makeText(context, R.string.video_detail_login_required, 0).show();
            return;
        }
        long rpid = comment.optLong("rpid");
        long target = oid;
        executor.execute(() -> {
            boolean ok = BilibiliApi.likeComment(target, rpid, like, commentType);
            MAIN.post(() -> android.widget.Toast.makeText(context, ok ? R.string.comment_liked
                    : R.string.common_action_failed, 0).show());
        });
    }

    /** Closes the reply composer (the page with the input) after a post. */
    public final void closeComposer() {
        if (!pages.isEmpty() && "compose".equals(currentTag)) {
            navigateBack();
        }
    }

    /** The uploader card of the UP tab (name, fans, follow state). */
    public final void showUpInfo(JSONObject card) {
        if (card == null) {
            return;
        }
        JSONObject info = card.optJSONObject("card");
        if (info == null) {
            info = card;
        }
        ownerMid = info.optLong("mid", ownerMid);
        following = card.optBoolean("following", following);
        currentTitle = info.optString("name", currentTitle);
        updateHeader();
    }

    public final void applyReplyPage(JSONObject page, JSONObject result) {
        showComments(result, page == null, true);
    }
}
