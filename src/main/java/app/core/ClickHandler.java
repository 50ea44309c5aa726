/*
 * Routes clicks from many screens through one View.OnClickListener, choosing the behaviour by the
 * int kind given at construction. Each instance captures two objects, target and arg, and onClick
 * casts them to the types that its kind expects before acting. Most branches hand an item to a
 * callback, an adapter or an activity method. Others read the clicked row's adapter position and
 * map it to an entry in a list held by the activity, then start an Activity, show a Toast or
 * reload a list. The captured types must match kind, or the casts throw ClassCastException at
 * click time.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.DynamicDetailActivity;
import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.UpSpaceActivity;
import com.elvetix.bt.VideoDetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ClickHandler implements View.OnClickListener {
    /**
     * First captured object, whose type is fixed by kind: for example a SearchResultLayout for
     * kinds 0 to 2, a RecyclerView.ViewHolder for kinds 20, 23 and 24, and a ChannelItem for the
     * default branch.
     */
    public final Object target;
    /**
     * Second captured object, usually the clicked item or the screen that owns the list; its type
     * must also agree with kind.
     */
    public final Object arg;
    /**
     * Selects the branch in onClick; 0 to 28 have their own cases, and every other value falls to
     * the default branch.
     */
    public final int kind;

    public ClickHandler(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        Object arg = this.arg;

        switch (this.kind) {
            // Kinds 0 to 2 pass the captured search result to one of three callbacks on the
            // results layout, one per item type: users, bangumi items and articles.
            case 0: {
                SearchResultLayout resultsView = (SearchResultLayout) target;
                SearchUserItem userItem = (SearchUserItem) arg;
                resultsView.focusHandler.invoke(userItem);
                return;
            }
            case 1: {
                SearchResultLayout resultsView = (SearchResultLayout) target;
                BangumiItem resultItem = (BangumiItem) arg;
                resultsView.textClickHandler.invoke(resultItem);
                return;
            }
            case 2: {
                SearchResultLayout resultsView = (SearchResultLayout) target;
                ArticleItem articleItem = (ArticleItem) arg;
                resultsView.focusDispatcher.invoke(articleItem);
                return;
            }
            case 3:
                BaseModel.openDynamicDetail((Context) target, (ArticleItem) arg);
                return;
            case 4:
                // Kind 4 flips the shared focused flag before running the update task, so the task
                // sees the new value; false becomes true and true becomes false on each click.
                LayoutState focusState = (LayoutState) target;
                UiUpdateTask updateTask = (UiUpdateTask) arg;
                focusState.focused = !focusState.focused;
                updateTask.invoke();
                return;
            case 5:
                ((FavoritesGridView) target).setSortKey((String) arg);
                return;
            case 6: {
                UserListAdapter userListAdapter = (UserListAdapter) target;
                FollowingUser followingUser = (FollowingUser) arg;
                userListAdapter.clickListener.invoke(followingUser);
                return;
            }
            case 7:
                FollowingView.openUpSpace((FollowingView) target, (HeaderUpItem) arg);
                return;
            // The action runs while the dialog is still showing, and the dialog is dismissed only
            // once the action returns.
            case 8: {
                Action action = (Action) target;
                android.app.Dialog dialog = (android.app.Dialog) arg;
                action.invoke();
                dialog.dismiss();
                return;
            }
            // Kind 9 is an on-screen key: target is the key's label and arg the panel whose input
            // field receives it; "⌫" removes the last character, and any other label is appended
            // as it stands.
            case 9:
                String digit = (String) target;
                SearchPanel searchPanel = (SearchPanel) arg;
                if (UtilsKt.areEqual(digit, "⌫")) {
                    EditText currentText = searchPanel.inputField;
                    if (currentText == null) {
                        // inputField must be set before any key is pressed; when it is null the
                        // helper is called with "input", and the throw null after it ends the
                        // branch if the helper returns.
                        UtilsKt.throwUninitialized("input");
                        throw null;
                    }
                    CharSequence text = currentText.getText();
                    // A missing text counts as length 0, so nothing is deleted; for "123" the
                    // length is 3 and delete(2, 3) leaves "12".
                    int length = text != null ? text.length() : 0;
                    if (length > 0) {
                        EditText editable = searchPanel.inputField;
                        if (editable == null) {
                            UtilsKt.throwUninitialized("input");
                            throw null;
                        }
                        Editable editableText = editable.getText();
                        if (editableText != null) {
                            editableText.delete(length - 1, length);
                        }
                    }
                } else {
                    TextView textView = searchPanel.inputField;
                    if (textView == null) {
                        UtilsKt.throwUninitialized("input");
                        throw null;
                    }
                    textView.append(digit);
                }
                // The cursor is moved to the end after every key so that input keeps going onto
                // the end; appending "4" to "12" puts it at 3.
                EditText editText = searchPanel.inputField;
                if (editText == null) {
                    UtilsKt.throwUninitialized("input");
                    throw null;
                }
                CharSequence text2 = editText.getText();
                editText.setSelection(text2 != null ? text2.length() : 0);
                return;
            case 10: {
                HomeTabView homeTabView = (HomeTabView) target;
                RotatedTextView tabView = (RotatedTextView) arg;
                // While the tab strip is in its reorder mode, clicks are ignored entirely, including
                // the focus change.
                if (!homeTabView.focusController.running) {
                    // indexOf gives -1 when the view is not in tabViews, and the clamp then treats
                    // the click as one on the first tab.
                    int index = homeTabView.tabViews.indexOf(tabView);
                    if (index < 0) {
                        index = 0;
                    }
                    Context context = tabView.getContext();
                    // Only the main activity tracks the active region; in any other Context this
                    // step is skipped.
                    if (context instanceof NativeMainActivity) {
                        ((NativeMainActivity) context).setActiveRegion(ActiveRegion.TABS);
                    }
                    // Clicking the already selected tab reloads it; any other tab is switched to.
                    if (index == homeTabView.currentIndex) {
                        homeTabView.reloadCurrentTab();
                    } else {
                        homeTabView.selectTab(index);
                    }
                }
                return;
            }
            case 11:
                ((InteractiveChoiceController) target).seekToNode(((InteractiveStoryNode) arg).edgeId);
                return;
            case 12: {
                // Kind 12 mirrors kind 10 for the category panel: no action while its paging
                // helper is running, a reload when the selected page is clicked again, and a page
                // switch otherwise.
                CategoryPanel categoryPanel = (CategoryPanel) target;
                RotatedTextView tabView = (RotatedTextView) arg;
                if (!categoryPanel.pagingHelper.running) {
                    int index = categoryPanel.tabViews.indexOf(tabView);
                    if (index < 0) {
                        index = 0;
                    }
                    Context context = tabView.getContext();
                    if (context instanceof NativeMainActivity) {
                        ((NativeMainActivity) context).setActiveRegion(ActiveRegion.TABS);
                    }
                    if (index == categoryPanel.selectedIndex) {
                        categoryPanel.reloadCurrentPage();
                    } else {
                        categoryPanel.selectPage(index);
                    }
                }
                return;
            }
            case 13:
                ((ProfileView) target).onOptionSelected((String) arg);
                return;
            case 14:
                // Kind 14 deletes a file named by the holder's value, resolved against the
                // activity's files directory, and then always exits the player; a null or empty
                // name skips the delete.
                ValueHolder valueHolder = (ValueHolder) target;
                NativePlayerActivity pA = (NativePlayerActivity) arg;
                String tmpPath = (String) valueHolder.value;
                if (tmpPath != null) {
                    UtilsKt.checkParameterIsNotNull("context", pA);
                    if (tmpPath.length() != 0) {
                        // Any exception thrown while deleting is swallowed, so exitPlayer below is
                        // still reached.
                        try {
                            new File(pA.getFilesDir(), tmpPath).delete();
                        } catch (Exception e) {
                        }
                    }
                }
                pA.exitPlayer();
                return;
            case 15:
                // Kind 15 puts the overlay in button mode and records which entry was clicked,
                // falling back to index 0 when the entry is not in the list.
                NativePlayerActivity pB = (NativePlayerActivity) target;
                InteractionType entry = (InteractionType) arg;
                pB.controlMode = OverlayControlMode.BUTTONS;
                int idx = pB.interactionEntries.indexOf(entry);
                if (idx < 0) {
                    idx = 0;
                }
                pB.selectedEntryIndex = idx;
                // In touch mode the menu opens anchored to the clicked view, so view must not be
                // null there; otherwise focus moves to the interaction bar. handleInteraction runs
                // in both cases.
                if (pB.getWindow().getDecorView().isInTouchMode()) {
                    UtilsKt.checkNotNull(view);
                    pB.openEntryMenu(view);
                } else {
                    pB.focusInteractionBar();
                }
                pB.handleInteraction(entry);
                return;
            case 16:
                // Kind 16 runs the supplied completion action in place of exiting; the player
                // exits only when no action was given.
                Action onComplete = (Action) target;
                NativePlayerActivity pC = (NativePlayerActivity) arg;
                if (onComplete != null) {
                    onComplete.invoke();
                    return;
                } else {
                    pC.exitPlayer();
                    return;
                }
            case 17: {
                // Kind 17 removes every entry from the map captured as target, closes the filter
                // popup and then switches the view to the RECOMMEND list.
                Map map = (Map) target;
                PgcHomeView pgcHomeView = (PgcHomeView) arg;
                map.clear();
                pgcHomeView.dismissFilterPopup();
                pgcHomeView.selectEntry(ListQuery.RECOMMEND);
                return;
            }
            case 18:
                ((BlurContainer) target).performSearch(((HotItem) arg).keyword);
                return;
            case 19: {
                // Kind 19 works like kind 0 but hands the user to the result adapter's listener.
                ResultAdapter resultAdapter = (ResultAdapter) target;
                SearchUserItem userItem = (SearchUserItem) arg;
                resultAdapter.listener.invoke(userItem);
                return;
            }
            case 20:
                // Kind 20 opens the dynamic behind the clicked row; position -1 means the holder
                // is not bound to an adapter row, and the click is then ignored.
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) target;
                LoginFrameLayout mainLayout = (LoginFrameLayout) arg;
                int pos = holder.getAbsoluteAdapterPosition();
                if (pos != -1) {
                    // The adapter position indexes items directly, so that list must stay in step
                    // with what the adapter shows.
                    DynamicTimelineItem dynamic = (DynamicTimelineItem) mainLayout.items.get(pos);
                    // Prefer the dynamic's own content, then the original one, skipping locked or unknown content
                    DynamicContent candidate = dynamic.content;
                    if (candidate == null || candidate.kind == DynamicType.LOCKED || candidate.kind == DynamicType.UNKNOWN) {
                        candidate = dynamic.originalContent;
                        if (candidate == null || candidate.kind == DynamicType.LOCKED || candidate.kind == DynamicType.UNKNOWN) {
                            candidate = null;
                        }
                    }
                    // When neither content can be shown, the click ends with the locked toast.
                    if (candidate == null) {
                        Toast.makeText(mainLayout.getContext(), mainLayout.getContext().getString(R.string.up_space_dynamic_locked_toast), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String bvid = candidate.bvid;
                    String title = candidate.title;
                    // The branch is chosen by the kind's ordinal, so reordering the DynamicType
                    // constants changes which branch each kind takes; ordinals above 6 throw
                    // ActionException.
                    switch (candidate.kind.ordinal()) {
                        // Ordinal 0 is a video: the preference picks between the detail page,
                        // which gets cover and stats extras, and the player, which gets only the
                        // bvid.
                        case 0: {
                            Intent intent;
                            AppPrefs appPrefs = AppPrefs.INSTANCE;
                            if (AppPrefs.isVideoDetailBeforePlay()) {
                                intent = new Intent(mainLayout.getContext(), VideoDetailActivity.class);
                                intent.putExtra("bvid", bvid);
                                intent.putExtra("title", title);
                                intent.putExtra("pic", candidate.cover);
                                intent.putExtra("view", candidate.view);
                                intent.putExtra("danmaku", candidate.danmaku);
                                intent.putExtra("duration", candidate.duration);
                            } else {
                                intent = new Intent(mainLayout.getContext(), NativePlayerActivity.class);
                                intent.putExtra("bvid", bvid);
                            }
                            mainLayout.getContext().startActivity(intent);
                            return;
                        }
                        case 1:
                        case 2:
                        // Ordinals 1 to 3 open the dynamic detail screen, filled from both the
                        // chosen content and the dynamic that wraps it.
                        case 3: {
                            String authorName = dynamic.authorName;
                            String authorFace = dynamic.authorFace;
                            String desc = candidate.desc;
                            List<String> images = candidate.images;
                            String timeStr = Preconditions.formatRelativeTime(dynamic.pubTs);
                            String pubLoc = dynamic.pubLocation;
                            // Comment thread id: a positive article id for articles, else the
                            // content's own id if positive, else the dynamic's. An article with
                            // articleId 0 and commentOid 0 therefore uses dynamic.commentOid.
                            long commentOid = (candidate.kind == DynamicType.ARTICLE && candidate.articleId > 0)
                                    ? candidate.articleId
                                    : (candidate.commentOid > 0 ? candidate.commentOid : dynamic.commentOid);
                            // Articles always use comment type 12; other kinds use the content's
                            // type unless it is 0, in which case the dynamic's type is used.
                            int commentType = candidate.kind == DynamicType.ARTICLE
                                    ? 12
                                    : (candidate.commentType != 0 ? candidate.commentType : dynamic.commentType);
                            Context context = mainLayout.getContext();
                            Intent intent = new Intent(mainLayout.getContext(), DynamicDetailActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("author_name", authorName);
                            intent.putExtra("author_face", authorFace);
                            intent.putExtra("desc", desc);
                            // The image list is copied into a new ArrayList because the extra
                            // needs one; images must not be null, since that constructor throws
                            // NullPointerException on null.
                            intent.putStringArrayListExtra("images", new ArrayList<>(images));
                            intent.putExtra("pubdate", timeStr);
                            intent.putExtra("pub_location", pubLoc);
                            intent.putExtra("comment_oid", commentOid);
                            intent.putExtra("comment_type", commentType);
                            intent.putExtra("image_width", candidate.imageWidth);
                            intent.putExtra("image_height", candidate.imageHeight);
                            intent.putExtra("dynamic_id", candidate.dynamicId);
                            context.startActivity(intent);
                            return;
                        }
                        case 4:
                            // Ordinal 4 can't be opened here, and a toast says so.
                            Toast.makeText(mainLayout.getContext(), mainLayout.getContext().getString(R.string.up_space_dynamic_open_on_phone), Toast.LENGTH_SHORT).show();
                            return;
                        case 5:
                        case 6:
                            Toast.makeText(mainLayout.getContext(), mainLayout.getContext().getString(R.string.up_space_dynamic_locked_toast), Toast.LENGTH_SHORT).show();
                            return;
                        default:
                            throw new ActionException(1, false);
                    }
                }
                return;
            case 21:
                // Kinds 21 and 22 open the captured dynamic or video through the up-space
                // activity.
                UpSpaceActivity uSA = (UpSpaceActivity) target;
                DynamicTimelineItem dTi = (DynamicTimelineItem) arg;
                uSA.openDynamic(dTi);
                return;
            case 22:
                ((UpSpaceActivity) target).openVideo((VideoItem) arg);
                return;
            case 23:
                // Kind 23 indexes dynamicsList with the row position; apart from the -1 check, it
                // relies on that position lying within the list.
                RecyclerView.ViewHolder holder23 = (RecyclerView.ViewHolder) target;
                UpSpaceActivity upSpace = (UpSpaceActivity) arg;
                int pos23 = holder23.getAbsoluteAdapterPosition();
                if (pos23 != -1) {
                    DynamicTimelineItem dynamic23 = (DynamicTimelineItem) upSpace.dynamicsList.get(pos23);
                    upSpace.openDynamic(dynamic23);
                    return;
                }
                return;
            case 24:
                // Kind 24 handles a row in the up-space list, whose meaning depends on listMode;
                // each branch checks the position against the list shown in that mode.
                RecyclerView.ViewHolder xVar = (RecyclerView.ViewHolder) target;
                UpSpaceActivity uSA24 = (UpSpaceActivity) arg;
                int pos24 = xVar.getAbsoluteAdapterPosition();
                if (pos24 != -1) {
                    // The locals alias fields under other names: collections is savedList,
                    // subscriptions is collections, dynamics is savedItems and favorites is
                    // collectionVideos.
                    ArrayList videoList = uSA24.videoItems;
                    ArrayList dynList = uSA24.dynamicsList;
                    ArrayList collections = uSA24.savedList;
                    ArrayList subscriptions = uSA24.collections;
                    ArrayList dynamics = uSA24.savedItems;
                    ArrayList favorites = uSA24.collectionVideos;
                    // The branch is chosen by ordinal: 0 videoItems, 1 collections, 2
                    // collectionVideos, 3 dynamicsList, 4 savedList and 5 savedItems.
                    switch (uSA24.listMode.ordinal()) {
                        case 0:
                            if (pos24 >= 0 && pos24 < videoList.size()) {
                                uSA24.openVideo((VideoItem) videoList.get(pos24));
                                return;
                            }
                            return;
                        case 3:
                            if (pos24 < 0 || pos24 >= dynList.size()) return;
                            DynamicTimelineItem itA1 = (DynamicTimelineItem) dynList.get(pos24);
                            uSA24.openDynamic(itA1);
                            return;
                        case 2:
                            if (pos24 < 0 || pos24 >= favorites.size()) return;
                            VideoItem video = (VideoItem) favorites.get(pos24);
                            uSA24.openVideo(video);
                            return;
                        case 4: {
                            // Opening a saved folder: the generation counter is bumped, loading is
                            // cleared, paging is reset to page 1 with more pages expected, and the
                            // clicked position is kept. The item list is emptied and the adapter
                            // notified before the first page is requested, so the old folder's
                            // rows are not left on screen.
                            if (pos24 < 0 || pos24 >= collections.size()) return;
                            SavedItem item = (SavedItem) collections.get(pos24);
                            uSA24.savedItemsGeneration++;
                            uSA24.savedItemsLoading = false;
                            uSA24.currentSavedFolder = item;
                            uSA24.savedListScrollPos = pos24;
                            dynamics.clear();
                            uSA24.savedItemsPage = 1;
                            uSA24.savedItemsHasMore = true;
                            uSA24.listMode = ListMode.SAVED_VIDEOS;
                            ObservableAdapter videoAdapter = uSA24.videoAdapter;
                            if (videoAdapter != null) {
                                videoAdapter.notifyDataSetChanged();
                            }
                            uSA24.refreshTabStyles();
                            uSA24.loadSavedItems(true, new UpSpaceCallback(uSA24, 7));
                            return;
                        }
                        case 1:
                            // Opening a collection follows the same reset as saved folders:
                            // position kept, mode switched, video list emptied, paging reset,
                            // adapter and tabs refreshed, and then the first page is loaded.
                            if (pos24 >= 0 && pos24 < subscriptions.size()) {
                                CollectionInfo source = (CollectionInfo) subscriptions.get(pos24);
                                uSA24.collectionListScrollPos = pos24;
                                uSA24.listMode = ListMode.COLLECTION_VIDEOS;
                                uSA24.currentCollection = source;
                                uSA24.collectionVideos.clear();
                                uSA24.collectionVideosPage = 1;
                                uSA24.collectionVideosHasMore = true;
                                ObservableAdapter videoAdapter = uSA24.videoAdapter;
                                if (videoAdapter != null) {
                                    videoAdapter.notifyDataSetChanged();
                                }
                                uSA24.refreshTabStyles();
                                uSA24.loadCollectionVideos(true, new UpSpaceCallback(uSA24, 6));
                                return;
                            }
                            return;
                        case 5:
                            if (pos24 < 0 || pos24 >= dynamics.size()) return;
                            VideoItem itA = (VideoItem) dynamics.get(pos24);
                            uSA24.openVideo(itA);
                            return;
                        default:
                            throw new ActionException(1, false);
                    }
                }
                return;
            case 25: {
                // Kind 25: the row position counts within the current page of episodes, so the
                // page start is added to reach the full list; with a page start of 50, row 3 opens
                // episodes[53].
                EpisodeViewHolder epv = (EpisodeViewHolder) target;
                VideoDetailActivity player = (VideoDetailActivity) arg;
                int pos25 = epv.getAbsoluteAdapterPosition();
                int sectionOffset = player.getEpisodePageStart();
                ArrayList epList25 = player.episodes;
                int epPos = sectionOffset + pos25;
                if (pos25 == -1 || epPos >= epList25.size()) return;
                player.currentSection = DetailSection.EPISODES;
                // episodeIndex stores the position within the page, not the index into the full
                // list.
                player.episodeIndex = pos25;
                player.refreshSectionStyles();
                Episode episode = (Episode) epList25.get(epPos);
                long cid = episode.cid;
                String bvid = episode.bvid;
                player.openPlayer(cid, episode.aid, bvid);
                return;
            }
            case 26:
                NavItemHolder navHolder = (NavItemHolder) target;
                // Kind 26 selects the related row, restyles the sections and then shows the detail
                // tip for that row's bvid.
                VideoDetailActivity videoDetail = (VideoDetailActivity) arg;
                ArrayList related = videoDetail.relatedItems;
                int relPos = navHolder.getAbsoluteAdapterPosition();
                if (relPos != -1 && relPos < related.size()) {
                    videoDetail.currentSection = DetailSection.RELATED;
                    videoDetail.relatedIndex = relPos;
                    videoDetail.refreshSectionStyles();
                    VideoDetailActivity.showDetailTip(videoDetail, ((RelatedItem) related.get(relPos)).bvid, 13);
                    return;
                }
                return;
            case 27:
                ScrollHostWrapper hostWrapper = (ScrollHostWrapper) target;
                SelectionAdapter selectionAdapter = (SelectionAdapter) arg;
                int itemPos = hostWrapper.getAbsoluteAdapterPosition();
                if (itemPos == -1) return;
                VideoCardView cardView = hostWrapper.host;
                // A card marked not interested never loads its item; a click runs the undo handler
                // if one is set, and does nothing otherwise.
                if (cardView.notInterested) {
                    Action undoHandler = cardView.getOnUndoDislike();
                    if (undoHandler != null) {
                        undoHandler.invoke();
                        return;
                    }
                    return;
                }
                selectionAdapter.loader.invoke(selectionAdapter.items.get(itemPos));
                return;
            case 28: {
                WatchStatsView watchStats = (WatchStatsView) target;
                VideoItem videoItem = (VideoItem) arg;
                // The clicked view is looked up among the item views, and the entry at that index
                // in currentList is used; the captured item is the fallback when the view is not
                // found or the list has no such entry.
                int itemPos28 = ListUtils.indexOf(watchStats.itemViews, view);
                VideoItem target28 = null;
                if (itemPos28 >= 0) {
                    target28 = (VideoItem) ListUtils.getOrNull(itemPos28, watchStats.currentList);
                }
                if (target28 != null) {
                    videoItem = target28;
                }
                boolean live = videoItem.isLive;
                long epId = videoItem.epId;
                long cid = videoItem.cid;
                String owner = videoItem.ownerName;
                String cover = videoItem.pic;
                String title = videoItem.title;
                String bvid = videoItem.bvid;
                if (live) {
                    // For live items the bvid field holds the room id; if it does not parse as a
                    // number, nothing is opened.
                    Long roomId = NumberParser.parseLongOrNull(bvid);
                    if (roomId != null) {
                        long roomIdValue = roomId;
                        Context ctx28 = watchStats.getContext();
                        Intent intent28 = new Intent(watchStats.getContext(), LivePlayerActivity.class);
                        intent28.putExtra("room_id", (int) roomIdValue);
                        intent28.putExtra("title", title);
                        intent28.putExtra("cover", cover);
                        intent28.putExtra("uname", owner);
                        ctx28.startActivity(intent28);
                        return;
                    }
                    return;
                }
                Intent intent;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                if (AppPrefs.isVideoDetailBeforePlay()) {
                    intent = new Intent(watchStats.getContext(), VideoDetailActivity.class);
                    intent.putExtra("bvid", bvid);
                    intent.putExtra("title", title);
                    intent.putExtra("pic", cover);
                    intent.putExtra("owner_name", owner);
                    intent.putExtra("owner_mid", videoItem.ownerMid);
                    intent.putExtra("cid", cid);
                    // ep_id is added only when positive, so the receiving screen finds no such
                    // extra for items that are not episodes.
                    if (epId > 0) {
                        intent.putExtra("ep_id", epId);
                    }
                } else {
                    intent = new Intent(watchStats.getContext(), NativePlayerActivity.class);
                    intent.putExtra("bvid", bvid);
                    intent.putExtra("cid", cid);
                    if (epId > 0) {
                        intent.putExtra("ep_id", epId);
                    }
                }
                watchStats.getContext().startActivity(intent);
                return;
            }
            default:
                // The default branch turns a visible row into an absolute index by adding
                // scrollOffset; with offset 20, row 2 selects index 22.
                ChannelItem channelItem = (ChannelItem) target;
                WatchStatsView watchStats7 = (WatchStatsView) arg;
                int itemPos7 = channelItem.getAbsoluteAdapterPosition();
                if (itemPos7 != -1) {
                    watchStats7.selectIndex(watchStats7.scrollOffset + itemPos7, true);
                    return;
                }
                return;
        }
    }
}
