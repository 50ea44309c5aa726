/*
 * Packs two objects and a kind code into one ItemSource whose invoke runs a deferred UI or player
 * action. Each kind casts first and second to fixed types, so the creator must pair the kind with
 * matching objects or the cast throws ClassCastException. Most branches end in MediaHelper.UNIT.
 * The default branch instead returns a regex match result. Many player branches finish by
 * resetting the activity's comment panel, if it has one. Kind 27 chains to another DispatchTask2
 * held by the panel.
 */
package app.core;

import androidx.media3.exoplayer.ExoPlayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.elvetix.bt.BTApp;
import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

public final class DispatchTask2 implements ItemSource {
    /**
     * Picks the branch of invoke and so fixes which types first and second must hold.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Keeps the arguments in order: obj becomes first and obj2 becomes second.
     */
    public DispatchTask2(Object obj, Object obj2, int kind) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * Reverses the order: obj goes to second and obj2 to first. The boolean is never read and only
     * separates this overload's signature from the other constructor.
     */
    public DispatchTask2(Object obj, Object obj2, boolean z, int kind) {
        this.kind = kind;
        this.second = obj;
        this.first = obj2;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {
        int i = this.kind;
        if (i == 0) {
            // Kind 0: all the logic for this pair lives in ActionDispatcher.dismissOnce.
            ActionDispatcher.dismissOnce((Flag) this.first, (ValueHolder) this.second);
            return MediaHelper.UNIT;
        } else if (i == 1) {
            // Kind 1: the optional callback in second runs before the flag in first is set.
            // Afterwards the flag reads true even when there is no callback, but it stays
            // unchanged if the callback throws.
            ItemSource itemSource = (ItemSource) this.second;
            Flag flag = (Flag) this.first;
            if (itemSource != null) {
                itemSource.invoke();
            }
            if (!flag.value) {
                flag.value = true;
            }
            return MediaHelper.UNIT;
        } else if (i == 2) {
            BTApp bTApp = (BTApp) this.first;
            Activity activity = (Activity) this.second;
            BTApp bTApp2 = BTApp.instance;
            // Kind 2: the activity's components are attached first for any activity. Only a
            // NativeMainActivity then also returns to its player activity.
            bTApp.attachActivityComponents(activity);
            Activity activity2 = null;
            NativeMainActivity nativeMainActivity = activity instanceof NativeMainActivity ? (NativeMainActivity) activity : null;
            if (nativeMainActivity != null) {
                activity2 = nativeMainActivity;
            }
            if (activity2 != null) {
                nativeMainActivity.returnToPlayerActivity();
            }
            return MediaHelper.UNIT;
        } else if (i == 3) {
            FavoritesGridView favoritesGridView = (FavoritesGridView) this.first;
            ScreenGridView recyclerSelection = (ScreenGridView) this.second;
            boolean z = favoritesGridView.inFolder;
            SelectionAdapter selectionAdapter = favoritesGridView.adapter;
            // Acts only inside a folder that holds at least one item. With 5 items it selects
            // position 5, one past the last index. The ListLoader is posted to the toolbar's
            // queue, so it runs later on the UI thread rather than inside this call.
            if (z && selectionAdapter.items.size() > 0) {
                recyclerSelection.setSelectedPosition(selectionAdapter.items.size());
                favoritesGridView.toolbar.post(new ListLoader(favoritesGridView, 0));
            }
            return MediaHelper.UNIT;
        } else if (i == 4) {
            NativeMainActivity nativeMainActivity2 = (NativeMainActivity) this.first;
            FavoritesGridView favoritesGridView2 = (FavoritesGridView) this.second;
            int totalCount = favoritesGridView2.totalCount;
            int pageSize = favoritesGridView2.pageSize;
            // Kind 4: the page count is the ceiling of totalCount / pageSize, and never less than
            // one. For example, 45 items at 20 per page give (45 + 19) / 20 = 3, and 0 items give
            // 1. pageSize must be non-zero whenever totalCount is positive.
            Preconditions.createButtonDrawable(nativeMainActivity2, totalCount > 0 ? (totalCount + pageSize - 1) / pageSize : 1, new ViewAction(favoritesGridView2, 8));
            return MediaHelper.UNIT;
        } else if (i != 5) {
            switch (i) {
                case 6:
                    VideoGridPanel videoGridPanel2 = (VideoGridPanel) this.first;
                    ScreenGridView selection = (ScreenGridView) this.second;
                    boolean loading = videoGridPanel2.loading;
                    SelectionAdapter gridAdapter = videoGridPanel2.gridAdapter;
                    // Kind 6: does nothing while the panel is loading or has no items. Otherwise
                    // it selects the position equal to the item count, and it posts the follow-up
                    // task only when the panel has a root view.
                    if (!loading && gridAdapter.items.size() > 0) {
                        selection.setSelectedPosition(gridAdapter.items.size());
                        View rootView = videoGridPanel2.getRootView();
                        if (rootView != null) {
                            rootView.post(new ViewActionTask(videoGridPanel2, 1));
                        }
                    }
                    return MediaHelper.UNIT;
                case 7:
                    ListenerHolder listenerHolder = (ListenerHolder) this.first;
                    MenuEntry menuEntry = (MenuEntry) this.second;
                    // Kind 7: passes the menu entry straight to the holder's listener.
                    listenerHolder.listener.onItem(menuEntry);
                    return MediaHelper.UNIT;
                case 8:
                    InputPrompt inputPrompt = (InputPrompt) this.first;
                    String text = (String) this.second;
                    // Kind 8: passes the entered text to the prompt's listener.
                    inputPrompt.listener.onInput(text);
                    return MediaHelper.UNIT;
                case 9:
                    HistoryView historyPanel = (HistoryView) this.first;
                    ArrayList selectedItems = (ArrayList) this.second;
                    Context context = historyPanel.getContext();
                    Activity hostActivity = null;
                    // Kind 9: runs only when the panel's context is an Activity, because
                    // ClearCallback is built from that Activity. With any other context nothing
                    // happens.
                    if (context instanceof Activity) {
                        hostActivity = (Activity) context;
                    }
                    if (hostActivity != null) {
                        // The start time is taken before the dialog shows and is handed to the
                        // worker along with the selection and the dialog.
                        long startTime = TimeUtils.now();
                        String deletingMessage = historyPanel.getContext()
                                .getString(R.string.history_batch_deleting, Integer.valueOf(selectedItems.size()));
                        UtilsKt.checkNotNullParam("getString(...)", deletingMessage);
                        ClearCallback batchDialog = new ClearCallback(hostActivity, deletingMessage);
                        // Keeping the dialog in activeRequest lets the panel reach it later. The
                        // deletion then runs on a new thread, so the UI thread is not held while
                        // it works.
                        historyPanel.activeRequest = batchDialog;
                        batchDialog.show();
                        Runnable batchJob = () -> HistoryView.runBatchDelete(historyPanel, selectedItems, startTime, batchDialog);
                        new Thread(batchJob).start();
                    }
                    return MediaHelper.UNIT;
                case 10:
                    HistoryView historyPanel2 = (HistoryView) this.first;
                    Activity hostActivity2 = (Activity) this.second;
                    AppPrefs prefs = AppPrefs.INSTANCE;
                    // Kind 10: the preference is written as false before the dialog appears and
                    // before TaskRunner kind 29 starts on its own thread. The setting is therefore
                    // already off while the clearing is still running.
                    AppPrefs.putBoolPref("local_history_enabled", false);
                    String disablingMessage = historyPanel2.getContext().getString(R.string.history_disable_local_deleting);
                    UtilsKt.checkNotNullParam("getString(...)", disablingMessage);
                    ClearCallback disableDialog = new ClearCallback(hostActivity2, disablingMessage);
                    historyPanel2.activeRequest = disableDialog;
                    disableDialog.show();
                    TaskRunner disableAction = new TaskRunner(historyPanel2, disableDialog, 29);
                    new Thread(disableAction).start();
                    return MediaHelper.UNIT;
                case 11:
                    HistorySidebarView tabStripView = (HistorySidebarView) this.first;
                    View tabView = (View) this.second;
                    int index = ListUtils.indexOf(tabStripView.tabViews, tabView);
                    // Kind 11: a view missing from tabViews (index -1) counts as index 0. The tab
                    // is re-activated with false only when that index equals selectedTab's
                    // position in tabIds, for example a view at index 1 while selectedTab sits at
                    // index 1.
                    if ((index >= 0 ? index : 0) == tabStripView.tabIds.indexOf(Integer.valueOf(tabStripView.selectedTab))) {
                        tabStripView.activateSelected(false);
                    }
                    return MediaHelper.UNIT;
                case 12:
                    // This is the only case that returns the loader's result instead of UNIT. Its
                    // loader type (a SourceLoader with load(LoadSpec)) exists nowhere in this version
                    // and nothing builds this kind, so it stays out (README):
                    // return ((SourceLoader) this.first).load((LoadSpec) this.second);
                    throw new UnsupportedOperationException("DispatchTask2 kind 12");
                case 13:
                    CommentPanel commentPanel = (CommentPanel) this.first;
                    LivePlayerActivity livePlayerActivity = (LivePlayerActivity) this.second;
                    int defaultMode = LivePlayerActivity.DEFAULT_MODE;
                    // Kind 13: the settings menu is rebuilt from the live player only while the
                    // panel is on SETTINGS and has nothing pending. In any other state the call
                    // does nothing.
                    if (commentPanel.mode == PageTab.SETTINGS && commentPanel.pending.size() == 0) {
                        commentPanel.setItems(livePlayerActivity.buildSettingsMenu());
                    }
                    return MediaHelper.UNIT;
                case 14:
                    ((ManagerPanelView) this.first).removeFavorite((VideoItem) this.second);
                    return MediaHelper.UNIT;
                case 15:
                    ProfileView profileView = (ProfileView) this.first;
                    View view = (View) this.second;
                    int tabIndex = ListUtils.indexOf(profileView.tabViews, view);
                    int position = 0;
                    if (tabIndex >= 0) {
                        position = tabIndex;
                    }
                    // Kind 15: a missing view also maps to 0, but the position must exceed 1, so
                    // indexes 0 and 1 never refresh here. A view at index 2 that matches
                    // currentTab's index in tabKeys refreshes the current tab.
                    if (position > 1 && position == profileView.tabKeys.indexOf(profileView.currentTab)) {
                        profileView.refreshCurrentTab();
                    }
                    return MediaHelper.UNIT;
                case 16:
                    CommentPanel commentPanel2 = (CommentPanel) this.first;
                    NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.second;
                    WeakReference weakReference = NativePlayerActivity.instanceRef;
                    // Kind 16: behaves like kind 13, but the menu comes from NativePlayerActivity.
                    if (commentPanel2.mode == PageTab.SETTINGS && commentPanel2.pending.size() == 0) {
                        commentPanel2.setItems(nativePlayerActivity.buildSettingsMenu());
                    }
                    return MediaHelper.UNIT;
                case 17:
                    NativePlayerActivity nativePlayerActivity2 = (NativePlayerActivity) this.first;
                    LineResult lineResult = (LineResult) this.second;
                    WeakReference weakReference2 = NativePlayerActivity.instanceRef;
                    // Kind 17: switches to the line's authority, passing false as the second
                    // argument.
                    nativePlayerActivity2.switchCdnLine(lineResult.authority, false);
                    return MediaHelper.UNIT;
                case 18:
                    NativePlayerActivity nativePlayerActivity3 = (NativePlayerActivity) this.first;
                    ViewPoint viewPoint = (ViewPoint) this.second;
                    ExoPlayer mediaPlayer = nativePlayerActivity3.player;
                    if (mediaPlayer != null) {
                        // Kind 18: from is in seconds while ExoPlayer.seekTo takes milliseconds,
                        // so from = 90 seeks to 90000 ms. Without a player the seek is skipped,
                        // but progress still updates and the panel still resets.
                        mediaPlayer.seekTo(viewPoint.from * 1000L);
                    }
                    nativePlayerActivity3.updateProgress();
                    CommentPanel commentPanel3 = nativePlayerActivity3.commentPanel;
                    if (commentPanel3 != null) {
                        commentPanel3.reset();
                    }
                    return MediaHelper.UNIT;
                case 19:
                    ChatItem chatItem = (ChatItem) this.first;
                    CheckBinder toggleListener = (CheckBinder) this.second;
                    WeakReference weakReference3 = NativePlayerActivity.instanceRef;
                    // Kind 19: the checked state is flipped before bind, so the binder sees the
                    // new value.
                    chatItem.checked = !chatItem.checked;
                    toggleListener.bind();
                    return MediaHelper.UNIT;
                case 20:
                    NativePlayerActivity nativePlayerActivity4 = (NativePlayerActivity) this.first;
                    Resource2 resource2 = (Resource2) this.second;
                    ExoPlayer mediaPlayer2 = nativePlayerActivity4.player;
                    if (mediaPlayer2 != null) {
                        // Kind 20: behaves like kind 18, with seconds = 12 seeking to 12000 ms.
                        mediaPlayer2.seekTo(resource2.seconds * 1000L);
                    }
                    nativePlayerActivity4.updateProgress();
                    CommentPanel commentPanel4 = nativePlayerActivity4.commentPanel;
                    if (commentPanel4 != null) {
                        commentPanel4.reset();
                    }
                    return MediaHelper.UNIT;
                case 21:
                    NativePlayerActivity nativePlayerActivity5 = (NativePlayerActivity) this.first;
                    Iterable iterable = (List) this.second;
                    CommentPanel commentPanel5 = nativePlayerActivity5.commentPanel;
                    // Kind 21: builds a menu only when a comment panel exists. Each pair becomes
                    // an entry with id "rpm_" plus its number and the pair's text as label. An
                    // entry is checked when its number equals the stored dpad_repress_mode, which
                    // defaults to 1. So for pairs (1, A) and (2, B) with nothing stored, rpm_1 is
                    // checked.
                    if (commentPanel5 != null) {
                        String string = nativePlayerActivity5.getString(R.string.repress_mode_title);
                        UtilsKt.checkNotNullParam("getString(...)", string);
                        // The list is presized by CollectionUtils.sizeOrDefault, with 10 as its
                        // fallback.
                        ArrayList arrayList = new ArrayList(CollectionUtils.sizeOrDefault(iterable, 10));
                        Iterator<? extends SaveResult> iterator = iterable.iterator();
                        while (iterator.hasNext()) {
                            SaveResult pair = (SaveResult) iterator.next();
                            // Each entry acts through a PlayerSettingAction of kind 10 that
                            // carries the pair's number.
                            arrayList.add(new CommentItem(StringUtil.concatInt("rpm_", ((Number) pair.first).intValue()), (String) pair.second, null, 0, ((Number) pair.first).intValue() == AppPrefs.INSTANCE.getIntPref("dpad_repress_mode", 1), null, null, 0, 0, null, new PlayerSettingAction(((Number) pair.first).intValue(), 10, nativePlayerActivity5), 4060));
                        }
                        CommentPanel.showMenu(commentPanel5, string, arrayList, 0, null, 12);
                    }
                    return MediaHelper.UNIT;
                case 22:
                    NativePlayerActivity nativePlayerActivity6 = (NativePlayerActivity) this.first;
                    AudioTrack2 audioTrack2 = (AudioTrack2) this.second;
                    WeakReference weakReference4 = NativePlayerActivity.instanceRef;
                    // Kind 22: the track is switched before the audio menu is rebuilt, so the
                    // rebuilt menu reflects the new selection.
                    nativePlayerActivity6.switchAudio(audioTrack2.id);
                    CommentPanel commentPanel6 = nativePlayerActivity6.commentPanel;
                    if (commentPanel6 != null) {
                        commentPanel6.setItems(nativePlayerActivity6.buildAudioTrackMenu());
                    }
                    return MediaHelper.UNIT;
                case 23:
                    String str = (String) this.first;
                    NativePlayerActivity nativePlayerActivity7 = (NativePlayerActivity) this.second;
                    WeakReference weakReference5 = NativePlayerActivity.instanceRef;
                    UtilsKt.checkNotNull(str);
                    // Kind 23: an empty string opens nothing and leaves the panel alone. A
                    // non-empty one opens with 0 in the slot where kind 25 passes credit.aid.
                    if (str.length() > 0) {
                        nativePlayerActivity7.openVideo(0L, str);
                        CommentPanel commentPanel7 = nativePlayerActivity7.commentPanel;
                        if (commentPanel7 != null) {
                            commentPanel7.reset();
                        }
                    }
                    return MediaHelper.UNIT;
                case 24:
                    NativePlayerActivity nativePlayerActivity8 = (NativePlayerActivity) this.first;
                    PgcEpisodeRef pgcEpisodeRef = (PgcEpisodeRef) this.second;
                    WeakReference weakReference6 = NativePlayerActivity.instanceRef;
                    long j = pgcEpisodeRef.epId;
                    // Kind 24: opens the episode by its epId, cid and bvid, then resets the panel.
                    nativePlayerActivity8.openEpisode(j, pgcEpisodeRef.cid, pgcEpisodeRef.bvid);
                    CommentPanel commentPanel8 = nativePlayerActivity8.commentPanel;
                    if (commentPanel8 != null) {
                        commentPanel8.reset();
                    }
                    return MediaHelper.UNIT;
                case 25:
                    NativePlayerActivity nativePlayerActivity9 = (NativePlayerActivity) this.first;
                    Credit credit = (Credit) this.second;
                    WeakReference weakReference7 = NativePlayerActivity.instanceRef;
                    String str2 = credit.bvid;
                    // Kind 25: opens the credited video by aid and bvid.
                    nativePlayerActivity9.openVideo(credit.aid, str2);
                    CommentPanel commentPanel9 = nativePlayerActivity9.commentPanel;
                    if (commentPanel9 != null) {
                        commentPanel9.reset();
                    }
                    return MediaHelper.UNIT;
                case 26:
                    NativePlayerActivity nativePlayerActivity10 = (NativePlayerActivity) this.first;
                    PageInfo pageInfo = (PageInfo) this.second;
                    String str3 = nativePlayerActivity10.bvid;
                    // Kind 26: keeps the activity's current bvid and changes only the page cid.
                    nativePlayerActivity10.switchPage(pageInfo.cid, str3);
                    CommentPanel commentPanel10 = nativePlayerActivity10.commentPanel;
                    if (commentPanel10 != null) {
                        commentPanel10.reset();
                    }
                    return MediaHelper.UNIT;
                case 27:
                    ValueHolder valueHolder = (ValueHolder) this.second;
                    DownloadDetailPanel downloadDetailPanel = (DownloadDetailPanel) this.first;
                    Object obj = valueHolder.value;
                    // Kind 27: the holder must already contain the host. An unset host goes to
                    // throwUninitialized with "host", and the branch ends by throwing.
                    if (obj == null) {
                        UtilsKt.throwUninitialized("host");
                        throw null;
                    }
                    ((OverlayDismisser) obj).dismiss(false);
                    ((DispatchTask2) downloadDetailPanel.context).invoke();
                    return MediaHelper.UNIT;
                case 28:
                    AtomicInteger atomicInteger = (AtomicInteger) this.first;
                    Bitmap bitmap = (Bitmap) this.second;
                    // Kind 28: the counter is shared by several tasks, and only the one that
                    // brings it to zero releases the bitmap and clears isCapturing. With a count
                    // of 2, the first call leaves 1 and does nothing; the second reaches 0 and
                    // releases.
                    if (atomicInteger.decrementAndGet() == 0) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        ScreenshotSaver.isCapturing = false;
                    }
                    return MediaHelper.UNIT;
                default:
                    RegexPattern regex = (RegexPattern) this.first;
                    CharSequence input = (CharSequence) this.second;
                    // Default: getClass makes a null pattern throw NullPointerException before the
                    // input check. findMatch then searches from index 0, and its result is
                    // returned in place of UNIT.
                    regex.getClass();
                    UtilsKt.checkParameterIsNotNull("input", input);
                    Matcher matcher = regex.nativePattern.matcher(input);
                    UtilsKt.checkNotNullParam("matcher(...)", matcher);
                    return MediaUtils.findMatch(matcher, 0, input);
            }
        } else {
            NativeMainActivity nativeMainActivity3 = (NativeMainActivity) this.first;
            VideoGridPanel videoGridPanel = (VideoGridPanel) this.second;
            int total = videoGridPanel.totalCount;
            // Number of pages of 20 items, rounded up
            int pageCount = total > 0 ? (total + 19) / 20 : 1;
            // Kind 5: 0 items still give one page, and 41 items give (41 + 19) / 20 = 3. The page
            // count goes to createButtonDrawable together with an ActionHandler of kind 4.
            Preconditions.createButtonDrawable(nativeMainActivity3, pageCount, new ActionHandler(videoGridPanel, 4));
            return MediaHelper.UNIT;
        }
    }
}
