package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Full-screen comment section laid over a screen's root frame (dynamic detail: type 12, video
 * detail: type 8 as given by its creator). It loads the comments of one target page by page,
 * keeps the reply pages it has fetched per root comment, and runs like, dislike, delete and reply
 * on a worker; their results come back through the handler or the section's view.
 */
public final class ChapterAdapter {
    public final Activity activity;
    public final Context context;
    /** The screen's root frame the section is added to. */
    public final FrameLayout root;
    /** Opens a link found in a comment; null where the screen has no link handling. */
    public final ValueTransform linkHandler;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final float density;

    /** Comment area type of the target (the API's "type"). */
    public int commentType;
    /** The commented target. */
    public long oid;
    public boolean active;

    public FrameLayout rootView;
    public ScrollView scrollView;
    public LinearLayout container;
    public TextView countView;
    public EditText inputView;
    /** The page's view focused when DOWN moved the focus to the comment field. */
    private View focusBeforeInput;

    /** Top-level comments as the API returns them, pinned ones first. */
    public final ArrayList comments = new ArrayList();
    /** One row per comment. */
    public final ArrayList items = new ArrayList();
    /** The row views, in the order of items. */
    public final ArrayList rows = new ArrayList();
    public int selectedIndex;

    public String nextOffset = "";
    /** The phone-side reply page server (TaskRunner kinds 8/9) runs while this is set; replyText is the text it offers. */
    public volatile boolean serverRunning;
    public volatile String replyText = "";
    /** The reply page's address carries this as ?t=; the server serves no request without it. */
    public final String replyToken = java.util.UUID.randomUUID().toString();
    public boolean hasMore;
    public boolean loading;
    public int commentCount;
    /** Sort order: 0 by likes ("hot"), 1 by time. */
    public int mode;
    /** The sort order the shown comments were loaded with. */
    private int loadedMode;

    /** Fetched replies per root rpid. */
    public final LinkedHashMap replyLists = new LinkedHashMap();
    /** Reply count per root rpid. */
    public final LinkedHashMap<Long, Integer> counts = new LinkedHashMap<>();
    /** First page loaded per root rpid. */
    public final LinkedHashMap<Long, Integer> firstPages = new LinkedHashMap<>();
    /** 1-based position of the shown page in pagesFor per root rpid. */
    public final LinkedHashMap<Long, Integer> pageIndexes = new LinkedHashMap<>();
    /** Chosen reply page per root rpid, as its page switcher set it. */
    public final LinkedHashMap<Long, Integer> positions = new LinkedHashMap<>();
    /** Row indexes whose reply thread is folded. */
    public final LinkedHashSet collapsed = new LinkedHashSet();
    /** Positions (in comments) of the comments whose replies are shown. */
    public final LinkedHashSet expandedPositions = new LinkedHashSet();
    /** Row to select at the next notifyDataChanged, or -1. */
    public int scrollTarget = -1;
    /** A scroll to the selected row waits (ScrollToFocusTask 1 applies it once). */
    public boolean pendingScroll, scrollScheduled;

    public ChapterAdapter(Activity activity, FrameLayout root, ValueTransform linkHandler, int commentType) {
        this.activity = activity;
        this.context = activity;
        this.root = root;
        this.linkHandler = linkHandler;
        this.commentType = commentType;
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Scales a comment picture to the given height, keeping its aspect ratio. A picture without a
     * size is shown square. Returns (width, height).
     */
    public static SaveResult scaledSize(int size, ImageInfo image) {
        if (image.width <= 0 || image.height <= 0) {
            return new SaveResult(Integer.valueOf(size), Integer.valueOf(size));
        }
        int width = (int) ((float) size * image.width / image.height);
        return new SaveResult(Integer.valueOf(width < 1 ? 1 : width), Integer.valueOf(size));
    }

    private int dp(int value) {
        return (int) (value * density + 0.5f);
    }

    /** Opens the section for one target and loads its first page. */
    public final void show(int type, int count, long oid) {
        this.commentType = type;
        this.commentCount = count;
        this.oid = oid;
        if (rootView == null) {
            build();
        }
        rootView.setVisibility(View.VISIBLE);
        rootView.bringToFront();
        active = true;
        countView.setText(context.getString(R.string.common_comments_with_count, Integer.valueOf(count)));
        nextOffset = "";
        hasMore = false;
        loading = false;
        load(false);
    }

    private void build() {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(AppPrefs.isLightTheme() ? 0xF0F6F7F8 : 0xF0202024);
        frame.setClickable(true);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp(48), dp(24), dp(48), dp(24));
        TextView title = new TextView(context);
        title.setTextSize(20f);
        title.setTextColor(textColor());
        column.addView(title);
        ScrollView scroll = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list, new FrameLayout.LayoutParams(-1, -2));
        column.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));
        EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setHint(R.string.comment_compose_title);
        // The field's words take the panel's colours (the window's theme may differ).
        input.setTextColor(textColor());
        input.setHintTextColor(textColor() & 0x99FFFFFF);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateInputState();
            }
        });
        input.setOnEditorActionListener((v, actionId, event) -> {
            sendReply(0, 0, null);
            return true;
        });
        column.addView(input, new LinearLayout.LayoutParams(-1, -2));
        frame.addView(column, new FrameLayout.LayoutParams(-1, -1));
        root.addView(frame, new FrameLayout.LayoutParams(-1, -1));
        rootView = frame;
        scrollView = scroll;
        container = list;
        countView = title;
        inputView = input;
        updateInputState();
    }

    private int textColor() {
        return AppPrefs.isLightTheme() ? 0xFF18191C : Color.WHITE;
    }

    /** Fetches the first page (append false) or the next one; UiTask kind 0 applies it. */
    public final void load(boolean append) {
        if (loading || (append && !hasMore)) {
            return;
        }
        loading = true;
        if (!append) {
            nextOffset = "";
        }
        loadedMode = mode;
        String sort = mode == 1 ? "time" : "hot";
        executor.execute(() -> new LoaderTask(0, this, sort, append).invoke());
    }

    /** Builds the rows of the comments from position start on (0 rebuilds the whole list). */
    public final void notifyInserted(int start) {
        if (container == null) {
            return;
        }
        if (start <= 0) {
            container.removeAllViews();
            items.clear();
            rows.clear();
            start = 0;
        }
        for (int i = start; i < comments.size(); i++) {
            JSONObject comment = (JSONObject) comments.get(i);
            View row = buildRow(comment, i, false);
            container.addView(row);
            items.add(new ChapterEntry(i));
            rows.add(row);
            List replies = expandedPositions.contains(Integer.valueOf(i)) ? (List) replyLists.get(Long.valueOf(comment.optLong("rpid"))) : null;
            for (Object item : replies != null ? replies : new ArrayList()) {
                JSONObject reply = (JSONObject) item;
                JSONObject member = reply.optJSONObject("member");
                JSONObject content = reply.optJSONObject("content");
                TextView line = new TextView(context);
                line.setText((member != null ? member.optString("uname") : "") + ": " + (content != null ? content.optString("message") : ""));
                line.setTextColor(0xFF9499A0);
                line.setPadding(dp(36), dp(2), dp(12), dp(2));
                container.addView(line);
            }
        }
        if (comments.isEmpty()) {
            TextView empty = new TextView(context);
            empty.setText(R.string.comment_empty);
            empty.setTextColor(textColor());
            container.addView(empty);
        }
        if (selectedIndex >= rows.size()) {
            selectedIndex = Math.max(0, rows.size() - 1);
        }
        highlight(selectedIndex);
    }

    /** Rebuilds every row from the comments after a change (a deletion); flags are unused. */
    public final void refresh(int flags) {
        notifyInserted(0);
    }

    /**
     * Reloads the first page when the sort order changed since the last load; otherwise rebuilds
     * every row from the comments, keeping the selection.
     */
    public final void refreshItems() {
        if (mode != loadedMode) {
            selectedIndex = 0;
            load(false);
        } else {
            notifyInserted(0);
        }
    }

    /** Shows the current sort order on a label. */
    public final void bindLabel(TextView label) {
        label.setText(mode == 1 ? R.string.comment_sort_time : R.string.comment_sort_hot);
    }

    /** Builds the view of one comment: name, message and its reply count. */
    public final View buildRow(JSONObject comment, int index, boolean focused) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(12), dp(8), dp(12), dp(8));
        row.setFocusable(true);
        JSONObject member = comment.optJSONObject("member");
        TextView name = new TextView(context);
        String uname = member != null ? member.optString("uname") : "";
        name.setText(comment.optBoolean("_pinned") ? context.getString(R.string.comment_pinned) + " " + uname : uname);
        name.setTextColor(0xFF9499A0);
        row.addView(name);
        JSONObject content = comment.optJSONObject("content");
        TextView message = new TextView(context);
        message.setText(content != null ? content.optString("message") : "");
        message.setTextColor(textColor());
        message.setTextSize(16f);
        row.addView(message);
        int replies = comment.optInt("rcount", 0);
        if (replies > 0) {
            TextView count = new TextView(context);
            count.setText(context.getResources().getQuantityString(R.plurals.comment_reply_count, replies, Integer.valueOf(replies)));
            count.setTextColor(0xFF9499A0);
            row.addView(count);
        }
        row.setOnClickListener(v -> {
            selectedIndex = index;
            highlight(index);
            openLink(comment);
            if (replies > 0) {
                toggleReplies(index, comment.optLong("rpid"));
            }
        });
        if (focused) {
            row.requestFocus();
        }
        return row;
    }

    /**
     * Shows or folds the replies under a comment: the first reply page is loaded once on the
     * worker (PlaybackTask 0, applied by BackgroundTask 0), later toggles reuse it.
     */
    public final void toggleReplies(int index, long rootId) {
        if (!expandedPositions.remove(Integer.valueOf(index))) {
            expandedPositions.add(Integer.valueOf(index));
            if (!replyLists.containsKey(Long.valueOf(rootId))) {
                executor.execute(new TaskWrapper(new PlaybackTask(this, rootId, 1)));
                return;
            }
        }
        notifyInserted(0);
    }

    /** Hands the first link of a comment's message to the screen's link handler. */
    private void openLink(JSONObject comment) {
        JSONObject content = comment.optJSONObject("content");
        JSONObject urls = content != null ? content.optJSONObject("jump_url") : null;
        if (linkHandler != null && urls != null && urls.keys().hasNext()) {
            linkHandler.invoke(urls.keys().next());
        }
    }

    /** Highlights the selected row and scrolls it into view. */
    private void highlight(int index) {
        for (int i = 0; i < rows.size(); i++) {
            ((View) rows.get(i)).setBackgroundColor(i == index ? 0x33FB7299 : Color.TRANSPARENT);
        }
        if (index >= 0 && index < rows.size() && scrollView != null) {
            pendingScroll = true;
            scrollView.post(new ScrollToFocusTask(this, 1));
        }
    }

    /** Kind 0 of ScrollToFocusTask brings the selected row into view, once for the highlights of one frame. */
    public final void applyScroll() {
        scrollScheduled = false;
        new ScrollToFocusTask(this, 0).run();
    }

    /** Page numbers offered for a root's replies: 1 to totalPages. */
    public final List<Integer> pagesFor(int totalPages, long rootId) {
        ArrayList<Integer> pages = new ArrayList<>();
        for (int page = 1; page <= totalPages; page++) {
            pages.add(Integer.valueOf(page));
        }
        return pages;
    }

    /** Redraws the list after a reply page arrived, selecting the given row. */
    public final void showPage(int index) {
        notifyInserted(0);
        selectPosition(index);
    }

    /** Closes the input before a new comment is put on top. */
    public final void prepareInsert() {
        if (inputView != null) {
            inputView.setText("");
            leaveInput();
            inputView.clearFocus();
        }
        updateInputState();
    }

    /** Rebuilds the rows from the comments. */
    public final void refreshList() {
        notifyInserted(0);
    }

    /** Selects the pending scrollTarget row, if any. */
    public final void notifyDataChanged() {
        if (scrollTarget >= 0) {
            selectPosition(scrollTarget);
            scrollTarget = -1;
        } else {
            highlight(selectedIndex);
        }
    }

    /** Rebuilds the rows from the comments (a new one on top), then scrolls to a row and selects it. */
    public final void scrollTo(int index) {
        notifyInserted(0);
        selectPosition(index);
    }

    /** Moves the selection to a row. */
    public final void selectPosition(int index) {
        selectedIndex = index;
        highlight(index);
    }

    /** The send action is on only while the input holds text. */
    public final void updateInputState() {
        if (inputView != null) {
            inputView.setImeOptions(TextUtils.isEmpty(inputView.getText()) ? 0 : 4);
        }
    }

    private JSONObject selectedComment() {
        return selectedIndex >= 0 && selectedIndex < comments.size() ? (JSONObject) comments.get(selectedIndex) : null;
    }

    /** Sends the input as a reply to (root, parent), or as a new comment when both are 0. */
    public final void sendReply(long root, long parent, JSONObject parentComment) {
        String text = inputView != null ? inputView.getText().toString().trim() : "";
        if (text.isEmpty()) {
            return;
        }
        inputView.setText("");
        updateInputState();
        if (root == 0) {
            // A new top-level comment: TaskRunner kind 7 puts it on top.
            final long target = oid;
            final int type = commentType;
            executor.execute(() -> {
                JSONObject result = BilibiliApi.replyComment(type, target, 0, 0, text);
                // The answer holds the posted comment under "reply".
                handler.post(new TaskRunner(this, result != null ? result.optJSONObject("reply") : null, 7));
            });
        } else {
            executor.execute(() -> new RequestTask(oid, root, parent, text, this, true, root, parentComment).invoke());
        }
    }

    /** Likes or unlikes the selected comment. */
    public final void like(JSONObject comment, boolean liked) {
        executor.execute(new TaskWrapper(new ReportTask(oid, comment.optLong("rpid"), liked, this, comment)));
    }

    /**
     * Handles a key while the section is shown: up/down move (down past the last comment loads more
     * and goes to the comment field, up from it comes back), left/right stay in the section, center
     * likes, back closes. The comment field takes the other keys while focused.
     */
    public final boolean handleKeyEvent(KeyEvent event) {
        if (!active) {
            return false;
        }
        int key = event.getKeyCode();
        boolean navigation = key >= KeyEvent.KEYCODE_DPAD_UP && key <= KeyEvent.KEYCODE_DPAD_RIGHT || key == KeyEvent.KEYCODE_BACK || key == KeyEvent.KEYCODE_ESCAPE;
        if (inputView.hasFocus() && !navigation) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                pause();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (inputView.hasFocus()) {
                    leaveInput();
                } else if (selectedIndex > 0) {
                    selectPosition(selectedIndex - 1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (selectedIndex < rows.size() - 1 && !inputView.hasFocus()) {
                    selectPosition(selectedIndex + 1);
                } else {
                    load(true);
                    if (!inputView.hasFocus()) {
                        focusBeforeInput = root.getRootView().findFocus();
                        inputView.requestFocus();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // The page's buttons behind the section get neither; the comment field moves its cursor.
                if (inputView.hasFocus()) {
                    inputView.onKeyDown(key, event);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                JSONObject comment = selectedComment();
                if (comment != null) {
                    like(comment, comment.optInt("action", 0) == 1);
                }
                return true;
            default:
                return false;
        }
    }

    /** The comment field gives the focus back to the page's view that had it before DOWN took it there. */
    private void leaveInput() {
        if (inputView != null && inputView.hasFocus() && focusBeforeInput != null) {
            focusBeforeInput.requestFocus();
        }
    }

    /** Hides the section; its comments stay for the next show. */
    public final void pause() {
        leaveInput();
        active = false;
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /** Removes the section and stops its worker. */
    public final void release() {
        pause();
        executor.shutdownNow();
        handler.removeCallbacksAndMessages(null);
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            rootView = null;
        }
    }

    /** Runs an ItemSource job on the executor. */
    private static final class TaskWrapper implements Runnable {
        private final ItemSource job;

        TaskWrapper(ItemSource job) {
            this.job = job;
        }

        @Override
        public void run() {
            job.invoke();
        }
    }
}
