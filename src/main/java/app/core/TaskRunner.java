/*
 * Runs one job picked by `kind` from a single switch, with the job's two inputs held in `payload`
 * and `extra` and cast to whatever types that branch expects. Many branches do blocking work such
 * as Bilibili HTTP calls, a download or a socket read, then hand the outcome to a UI-thread
 * handler or `runOnUiThread` so views are touched only there. Two branch pairs form tiny local
 * HTTP servers: an accept loop (kinds 8 and 11) spawns one thread per connection running kinds 9
 * and 12, which serve a phone page and forward typed text back to the TV-side adapter or panel.
 * Other branches forward media3 listener events or call private media3 steps through reflection.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.exoplayer.audio.AudioSink;

import com.elvetix.bt.DynamicDetailActivity;
import com.elvetix.bt.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * One Runnable class covers many unrelated jobs, so callers must pair each `kind` with the
 * matching `payload` and `extra` types. A mismatch shows up only as a ClassCastException when
 * `run` executes, not at construction.
 */
public final class TaskRunner implements Runnable {
    /**
     * Values 0 through 28 pick a named branch in `run`. Any other value falls through to the
     * default branch, which clears the local history.
     */
    public final int kind;
    /**
     * The first input of the chosen job. Its type depends on `kind`; for example it is the
     * accepted Socket for kind 9 and the View to reveal for kind 0.
     */
    public final Object payload;
    public final Object extra;

    /**
     * The arguments come in the order payload, extra, kind. For example `new TaskRunner(socket,
     * adapter, 9)` builds the per-connection handler for the comment-reply server.
     */
    public TaskRunner(Object payload, Object extra, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Runs a media3 object's own private step (kinds 14 and 18 are those steps, posted here by the
     * copies of the library's callbacks) on {@code owner} with its one argument; a non-null
     * {@code flag} is the boolean field the step clears first.
     */
    private static void runLibraryStep(Object owner, String typeName, String flag, String name, Class argType, Object arg) {
        try {
            // `Class.forName` needs the binary name, so a nested class is written with `$`, as
            // kind 14 does for `MediaPlaylistBundle`.
            Class type = Class.forName(typeName);
            // The flag field is set to false before the method runs, so the step sees the pending
            // state already cleared. Kind 18 passes null and no field is touched.
            if (flag != null) {
                java.lang.reflect.Field field = type.getDeclaredField(flag);
                // Both the field and the method are private members of the library class, so
                // access has to be opened before they can be used.
                field.setAccessible(true);
                field.setBoolean(owner, false);
            }
            // `getDeclaredMethod` matches the parameter type exactly, not by assignability.
            // `argType` must therefore be the very type the library method declares.
            java.lang.reflect.Method method = type.getDeclaredMethod(name, argType);
            method.setAccessible(true);
            method.invoke(owner, arg);
        } catch (ReflectiveOperationException e) {
            // Every reflective failure is rethrown unchecked, out of `run` on whichever thread
            // posted the task. That includes a missing class or member and an exception thrown
            // inside the invoked step, which arrives as InvocationTargetException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads `contentLength` characters from the request body, or fewer if the stream ends first.
     * The request reader is already positioned past the blank line that ends the headers.
     */
    private static String readBody(BufferedReader reader, int contentLength) throws Exception {
        StringBuilder body = new StringBuilder();
        // The buffer is capped at 8192 chars, so a large declared length does not allocate a
        // matching array. Callers call this only when the length is positive, so the buffer is
        // never empty here.
        char[] buffer = new char[Math.min(contentLength, 8192)];
        while (body.length() < contentLength) {
            // Each read asks for at most the number of chars still missing. For a length of 20000
            // the reads request 8192, 8192 and then 3616.
            int count = reader.read(buffer, 0, Math.min(buffer.length, contentLength - body.length()));
            // At end of stream the partial body is returned as is. A stalled client instead trips
            // the socket's read timeout, and that exception propagates to the caller's catch.
            if (count < 0) {
                break;
            }
            body.append(buffer, 0, count);
        }
        return body.toString();
    }

    /**
     * Moves user `mid` into the chosen groups (`tids`, from `extra`). It either diffs against the
     * current groups through the app API or posts the full list through the web API with the csrf
     * token. Both paths end by handing `updated` and `tids` to a UiTask on the panel's activity UI
     * thread, provided no exception escapes the app-API branch.
     */
    private final void addUsersToTags() {
        GroupPickerPanel panel = (GroupPickerPanel) this.payload;
        ArrayList tids = (ArrayList) this.extra;
        BilibiliApi api = BilibiliApi.INSTANCE;
        long mid = panel.userId;
        Set selectedTagIds = panel.selectedIds;
        // When no ordinary group is chosen, the request sends this id as the only group, producing
        // `tagids=0`.
        Long defaultGroupId = 0L;
        // -10 is the special-follow group, which has its own endpoint
        Long specialTagId = -10L;
        boolean updated = false;
        // The labeled block lets a failed addUsers call jump straight to the UI post, skipping the
        // special-follow step and leaving `updated` false.
        update:
        {
            if (AppPrefs.isAppApiEnabled()) {
                // The panel's known selection is used first. If it is null, the current groups are
                // fetched from the server. If that also returns null, nothing is sent and the
                // result is reported as not updated.
                if (selectedTagIds != null || (selectedTagIds = api.getRelationTagIds(mid)) != null) {
                    ArrayList oldTags = new ArrayList<>();
                    // The special-follow id is removed from both the old and the new list because
                    // it is changed through its own endpoint below, not through addUsers.
                    Iterator iterator = selectedTagIds.iterator();
                    while (iterator.hasNext()) {
                        Object tagId = iterator.next();
                        if (((Number) tagId).longValue() != -10L) {
                            oldTags.add(tagId);
                        }
                    }
                    // Both lists become sets, so order and duplicates do not count. Old [3, 5]
                    // against new [5, 3, -10] compare equal, and no addUsers request is made.
                    Set oldTagSet = CollectionUtils.toSet(oldTags);
                    ArrayList newTags = new ArrayList<>();
                    int size = tids.size();
                    int index = 0;
                    while (index < size) {
                        Object tagId = tids.get(index);
                        index++;
                        if (((Number) tagId).longValue() != -10L) {
                            newTags.add(tagId);
                        }
                    }
                    Collection newTagsWithoutDefault = CollectionUtils.toSet(newTags);
                    if (!oldTagSet.equals(newTagsWithoutDefault)) {
                        String fids = String.valueOf(mid);
                        SaveResult fidsParam = new SaveResult("fids", fids);
                        // The new groups are joined with commas, for example {3, 7} becomes "3,7".
                        // An empty set sends the fallback group instead.
                        String tagIds = CollectionUtils.joinToString(
                                newTagsWithoutDefault.isEmpty() ? CollectionFactory.listOf(defaultGroupId) : newTagsWithoutDefault,
                                ",", null, null, 62);
                        // A null result from `requestAppApi` is treated as failure of the whole
                        // update.
                        if (api.requestAppApi("addUsersToTags", "https://api.bilibili.com/x/relation/tags/addUsers",
                                MapHelper.mapOf(fidsParam, new SaveResult("tagids", tagIds)), true) == null) {
                            break update;
                        }
                    }
                    boolean wasDefaultSelected = selectedTagIds.contains(specialTagId);
                    boolean isDefaultSelected = tids.contains(specialTagId);
                    // The special-follow endpoint is called only when membership of -10 differs
                    // between the old and new selection. For example, old {-10, 3} and new {3}
                    // calls `.../special/del`. When membership is unchanged the update counts as
                    // done.
                    if (wasDefaultSelected != isDefaultSelected) {
                        String url = "https://api.bilibili.com/x/relation/tag/special/".concat(isDefaultSelected ? "add" : "del");
                        String fid = String.valueOf(mid);
                        if (api.requestAppApi("setSpecialFollow", url, CollectionFactory.mapOf(new SaveResult("fid", fid)), true) != null) {
                            updated = true;
                        }
                    } else {
                        updated = true;
                    }
                }
            } else {
                // The web path does no diff. It posts the whole `tids` list, including -10 if it
                // is present, in a single form request.
                try {
                    Log.w("BilibiliApi", "addUsersToTags source=web transport=http mid=" + mid + " count=" + tids.size());
                    // Without the csrf cookie value no request is sent, and `updated` stays false.
                    String csrf = BilibiliApi.getBiliJct();
                    if (csrf == null) {
                        Log.w("BilibiliApi", "addUsersToTags: biliJct is null, aborting");
                    } else {
                        String response = BilibiliApi.httpPost("https://api.bilibili.com/x/relation/tags/addUsers?cross_domain=true",
                                "fids=" + mid + "&tagids="
                                        + CollectionUtils.joinToString(tids.isEmpty() ? ListUtils.listOf(defaultGroupId) : tids, ",", null, null, 62)
                                        + "&csrf=" + csrf, HttpHeaders.build(true, false));
                        if (response == null) {
                            Log.w("BilibiliApi", "addUsersToTags: null response (see httpPost log above)");
                        } else {
                            // Only a JSON `code` of 0 counts as success. A body that is not JSON
                            // throws and lands in the catch, leaving `updated` false.
                            JSONObject object = new JSONObject(response);
                            int code = object.optInt("code");
                            if (code != 0) {
                                Log.w("BilibiliApi",
                                        "addUsersToTags failed: code=" + code + " msg=" + object.optString("message"));
                            }
                            if (code == 0) {
                                updated = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.w("BilibiliApi", "addUsersToTags exception", e);
                }
            }
        }
        panel.activity.runOnUiThread(new UiTask(updated, panel, tids));
    }

    /**
     * Creates a group named `payload` for the panel in `extra` and posts the new id, or null on
     * any failure, with the panel and name to a TaskRunnable8 on the UI thread.
     */
    private final void createRelationTag() {
        String target = (String) this.payload;
        GroupPickerPanel panel = (GroupPickerPanel) this.extra;
        BilibiliApi api = BilibiliApi.INSTANCE;
        Long tagId = null;
        if (AppPrefs.isAppApiEnabled()) {
            JSONObject obj = api.requestAppApi("createRelationTag", "https://api.bilibili.com/x/relation/tag/create",
                    CollectionFactory.mapOf(new SaveResult("tag", target)), true);
            if (obj != null) {
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    long tagid = data.optLong("tagid");
                    // `optLong` yields 0 when `tagid` is missing or not a number, so 0 is read as
                    // "no id" and `tagId` stays null.
                    if (tagid != 0L) {
                        tagId = tagid;
                    }
                }
            }
        } else {
            try {
                Log.w("BilibiliApi", "createRelationTag source=web transport=http");
                String csrf = BilibiliApi.getBiliJct();
                if (csrf != null) {
                    String response = BilibiliApi.httpPost("https://api.bilibili.com/x/relation/tag/create?cross_domain=true",
                            "tag=" + BilibiliApi.urlEncode(target) + "&csrf=" + csrf, HttpHeaders.build(true, false));
                    if (response != null) {
                        JSONObject obj = new JSONObject(response);
                        if (obj.optInt("code") == 0) {
                            JSONObject data = obj.optJSONObject("data");
                            if (data != null) {
                                long tagid = data.optLong("tagid");
                                if (tagid != 0L) {
                                    tagId = tagid;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // a failed request leaves tagId null
            }
        }
        // This runs after either path, so the UI step always receives a value to check, which is
        // null when creation failed.
        panel.activity.runOnUiThread(new TaskRunnable8(tagId, panel, target, 18));
    }

    /**
     * Shows the cached group list as a focusable drop-down under the panel's second header view.
     * Each row shows the name and count, and the panel's current `groupId` is highlighted. A null
     * list means loading failed and only produces a toast.
     */
    private final void showTagPopup() {
        List cached = (List) this.payload;
        FollowingView panel = (FollowingView) this.extra;
        if (cached == null) {
            Toast.makeText(panel.getContext(), R.string.common_action_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        float density = panel.density;
        // A detached panel cannot anchor a popup, so nothing is shown. An empty list is also
        // ignored silently, without the toast used for null.
        if (panel.isAttachedToWindow() && !cached.isEmpty()) {
            ScrollView scroll = new ScrollView(panel.getContext());
            scroll.setFocusable(false);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(8.0F * density);
            int rgb;
            if (AppPrefs.isLightTheme()) {
                if (AppPrefs.isLightTheme()) {
                    rgb = -1;
                } else {
                    rgb = -14737633;
                }
            } else {
                rgb = AppPrefs.panelBackgroundColor();
            }
            // Light theme uses full opacity. Otherwise the preference fraction is scaled to 0–255,
            // for example 0.8 gives `(int) 204.0` = 204.
            double alpha = AppPrefs.isLightTheme() ? 1.0 : AppPrefs.panelBackgroundAlpha();
            DrawableUtils.setArgbColor(rgb, (int) (alpha * 255.0), Color.red(rgb), Color.green(rgb), background);
            scroll.setBackground(background);
            LinearLayout list = new LinearLayout(panel.getContext());
            // Orientation 1 is `LinearLayout.VERTICAL`, so rows stack top to bottom.
            list.setOrientation(1);
            int pad = (int) (8 * density);
            list.setPadding(pad, pad, pad, pad);
            // The popup is sized from the screen: 30% of the width and 65% of the height, so
            // 1920×1080 gives 576×702. The final `true` makes it focusable so D-pad keys reach the
            // rows.
            PopupWindow popup = new PopupWindow(scroll, (int) (panel.getResources().getDisplayMetrics().widthPixels * 0.3F),
                    (int) (panel.getResources().getDisplayMetrics().heightPixels * 0.65F), true);
            // A transparent background drawable is set, so only the rounded scroll background is
            // visible.
            popup.setBackgroundDrawable(new ColorDrawable(0));
            // `setElevation` exists only from API 21, so older devices get a popup without
            // elevation.
            if (Build.VERSION.SDK_INT >= 21) {
                popup.setElevation(4 * density);
            }
            ArrayList rows = new ArrayList<>();
            // This stays at its initial value unless a row below matches `groupId`. In that case
            // it holds that row's position in `cached`.
            MutableInt selectedIndex = new MutableInt();
            Iterator iterator = cached.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                int nextIndex = index + 1;
                RelationTag rel = (RelationTag) iterator.next();
                Long groupId = panel.groupId;
                // `groupId` is nullable, so the null check comes first. A null group selects and
                // highlights no row.
                if (groupId != null && rel.id == groupId.longValue()) {
                    selectedIndex.value = index;
                }
                TextView label = new TextView(panel.getContext());
                label.setText(rel.name + " (" + rel.count + ")");
                // Unit 2 is scaled pixels. The 16sp base is multiplied by the app font scale, so a
                // scale of 1.25 gives 20sp.
                label.setTextSize(2, (float) (16.0 * AppPrefs.appFontScale()));
                int hPad = (int) (12 * density);
                GradientDrawable rowBackground = DrawableUtils.paddedDrawable(label, hPad, pad, hPad, pad);
                rowBackground.setCornerRadius(4.0F * density);
                Long selectedGroupId = panel.groupId;
                // Only the row whose id equals `groupId` gets a tint color; every other row gets
                // 0, which is a transparent background.
                rowBackground.setColor(selectedGroupId == null || rel.id != selectedGroupId.longValue()
                        ? 0 : AppPrefs.isLightTheme() ? 335544320 : 872415231);
                label.setBackground(rowBackground);
                label.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                ViewUtils.applyFocusStyle(label);
                // Focus and click listeners receive the row's tag and the panel. The click
                // listener also gets the popup so it can act on it.
                label.setOnFocusChangeListener(new TagFocusListener(label, rel, panel, 2));
                label.setOnClickListener(new DebouncedClickListener(popup, panel, rel, 1));
                rows.add(label);
                // `-1` and `-2` are MATCH_PARENT and WRAP_CONTENT, so each row spans the list
                // width.
                list.addView(label, new LinearLayout.LayoutParams(-1, -2));
                index = nextIndex;
            }
            scroll.addView(list);
            popup.showAsDropDown((View) panel.headerViews.get(1), 0, 0);
            // Both posts run after `showAsDropDown` has put the popup on screen. The second one
            // receives every row view and the recorded selected index.
            popup.getContentView().post(new UiTask3(22, popup));
            panel.mainHandler.post(new ListPostRunnable(rows, selectedIndex, 0));
        }
    }

    @Override
    public final void run() {
        // Each branch reads its own two inputs from `payload` and `extra`. Branches 25–27 delegate
        // to the private methods above, and any unmatched kind runs the history-clearing default.
        switch (this.kind) {
            case 0:
                {
                    View tabIcon = (View) this.payload;
                    SearchResultLayout layout = (SearchResultLayout) this.extra;
                    // The rectangle covers the whole icon in its own coordinates. `false` lets the
                    // parents scroll it into view without forcing an immediate jump, and the
                    // layout's scroll listener is then told to recompute.
                    tabIcon.requestRectangleOnScreen(new Rect(0, 0, tabIcon.getWidth(), tabIcon.getHeight()), false);
                    layout.scrollListener.onScrollChanged();
                    return;
                }
            case 1:
                {
                    // The video decoder-released event (1012), now delivered to the androidx.media3
                    // renderer listener, which reports it to the player's analytics.
                    androidx.media3.exoplayer.video.VideoRendererEventListener listener =
                            (androidx.media3.exoplayer.video.VideoRendererEventListener) this.payload;
                    String cue = (String) this.extra;
                    listener.onVideoDecoderReleased(cue);
                    return;
                }
            case 2:
                {
                    BackgroundImageServer server = (BackgroundImageServer) this.payload;
                    byte[] bytes = (byte[]) this.extra;
                    // The received bytes go to the server's callback unchanged. Which thread that
                    // callback needs is decided by whoever posts this task.
                    server.callback.invoke(bytes);
                    return;
                }
            case 3:
                {
                    BackupServer server = (BackupServer) this.payload;
                    byte[] bytes = (byte[]) this.extra;
                    server.exporter.invoke(bytes);
                    return;
                }
            case 4:
                {
                    ArrayList targets = (ArrayList) this.payload;
                    View containerView = (LinearLayout) this.extra;
                    // The first focusable view in list order takes focus. If none is focusable,
                    // focus falls back to the container itself.
                    int size = targets.size();
                    Object found = null;
                    for (int index = 0; index < size; index++) {
                        Object candidate = targets.get(index);
                        if (((View) candidate).isFocusable()) {
                            found = candidate;
                            break;
                        }
                    }
                    View target = (View) found;
                    if (target == null) {
                        target = containerView;
                    }
                    // Focus is requested only when `UiHelper.isUsable` accepts the view, so a view
                    // it rejects is left alone.
                    if (UiHelper.isUsable(target)) {
                        target.requestFocus();
                    }
                    return;
                }
            case 5:
                {
                    Context context = (Context) this.payload;
                    // A null intent means the link could not be resolved, and the user gets a
                    // toast instead of a navigation.
                    Intent intent = LinkParser.buildIntent(context, (Closer) this.extra);
                    if (intent != null) {
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, R.string.search_link_resolve_failed, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            case 6:
                {
                    EmotePicker picker = (EmotePicker) this.payload;
                    DisplayMetrics display = (DisplayMetrics) this.extra;
                    // The emote panels are fetched here, then the list and display metrics go to a
                    // UI-thread task that builds the picker.
                    List emotes = BilibiliApi.INSTANCE.fetchEmotePanels();
                    picker.activity.runOnUiThread(new TaskRunnable8(picker, emotes, display, 7));
                    return;
                }
            case 7:
                {
                    ChapterAdapter adapter = (ChapterAdapter) this.payload;
                    JSONObject successResult = (JSONObject) this.extra;
                    Context context = adapter.context;
                    LinkedHashSet knownRootRpids = adapter.expandedPositions;
                    // The toast reflects whether a posted comment came back. A null result only
                    // shows the failure toast and changes nothing else.
                    Toast.makeText(context, successResult != null ? R.string.comment_compose_success : R.string.common_action_failed, Toast.LENGTH_SHORT)
                            .show();
                    if (successResult != null) {
                        // `prepareInsert` runs before the new comment is inserted at position 0 of
                        // `comments`.
                        adapter.prepareInsert();
                        adapter.comments.add(0, successResult);
                        if (!knownRootRpids.isEmpty()) {
                            // the new comment is inserted at the top, so every stored position moves down by one
                            ArrayList shifted = new ArrayList<>(CollectionUtils.sizeOrDefault(knownRootRpids, 10));
                            Iterator iterator = knownRootRpids.iterator();
                            while (iterator.hasNext()) {
                                shifted.add(Integer.valueOf(((Number) iterator.next()).intValue() + 1));
                            }
                            // The shifted values are collected first and then written back into
                            // the same set instance the adapter holds. For example, expanded
                            // positions {2, 5} become {3, 6}.
                            Set updated = CollectionUtils.toMutableSet(shifted);
                            knownRootRpids.clear();
                            knownRootRpids.addAll(updated);
                        }
                        // The stored count is incremented before its new value is formatted into
                        // the header label.
                        int newCount = ++adapter.commentCount;
                        TextView countView = adapter.countView;
                        if (countView != null) {
                            countView.setText(context.getString(R.string.common_comments_with_count, Integer.valueOf(newCount)));
                        }
                        adapter.scrollTo(0);
                        ArrayList rows = adapter.items;
                        int size = rows.size();
                        // The search finds the first row that is a ChapterEntry with index 0, the
                        // entry for the top comment. If no such row exists, the scroll target and
                        // refresh are skipped.
                        int index = -1;
                        for (int i = 0; i < size; i++) {
                            ChapterItem row = (ChapterItem) rows.get(i);
                            if (row instanceof ChapterEntry && ((ChapterEntry) row).index == 0) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0) {
                            adapter.scrollTarget = index;
                            adapter.refreshList();
                            adapter.notifyDataChanged();
                        }
                    }
                    return;
                }
            case 8:
                {
                    ChapterAdapter adapter = (ChapterAdapter) this.payload;
                    ServerSocket serverSocket = (ServerSocket) this.extra;
                    try {
                        // Connections are accepted until `serverRunning` turns false. Each
                        // accepted socket is handled on its own thread named CpcQrClient, so a
                        // slow phone does not block the next accept.
                        while (adapter.serverRunning) {
                            try {
                                Socket socket = serverSocket.accept();
                                new Thread(new TaskRunner(socket, adapter, 9), "CpcQrClient").start();
                            } catch (Exception e) {
                                // Closing the server socket makes `accept` throw. Once the flag is
                                // cleared that ends the loop; while the server is still running,
                                // the error is ignored and accepting resumes.
                                if (!adapter.serverRunning) {
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("CommentPanel", "comment QR server error", e);
                    }
                    return;
                }
            case 9:
                {
                    // one request of the phone-side reply page
                    Socket client = (Socket) this.payload;
                    ChapterAdapter adapter = (ChapterAdapter) this.extra;
                    try {
                        // Reads on this connection fail after 10 seconds of silence. The catch at
                        // the end then closes the socket, so a stalled client cannot hold the
                        // thread indefinitely.
                        client.setSoTimeout(10000);
                        InputStream input = client.getInputStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(input);
                        BufferedReader reader = new BufferedReader(inputStreamReader);
                        String requestLine = reader.readLine();
                        if (requestLine != null) {
                            // The request line is split on spaces, and missing parts become "".
                            // For example "GET /reply?t=abc HTTP/1.1" gives method "GET" and path
                            // "/reply?t=abc".
                            List parts = StringUtils2.split(requestLine, new String[]{" "}, 6);
                            String method = (String) CollectionUtils.getOrNull(0, parts);
                            if (method == null) {
                                method = "";
                            }
                            String path = (String) CollectionUtils.getOrNull(1, parts);
                            if (path == null) {
                                path = "";
                            }
                            // Only a request carrying the adapter's token (?t=, from the page's address) is served; others get the 404.
                            int query = path.indexOf('?');
                            // With token "abc", "/reply/text?x=1&t=abc" becomes "/reply/text".
                            // "/reply" without a query, or with another token, becomes "" and
                            // matches no route below.
                            path = query >= 0 && Arrays.asList(path.substring(query + 1).split("&")).contains("t=" + adapter.replyToken) ? path.substring(0, query) : "";
                            int contentLength = 0;
                            // Headers are read up to the blank line that ends them. A
                            // Content-Length that is not a number resets the length to 0, so no
                            // body is read.
                            while (true) {
                                String line = reader.readLine();
                                if (line == null || line.length() == 0) {
                                    break;
                                }
                                if (StringUtils3.startsWith(line, "Content-Length:", true)) {
                                    Integer value = NumberParser.toIntOrNull(StringUtils2.trim(StringUtils2.substringAfter(line, ":", line)).toString());
                                    if (value != null) {
                                        contentLength = value;
                                    } else {
                                        contentLength = 0;
                                    }
                                }
                            }
                            OutputStream output = client.getOutputStream();
                            // Header text goes through the writer and is flushed before raw body
                            // bytes are written to the same stream. That keeps the headers ahead
                            // of the body on the wire.
                            PrintWriter out = new PrintWriter(output, true);
                            // The exact "/reply/text" check must come before the broader "/reply"
                            // prefix check, or the text request would be answered with the page.
                            if (method.equals("GET") && path.equals("/reply/text")) {
                                byte[] bytes = adapter.replyText.getBytes(TextCharsets.utf8);
                                // Content-Length uses the UTF-8 byte count, not the char count.
                                // For example a two-character CJK text is 6 bytes. The permissive
                                // origin header lets the page's script read this reply.
                                out.print("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                                        + bytes.length
                                        + "\r\nAccess-Control-Allow-Origin: *\r\nConnection: close\r\n\r\n");
                                out.flush();
                                client.getOutputStream().write(bytes);
                                client.getOutputStream().flush();
                            } else if (method.equals("GET") && StringUtils3.startsWith(path, "/reply", false)) {
                                // The page's scripts call `/reply/text`, `/reply` and
                                // `/reply/send` with `location.search` appended. This carries the
                                // `t=` token from the page's own address into every request the
                                // server checks.
                                byte[] bytes = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>Reply</title><style>body{font-family:sans-serif;background:#1a1a1a;color:#fff;margin:0;padding:20px;display:flex;flex-direction:column;align-items:center;justify-content:center;min-height:90vh}textarea{width:90%;max-width:400px;height:120px;font-size:16px;padding:12px;border-radius:8px;border:2px solid #666;background:#333;color:#fff;resize:vertical}textarea:focus{border-color:#81C784;outline:none}button{margin-top:16px;padding:12px 40px;font-size:18px;border:none;border-radius:8px;background:#81C784;color:#000;font-weight:bold;cursor:pointer}button:active{opacity:0.8}#status{margin-top:12px;color:#81C784}</style></head><body><h2>\u56de\u590d\u8bc4\u8bba</h2><textarea id=\"msg\" autofocus placeholder=\"\u8f93\u5165\u56de\u590d\u5185\u5bb9\u2026\"></textarea><div style=\"display:flex;gap:12px;margin-top:16px\"><button onclick=\"toTV()\">\u6295\u9001\u5230TV</button><button onclick=\"send()\" style=\"background:#FF7043\">\u76f4\u63a5\u53d1\u9001</button></div><div id=\"status\"></div><script>(function(){var x=new XMLHttpRequest();x.open('GET','/reply/text'+location.search,true);x.onload=function(){if(x.responseText){document.getElementById('msg').value=x.responseText}};x.send()})();function toTV(){var m=document.getElementById('msg').value.trim();if(!m){document.getElementById('status').textContent='\u8bf7\u8f93\u5165\u5185\u5bb9';return}document.getElementById('status').textContent='\u6295\u9001\u4e2d\u2026';var x=new XMLHttpRequest();x.open('POST','/reply'+location.search,true);x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onload=function(){document.getElementById('status').textContent='\u5df2\u6295\u9001\u5230TV\u8f93\u5165\u6846'};x.send('message='+encodeURIComponent(m))}function send(){var m=document.getElementById('msg').value.trim();if(!m){document.getElementById('status').textContent='\u8bf7\u8f93\u5165\u5185\u5bb9';return}document.getElementById('status').textContent='\u53d1\u9001\u4e2d\u2026';var x=new XMLHttpRequest();x.open('POST','/reply/send'+location.search,true);x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onload=function(){document.getElementById('status').textContent='\u56de\u590d\u5df2\u53d1\u9001';document.getElementById('msg').value='';document.getElementById('msg').focus()};x.send('message='+encodeURIComponent(m))}</script></body></html>"
                                        .getBytes(TextCharsets.utf8);
                                out.print("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
                                        + bytes.length + "\r\nConnection: close\r\n\r\n");
                                out.flush();
                                client.getOutputStream().write(bytes);
                                client.getOutputStream().flush();
                            } else if (method.equals("POST") && StringUtils3.startsWith(path, "/reply", false)) {
                                String body;
                                if (contentLength > 0) {
                                    body = readBody(reader, contentLength);
                                } else {
                                    body = "";
                                }
                                String escaped = null;
                                // The form body is split on `&`, and the first field starting with
                                // `message=` is used; any others are ignored.
                                Iterator iterator = StringUtils2.split(body, new String[]{"&"}, 6).iterator();
                                while (iterator.hasNext()) {
                                    String field = (String) iterator.next();
                                    if (StringUtils3.startsWith(field, "message=", false)) {
                                        escaped = field;
                                        break;
                                    }
                                }
                                String message;
                                // The part after `message=` is URL-decoded, so "hi%20there" and
                                // "hi+there" both become "hi there". A malformed `%` escape
                                // throws, and the connection is closed without a reply.
                                if (escaped == null || (message = URLDecoder.decode(StringUtils2.substringAfter(escaped, "message=", escaped), "UTF-8")) == null) {
                                    message = "";
                                }
                                // Only the exact path "/reply/send" sets the immediate flag. Any
                                // other POST under "/reply" passes false.
                                boolean immediateSend = path.equals("/reply/send");
                                if (message.length() > 0) {
                                    // An empty message is never forwarded to the adapter's
                                    // handler; the client just gets "Empty".
                                    adapter.handler.post(new UiTask(adapter, message, immediateSend, 1));
                                }
                                String reply;
                                if (message.length() > 0) {
                                    reply = "OK";
                                } else {
                                    reply = "Empty";
                                }
                                // Here the reply's char length equals its byte length, because
                                // "OK" and "Empty" are ASCII.
                                out.print("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                                        + reply.length() + "\r\nConnection: close\r\n\r\n" + reply);
                                out.flush();
                            } else {
                                out.print("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
                                out.flush();
                            }
                            // One response per connection: the socket is closed after any route,
                            // matching the `Connection: close` header.
                            client.close();
                            return;
                        }
                        // A null request line means the client closed without sending anything, so
                        // the socket is simply closed.
                        client.close();
                    } catch (Exception e) {
                        try {
                            client.close();
                        } catch (Exception e2) {}
                    }
                    return;
                }
            case 10:
                {
                    DanmakuInputPanel panel = (DanmakuInputPanel) this.payload;
                    EditText editText = (EditText) this.extra;
                    // "input_method" is the value of `Context.INPUT_METHOD_SERVICE`. The
                    // instanceof check also covers a null service, so the keyboard is shown only
                    // when the manager exists.
                    Object systemService = panel.context.getSystemService("input_method");
                    InputMethodManager imeManager;
                    if (systemService instanceof InputMethodManager) {
                        imeManager = (InputMethodManager) systemService;
                    } else {
                        imeManager = null;
                    }
                    if (imeManager != null) {
                        imeManager.showSoftInput(editText, 0);
                    }
                    return;
                }
            case 11:
                {
                    DanmakuInputPanel panel = (DanmakuInputPanel) this.payload;
                    ServerSocket serverSocket = (ServerSocket) this.extra;
                    try {
                        // Same accept loop as kind 8, guarded by the panel's `running` flag. Each
                        // connection runs kind 12 on a thread named DanmakuQrClient.
                        while (panel.running) {
                            try {
                                Socket socket = serverSocket.accept();
                                new Thread(new TaskRunner(socket, panel, 12), "DanmakuQrClient").start();
                            } catch (Exception e) {
                                if (!panel.running) {
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.w("DanmakuInput", "Danmaku QR server error", e);
                    }
                    return;
                }
            case 12:
                {
                    // one request of the phone-side danmaku page
                    Socket client = (Socket) this.payload;
                    DanmakuInputPanel panel = (DanmakuInputPanel) this.extra;
                    try {
                        // As in kind 9, a client silent for 10 seconds makes the read fail, and
                        // the socket is closed in the catch.
                        client.setSoTimeout(10000);
                        InputStream input = client.getInputStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(input);
                        BufferedReader reader = new BufferedReader(inputStreamReader);
                        String requestLine = reader.readLine();
                        if (requestLine != null) {
                            List parts = StringUtils2.split(requestLine, new String[]{" "}, 6);
                            String method = (String) CollectionUtils.getOrNull(0, parts);
                            if (method == null) {
                                method = "";
                            }
                            String path = (String) CollectionUtils.getOrNull(1, parts);
                            if (path == null) {
                                path = "";
                            }
                            // Only a request carrying the panel's token (?t=, from the QR code's address) is served; others get the 404.
                            int query = path.indexOf('?');
                            // With token "abc", "/danmaku/send?t=abc" becomes "/danmaku/send".
                            // Without a matching token the path becomes "" and gets the 404.
                            path = query >= 0 && Arrays.asList(path.substring(query + 1).split("&")).contains("t=" + panel.qrToken) ? path.substring(0, query) : "";
                            int contentLength = 0;
                            while (true) {
                                String line = reader.readLine();
                                if (line == null || line.length() == 0) {
                                    break;
                                }
                                if (StringUtils3.startsWith(line, "Content-Length:", true)) {
                                    Integer value = NumberParser.toIntOrNull(StringUtils2.trim(StringUtils2.substringAfter(line, ":", line)).toString());
                                    if (value != null) {
                                        contentLength = value;
                                    } else {
                                        contentLength = 0;
                                    }
                                }
                            }
                            OutputStream output = client.getOutputStream();
                            PrintWriter out = new PrintWriter(output, true);
                            // Unlike the reply server there is no text endpoint: every
                            // token-bearing GET under "/danmaku" gets the page.
                            if (method.equals("GET") && StringUtils3.startsWith(path, "/danmaku", false)) {
                                byte[] bytes = "<!DOCTYPE html>\n<html><head>\n<meta charset=\"utf-8\">\n<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n<title>\u53d1\u9001\u5f39\u5e55</title>\n<style>\nbody{font-family:sans-serif;background:#1a1a1a;color:#fff;margin:0;padding:20px;display:flex;flex-direction:column;align-items:center;justify-content:center;min-height:90vh}\ntextarea{width:90%;max-width:400px;height:60px;font-size:16px;padding:12px;border-radius:8px;border:2px solid #666;background:#333;color:#fff;resize:vertical}\ntextarea:focus{border-color:#81C784;outline:none}\nbutton{margin-top:16px;padding:12px 40px;font-size:18px;border:none;border-radius:8px;background:#81C784;color:#000;font-weight:bold;cursor:pointer}\nbutton:active{opacity:0.8}\n#status{margin-top:12px;color:#81C784}\n</style>\n</head><body>\n<h2>\u53d1\u9001\u5f39\u5e55</h2>\n<textarea id=\"msg\" autofocus placeholder=\"\u8f93\u5165\u5f39\u5e55\u5185\u5bb9\u2026\"></textarea>\n<div style=\"display:flex;gap:12px;margin-top:16px\">\n<button onclick=\"toTV()\">\u6295\u9001\u5230TV</button>\n<button onclick=\"send()\" style=\"background:#FF7043\">\u76f4\u63a5\u53d1\u9001</button>\n</div>\n<div id=\"status\"></div>\n<script>\nfunction toTV(){\nvar m=document.getElementById('msg').value.trim();\nif(!m){document.getElementById('status').textContent='\u8bf7\u8f93\u5165\u5185\u5bb9';return}\ndocument.getElementById('status').textContent='\u6295\u9001\u4e2d\u2026';\nvar x=new XMLHttpRequest();\nx.open('POST','/danmaku'+location.search,true);\nx.setRequestHeader('Content-Type','application/x-www-form-urlencoded');\nx.onload=function(){document.getElementById('status').textContent='\u5df2\u6295\u9001\u5230TV\u8f93\u5165\u6846';document.getElementById('msg').value='';document.getElementById('msg').focus()};\nx.send('message='+encodeURIComponent(m))\n}\nfunction send(){\nvar m=document.getElementById('msg').value.trim();\nif(!m){document.getElementById('status').textContent='\u8bf7\u8f93\u5165\u5185\u5bb9';return}\ndocument.getElementById('status').textContent='\u53d1\u9001\u4e2d\u2026';\nvar x=new XMLHttpRequest();\nx.open('POST','/danmaku/send'+location.search,true);\nx.setRequestHeader('Content-Type','application/x-www-form-urlencoded');\nx.onload=function(){document.getElementById('status').textContent='\u5f39\u5e55\u5df2\u53d1\u9001';document.getElementById('msg').value='';document.getElementById('msg').focus()};\nx.send('message='+encodeURIComponent(m))\n}\n</script>\n</body></html>"
                                        .getBytes(TextCharsets.utf8);
                                out.print("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
                                        + bytes.length + "\r\nConnection: close\r\n\r\n");
                                out.flush();
                                client.getOutputStream().write(bytes);
                                client.getOutputStream().flush();
                            } else if (method.equals("POST") && StringUtils3.startsWith(path, "/danmaku", false)) {
                                String body;
                                if (contentLength > 0) {
                                    body = readBody(reader, contentLength);
                                } else {
                                    body = "";
                                }
                                String escaped = null;
                                Iterator iterator = StringUtils2.split(body, new String[]{"&"}, 6).iterator();
                                while (iterator.hasNext()) {
                                    String field = (String) iterator.next();
                                    if (StringUtils3.startsWith(field, "message=", false)) {
                                        escaped = field;
                                        break;
                                    }
                                }
                                // The message starts as "" and is replaced only by a non-null
                                // decoded value, so an absent field yields the "Empty" reply.
                                String message = "";
                                if (escaped != null) {
                                    String decoded = URLDecoder.decode(StringUtils2.substringAfter(escaped, "message=", escaped), "UTF-8");
                                    if (decoded != null) {
                                        message = decoded;
                                    }
                                }
                                // Only the exact path "/danmaku/send" sets the send-now flag
                                // passed to the panel's UI task. Plain "/danmaku" passes false.
                                boolean sendNow = path.equals("/danmaku/send");
                                if (message.length() > 0) {
                                    // A nonempty message goes to the panel's handler; the HTTP
                                    // reply below is written whether or not anything was posted.
                                    panel.handler.post(new UiTask(panel, message, sendNow, 2));
                                }
                                String reply;
                                if (message.length() > 0) {
                                    reply = "OK";
                                } else {
                                    reply = "Empty";
                                }
                                out.print("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                                        + reply.length() + "\r\nConnection: close\r\n\r\n" + reply);
                                out.flush();
                            } else {
                                out.print("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
                                out.flush();
                            }
                            client.close();
                            return;
                        }
                        client.close();
                    } catch (Exception e) {
                        try {
                            client.close();
                        } catch (Exception e2) {}
                    }
                    return;
                }
            case 13:
                {
                    // DefaultAudioSink's release step (media3): once the old AudioTrack is released
                    // on the release thread, its listener hears it on the sink's own thread; the
                    // renderer's listener passes it on to its event dispatcher.
                    AudioSink.Listener listener = (AudioSink.Listener) this.payload;
                    AudioSink.AudioTrackConfig config = (AudioSink.AudioTrackConfig) this.extra;
                    listener.onAudioTrackReleased(config);
                    return;
                }
            case 14:
                {
                    // The HLS playlist tracker's delayed reload (media3's MediaPlaylistBundle):
                    // clears the pending flag and loads the playlist at once.
                    Object receiver = this.payload;
                    Uri uri = (Uri) this.extra;
                    // The nested class is named in binary form with `$`. `loadPending` is cleared
                    // before `loadPlaylistImmediately` runs with the playlist Uri.
                    runLibraryStep(receiver, "androidx.media3.exoplayer.hls.playlist.DefaultHlsPlaylistTracker$MediaPlaylistBundle",
                            "loadPending", "loadPlaylistImmediately", Uri.class, uri);
                    return;
                }
            case 15:
                {
                    UpdateInfo2 info = (UpdateInfo2) this.payload;
                    Context context = (Context) this.extra;
                    // One holder, starting as "", is shared by the progress callback and the
                    // connecting callback, so both see the same selected source value.
                    ValueHolder selectedSource = new ValueHolder();
                    selectedSource.value = "";
                    UiCallback progress = new UiCallback(context, selectedSource, info, 1);
                    ConnectingSourceAction connecting = new ConnectingSourceAction(selectedSource, context, 1);
                    RequestValueProvider requestValueProvider = new RequestValueProvider(14);
                    // Candidate URLs are derived from `downloadUrl` and tried by
                    // `downloadValidatedApk`. The resulting file is written as `bt_update.apk`.
                    File file = InstallerHelper.downloadValidatedApk(
                            CollectionUtils.plus(InstallerHelper.buildCandidateUrls(info.downloadUrl), new ArrayList<>()),
                            context, "bt_update.apk", progress, connecting, requestValueProvider, -1L);
                    // The install step is posted to the main thread with the downloaded file and
                    // mode 1, the update flow; kind 16 uses mode 0.
                    MainHandler.INSTANCE.post(new ApkInstallTask(file, context, 1));
                    return;
                }
            case 16:
                {
                    String apkUrl = (String) this.payload;
                    Context context = (Context) this.extra;
                    ValueHolder selectedSource = new ValueHolder();
                    selectedSource.value = "";
                    // The single sideload URL is downloaded with its own progress action, sharing
                    // the source holder with the connecting action as in kind 15.
                    File file = InstallerHelper.downloadSideloadApk(apkUrl, context,
                            new DownloadProgressAction(context, selectedSource, apkUrl, 0),
                            new ConnectingSourceAction(selectedSource, context, 0), new RequestValueProvider(13), -1L);
                    MainHandler.INSTANCE.post(new ApkInstallTask(file, context, 0));
                    return;
                }
            case 17:
                {
                    DynamicDetailActivity activity = (DynamicDetailActivity) this.payload;
                    String location = (String) this.extra;
                    // A finishing activity is left untouched. Otherwise the location is stored in
                    // `pubLocation` and shown in the location views, with each view null-checked
                    // first.
                    if (!activity.isFinishing()) {
                        activity.pubLocation = location;
                        TextView locationText = activity.locationText;
                        if (locationText != null) {
                            locationText.setText(location);
                        }
                        View locationView = activity.locationText;
                        if (locationView != null) {
                            locationView.setVisibility(View.VISIBLE);
                        }
                        View spacer = activity.locationSpacer;
                        if (spacer != null) {
                            spacer.setVisibility(View.VISIBLE);
                        }
                    }
                    return;
                }
            case 18:
                {
                    // ExoPlayerImpl's playback-info update step (private in media3): takes the
                    // internal player's acknowledged operations, timelines and discontinuity.
                    Object player = this.payload;
                    Object operationHolder = this.extra;
                    // No flag is cleared here. The parameter type is the runtime class of the
                    // holder object.
                    runLibraryStep(player, "androidx.media3.exoplayer.ExoPlayerImpl", null, "handlePlaybackInfo",
                            operationHolder.getClass(), operationHolder);
                    return;
                }
            case 19:
                {
                    FolderInfo folder = (FolderInfo) this.payload;
                    FavoritesGridView panel = (FavoritesGridView) this.extra;
                    long folderId = folder.folderId;
                    boolean cleaned = false;
                    try {
                        String csrf = BilibiliApi.getBiliJct();
                        if (csrf != null) {
                            // The whole favorites folder `media_id` is cleaned in one form POST
                            // carrying the csrf token. Without a csrf value, no request is made
                            // and the result is false.
                            String response = BilibiliApi.httpPost("https://api.bilibili.com/x/v3/fav/resource/clean",
                                    "media_id=" + folderId + "&csrf=" + csrf, HttpHeaders.build(true, false));
                            if (response != null) {
                                // A missing `code` defaults to -1, so a response without it counts
                                // as failure and is logged with the full body.
                                int code = new JSONObject(response).optInt("code", -1);
                                if (code != 0) {
                                    Log.w("BilibiliApi",
                                            "cleanFavoriteFolder id=" + folderId + " code=" + code + " resp=" + response);
                                }
                                if (code == 0) {
                                    cleaned = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("BilibiliApi", "cleanFavoriteFolder error", e);
                    }
                    // The outcome is posted to the panel's main handler whether the request
                    // succeeded, failed or threw.
                    panel.mainHandler.post(new FavoriteResult(panel, cleaned, 1));
                    return;
                }
            case 20:
                {
                    ValueTransform callback = (ValueTransform) this.payload;
                    File file = (File) this.extra;
                    // A null callback is skipped; otherwise it receives the file's absolute path,
                    // not the File object.
                    if (callback != null) {
                        callback.invoke(file.getAbsolutePath());
                    }
                    return;
                }
            case 21:
                {
                    CallbackSet callbacks = (CallbackSet) this.payload;
                    Throwable finalException = (Throwable) this.extra;
                    BinaryFunction listener = callbacks.action2;
                    if (listener != null) {
                        // The two-argument listener gets null as its first argument and the final
                        // exception as its second. A missing listener means nothing happens.
                        listener.apply(null, finalException);
                    }
                    return;
                }
            case 22:
                {
                    ValueTransform callback = (ValueTransform) this.payload;
                    String target = (String) this.extra;
                    if (callback != null) {
                        callback.invoke(target);
                    }
                    return;
                }
            case 23:
                {
                    VideoItem item = (VideoItem) this.payload;
                    VideoGridPanel panel = (VideoGridPanel) this.extra;
                    boolean removed = false;
                    long aid = item.aid;
                    // A non-positive aid is resolved from the bvid via the video page. If that
                    // lookup returns null, the aid stays 0 and no removal is attempted, so
                    // `removed` stays false.
                    if (aid <= 0L) {
                        VideoInfo videoInfo = BilibiliApi.getVideoPage(item.bvid);
                        if (videoInfo != null) {
                            aid = videoInfo.aid;
                        } else {
                            aid = 0L;
                        }
                    }
                    if (aid > 0L) {
                        if (BilibiliApi.removeFromWatchLater(aid)) {
                            removed = true;
                        }
                    }
                    // The item and the outcome go to the panel's main handler, which receives
                    // false when removal failed or was never attempted.
                    panel.mainHandler.post(new UiTask(panel, removed, item, 6));
                    return;
                }
            case 24:
                {
                    ArrayList aids = (ArrayList) this.payload;
                    VideoGridPanel panel = (VideoGridPanel) this.extra;
                    boolean removed = false;
                    try {
                        ArrayList positiveIds = new ArrayList<>();
                        int size = aids.size();
                        int index = 0;
                        while (index < size) {
                            Object id = aids.get(index);
                            index++;
                            // Non-positive ids are dropped before duplicates are removed and the
                            // rest joined. For example [5, 0, 5, 7] becomes "5,7".
                            if (((Number) id).longValue() > 0L) {
                                positiveIds.add(id);
                            }
                        }
                        String ids = CollectionUtils.joinToString(CollectionUtils.distinct(positiveIds), ",", null, null, 62);
                        // If no usable id remains, nothing is sent and the batch counts as
                        // removed, so the UI treats an all-invalid list as done.
                        if (ids.length() != 0) {
                            Log.w("BilibiliApi", "removeFromWatchLaterBatch source=web transport=http n=" + aids.size());
                            String csrf = BilibiliApi.getBiliJct();
                            if (csrf != null) {
                                String response = BilibiliApi.httpPost("https://api.bilibili.com/x/v2/history/toview/v2/dels",
                                        "resources=" + ids + "&csrf=" + csrf, HttpHeaders.build(true, false));
                                if (response != null) {
                                    JSONObject object = new JSONObject(response);
                                    // As in kind 19, a missing `code` defaults to -1 and counts as
                                    // failure.
                                    int code = object.optInt("code", -1);
                                    if (code != 0) {
                                        Log.w("BilibiliApi",
                                                "removeFromWatchLaterBatch code=" + code + " msg="
                                                + object.optString("message"));
                                    }
                                    if (code == 0) {
                                        removed = true;
                                    }
                                }
                            }
                        } else {
                            removed = true;
                        }
                    } catch (Exception e) {
                        Log.e("BilibiliApi", "removeFromWatchLaterBatch error", e);
                    }
                    // The original `aids` list, including dropped entries, is handed to the UI
                    // task together with the outcome.
                    panel.mainHandler.post(new UiTask(panel, removed, aids, 5));
                    return;
                }
            case 25:
                addUsersToTags();
                return;
            case 26:
                createRelationTag();
                return;
            case 27:
                showTagPopup();
                return;
            case 28:
                {
                    String bvid = (String) this.payload;
                    HistoryView view = (HistoryView) this.extra;
                    VideoInfo rawInfo = null;
                    try {
                        // A lookup that throws leaves the info null. The post below still runs,
                        // passing a null season and null info.
                        rawInfo = BilibiliApi.getVideoPage(bvid);
                    } catch (Exception e) {
                        // without video info there is simply no season to show
                    }
                    UgcSeason ugcSeason = rawInfo != null ? rawInfo.ugcSeason : null;
                    // The bvid, the season (or null) and the raw info go to the history view's UI
                    // handler for display.
                    view.uiHandler.post(new DeferredTask3(view, bvid, ugcSeason, rawInfo, 0));
                    return;
                }
            default:
                {
                    HistoryView view = (HistoryView) this.payload;
                    ClearCallback callback = (ClearCallback) this.extra;
                    Object result;
                    // The result is held as a unit marker or an ErrorResult wrapping the
                    // Throwable. Catching Throwable means even an Error from clearing is reported
                    // as a failure instead of escaping the thread.
                    try {
                        // The local history and the cached history pages all live in prefs
                        // keys, which clearHistoryCaches removes in one pass.
                        AppPrefs.clearHistoryCaches();
                        result = MediaHelper.UNIT;
                    } catch (Throwable e) {
                        result = new ErrorResult(e);
                    }
                    boolean failed = result instanceof ErrorResult;
                    Throwable error;
                    if (failed) {
                        error = ((ErrorResult) result).cause;
                    } else {
                        error = null;
                    }
                    if (error != null) {
                        Log.w("HistoryGridView", "Failed to clear local history", error);
                    }
                    // Success is simply "no ErrorResult". It is posted with the callback to the
                    // view's UI handler whether clearing worked or not.
                    boolean success = !failed;
                    view.uiHandler.post(new UiTask(view, callback, success, 10));
                    return;
                }
        }
    }
}
