/*
 * Runs one of three card actions on a video card of a ManagerPanelView, chosen by the int given at
 * construction. Kind 0 removes a local favorite from the static LocalFavorites.entries list (the
 * whole entry or only the nodes of one kind), saves, deletes the removed thumbnail files under the
 * app's files directory, drops the card from the panel's items and shows a toast. Kind 1 only
 * forwards to the panel's removeFavorite. Any other kind opens a dialog: in local-favorites mode,
 * a node list built around a TabListBuilder; otherwise, an offline-download detail panel filled
 * from OfflineCache and kept current through a listener registered there. Every branch reads the
 * panel's items, grid and context.
 */
package app.core;

import android.view.Gravity;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.core.CollectionUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Each instance is a callback bound to one panel and one action; invoke branches on the kind fixed
 * at construction on every call, so one class serves the remove, forward and open-dialog uses.
 */
public final class CardActionHandler implements ValueTransform {
    /**
     * Selects the branch in invoke: 0 removes a local favorite, 1 delegates removal to the panel,
     * and every other value opens a detail dialog.
     */
    public final int kind;
    /**
     * The panel whose context, items list, grid and isLocalFavorites flag the branches read and
     * change; removal and dialog state live there, not in this object.
     */
    public final ManagerPanelView host;

    public CardActionHandler(ManagerPanelView managerPanelView, int i) {
        this.kind = i;
        this.host = managerPanelView;
    }

    @Override
    public final Object invoke(Object obj) {
        // Every branch returns MediaHelper.UNIT, so callers get nothing from the result; all the work is
        // done through storage, files and the panel.
        int i = this.kind;
        ManagerPanelView managerPanelView = this.host;
        switch (i) {
            case 0: {
                // Kind 0 expects a VideoItem; any other argument type fails the cast with a
                // ClassCastException before anything is changed.
                VideoItem vItem = (VideoItem) obj;
                UtilsKt.checkParameterIsNotNull("v", vItem);
                String favKind = vItem.localFavKind;
                String bvid = vItem.bvid;
                // An empty localFavKind becomes null, which means the whole stored entry is
                // removed. A non-empty value removes only the nodes of that kind. Any value other
                // than "screenshot" or "bookmark" matches no node, so storage is left alone, yet
                // the card is still removed from the panel and the toast still shows.
                String kind = favKind.length() > 0 ? favKind : null;
                SharedPreferences sharedPreferences = LocalFavorites.prefs;
                // Starts empty so the file-delete loop further down does nothing when no entry or
                // no node matched.
                Iterable removedFiles = EmptyList.INSTANCE;
                UtilsKt.checkParameterIsNotNull("bvid", bvid);
                // Linear search for the first stored entry with this bvid; for entries [A, B, C]
                // and bvid B it stops at 1, and it ends at -1 when none matches. Only that first
                // entry is touched if bvids repeat.
                Iterator entryIterator = LocalFavorites.entries.iterator();
                int entryIndex = 0;
                while (true) {
                    if (!entryIterator.hasNext()) {
                        entryIndex = -1;
                        break;
                    } else if (UtilsKt.areEqual(((LocalFavVideo) entryIterator.next()).bvid, bvid)) {
                        break;
                    } else {
                        entryIndex++;
                    }
                }
                if (entryIndex >= 0) {
                    LocalFavVideo localFavVideo = LocalFavorites.entries.get(entryIndex);
                    if (kind == null) {
                        // Whole entry goes away: remove every stored thumbnail
                        LocalFavorites.entries.remove(entryIndex);
                        LocalFavorites.save();
                        // Gathers the thumbnail path of every node in the removed entry; the
                        // filter that follows keeps only non-empty paths, so no File is built for
                        // nodes without a thumbnail.
                        ArrayList thumbnails = new ArrayList(CollectionUtils.collectionSizeOrDefault(localFavVideo.nodes, 10));
                        for (Object node : localFavVideo.nodes) {
                            thumbnails.add(((LocalFavNode) node).thumbnailRel);
                        }
                        removedFiles = new ArrayList();
                        for (Object rel : thumbnails) {
                            if (((String) rel).length() > 0) {
                                ((ArrayList) removedFiles).add(rel);
                            }
                        }
                    } else {
                        Iterable nodes = localFavVideo.nodes;
                        ArrayList matching = new ArrayList<>();
                        ArrayList remaining = new ArrayList<>();
                        for (Object node : nodes) {
                            LocalFavNode localFavNode = (LocalFavNode) node;
                            // A node counts as a screenshot when screenshotRel is non-empty and as
                            // a bookmark when it is empty. For nodes with screenshotRel "a.png",
                            // "" and "b.png" and kind "bookmark", matching gets the second node
                            // and remaining gets the first and third.
                            if (kind.equals("screenshot") ? localFavNode.screenshotRel.length() > 0
                                    : kind.equals("bookmark") && localFavNode.screenshotRel.length() == 0) {
                                matching.add(node);
                                continue;
                            }
                            remaining.add(node);
                        }
                        // When no node matched, nothing is written and no file is deleted.
                        if (!matching.isEmpty()) {
                            // Removing the last node drops the whole entry instead of keeping it
                            // with an empty node list; otherwise the entry is replaced by
                            // copyWithUpdate's copy, built from the current time and the remaining
                            // nodes.
                            if (remaining.isEmpty()) {
                                LocalFavorites.entries.remove(entryIndex);
                            } else {
                                LocalFavorites.entries.set(entryIndex, LocalFavVideo.copyWithUpdate(localFavVideo, System.currentTimeMillis(), remaining));
                            }
                            // Storage is saved before any thumbnail file is deleted, so the saved
                            // list no longer refers to those files when they go.
                            LocalFavorites.save();
                            // Only the thumbnails of the removed nodes are collected; the
                            // remaining nodes keep their files.
                            ArrayList thumbnails = new ArrayList(CollectionUtils.collectionSizeOrDefault(matching, 10));
                            for (Object node : matching) {
                                thumbnails.add(((LocalFavNode) node).thumbnailRel);
                            }
                            removedFiles = new ArrayList();
                            for (Object rel : thumbnails) {
                                if (((String) rel).length() > 0) {
                                    ((ArrayList) removedFiles).add(rel);
                                }
                            }
                        }
                    }
                }
                // Deletes each collected path relative to the app's internal files directory.
                // File.delete reports a missing file by returning false, and any exception is
                // caught, so a failed delete never stops the card from being removed.
                for (Object next : removedFiles) {
                    String rel = (String) next;
                    Context context = managerPanelView.getContext();
                    UtilsKt.checkNotNullParam("getContext(...)", context);
                    UtilsKt.checkParameterIsNotNull("rel", rel);
                    if (rel.length() != 0) {
                        try {
                            new File(context.getFilesDir(), rel).delete();
                        } catch (Exception e) {
                            // deleting the file is best effort
                        }
                    }
                }
                // The card is matched on both bvid and localFavKind, so a card for the same video
                // with another kind stays in the list; on -1 the list is left unchanged.
                Iterator itemIterator = managerPanelView.items.iterator();
                int itemIndex = 0;
                while (true) {
                    if (!itemIterator.hasNext()) {
                        itemIndex = -1;
                        break;
                    }
                    VideoItem videoItem = (VideoItem) itemIterator.next();
                    if (UtilsKt.areEqual(videoItem.bvid, bvid) && UtilsKt.areEqual(videoItem.localFavKind, favKind)) {
                        break;
                    }
                    itemIndex++;
                }
                if (itemIndex >= 0) {
                    managerPanelView.removeAt(itemIndex);
                }
                // Shown in every case, even when neither storage nor the list held a match.
                Toast.makeText(managerPanelView.getContext(), R.string.card_option_removed, Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                VideoItem vItem = (VideoItem) obj;
                UtilsKt.checkParameterIsNotNull("v", vItem);
                // Kind 1 does nothing here beyond the null check; all removal work is in the
                // panel's removeFavorite.
                managerPanelView.removeFavorite(vItem);
                break;
            }
            default: {
                // Every kind other than 0 and 1 opens a dialog for the video, and
                // host.isLocalFavorites decides which one.
                VideoItem video = (VideoItem) obj;
                UtilsKt.checkParameterIsNotNull("video", video);
                ScreenGridView screenGridView = managerPanelView.grid;
                if (managerPanelView.isLocalFavorites) {
                    Context context = managerPanelView.getContext();
                    Activity activity = null;
                    // Both dialogs need an Activity; when the panel's context is not an Activity,
                    // the call does nothing and no message is shown.
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                    }
                    if (activity != null) {
                        Flag flag = new Flag();
                        // Finds the card's adapter position by bvid and localFavKind, the same
                        // pair that identifies a card in kind 0.
                        Iterator itemIterator = managerPanelView.items.iterator();
                        int position = 0;
                        while (true) {
                            if (!itemIterator.hasNext()) {
                                position = -1;
                                break;
                            }
                            VideoItem videoItem = (VideoItem) itemIterator.next();
                            if (UtilsKt.areEqual(videoItem.bvid, video.bvid) && UtilsKt.areEqual(videoItem.localFavKind, video.localFavKind)) {
                                break;
                            }
                            position++;
                        }
                        ViewHolder viewHolder = screenGridView.findViewHolderForAdapterPosition(position);
                        // itemView stays null when the grid has no bound view holder at that
                        // position, for example when the card is scrolled off screen.
                        View itemView = viewHolder != null ? viewHolder.itemView : null;
                        String bvid = video.bvid;
                        String favKind = video.localFavKind;
                        RequestValueProvider requestValueProvider = new RequestValueProvider(17);
                        FavoriteRemover primaryRemover = new FavoriteRemover(managerPanelView, flag, video);
                        // Both removers get the same Flag object and the same video, in different
                        // argument order, so a change one makes to the flag is visible to the
                        // other.
                        FavoriteRemover secondaryRemover = new FavoriteRemover(flag, managerPanelView, video);
                        TabListBuilder tabListBuilder = new TabListBuilder(activity, bvid, requestValueProvider, primaryRemover, itemView, secondaryRemover, favKind);
                        // Every dp size below is multiplied by this density; at 2.0 the corner
                        // radius is 32 px and the list area 960 × 880 px.
                        float scale = tabListBuilder.density;
                        OverlayDismisser currentOverlay = tabListBuilder.adapter;
                        // Only build a new dialog when none is showing
                        if (currentOverlay == null || !currentOverlay.isShowing()) {
                            // The title source is the first video from getAllVideos with this
                            // bvid, or null when none matches. The node list is looked up
                            // separately in LocalFavorites.entries.
                            Iterator allIterator = LocalFavorites.getAllVideos().iterator();
                            Object stored;
                            do {
                                if (!allIterator.hasNext()) {
                                    stored = null;
                                    break;
                                }
                                stored = allIterator.next();
                            } while (!UtilsKt.areEqual(((LocalFavVideo) stored).bvid, bvid));
                            tabListBuilder.video = (LocalFavVideo) stored;
                            LocalFavVideo current = null;
                            for (Object entry : LocalFavorites.entries) {
                                if (UtilsKt.areEqual(((LocalFavVideo) entry).bvid, bvid)) {
                                    current = (LocalFavVideo) entry;
                                    break;
                                }
                            }
                            // Nodes are sorted before filtering, so the list keeps
                            // KeyComparator2(27) order (by position in the video).
                            Iterable sortedNodes = current != null ? CollectionUtils.sortedWith(current.nodes, new KeyComparator2(27)) : EmptyList.INSTANCE;
                            ArrayList visibleNodes = new ArrayList<>();
                            for (Object node : sortedNodes) {
                                LocalFavNode localFavNode = (LocalFavNode) node;
                                // A kindFilter of "screenshot" keeps only nodes with a screenshot,
                                // and "bookmark" keeps only nodes without one. Any other value
                                // keeps every node; for example, three nodes with two screenshots
                                // give 2, 1 or 3 visible nodes in turn.
                                String listKind = tabListBuilder.kindFilter;
                                if (UtilsKt.areEqual(listKind, "screenshot") ? localFavNode.screenshotRel.length() <= 0
                                        : UtilsKt.areEqual(listKind, "bookmark") && localFavNode.screenshotRel.length() != 0) {
                                    continue;
                                }
                                visibleNodes.add(node);
                            }
                            // The filtered, mutable list; its size feeds the count line and
                            // decides whether the empty message shows.
                            tabListBuilder.items = CollectionUtils.toMutableList(visibleNodes);
                            AppPrefs appPrefs = AppPrefs.INSTANCE;
                            // Text sizes here apply appFontScale once. At 1.2 the title is 20 ×
                            // 1.2 = 24.
                            LinearLayout layout = new LinearLayout(activity);
                            layout.setOrientation(1);
                            layout.setClickable(true);
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setColor(AppPrefs.isLightTheme() ? -1 : -14013910);
                            // Used both as the corner radius and, cast to int, as the top and
                            // bottom padding; at density 1.5 that is 24.0 and 24.
                            float cornerRadius = 16 * scale;
                            gradientDrawable.setCornerRadius(cornerRadius);
                            // The stroke width is truncated to whole pixels: 1 × 1.5 gives 1.
                            gradientDrawable.setStroke((int) (1 * scale), AppPrefs.isLightTheme() ? 520093696 : 872415231);
                            layout.setBackground(gradientDrawable);
                            int horizontalPadding = (int) (20 * scale);
                            int verticalPadding = (int) cornerRadius;
                            layout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                            TextView titleView = new TextView(activity);
                            LocalFavVideo favorite = tabListBuilder.video;
                            String title;
                            // Falls back to an empty title when no stored video matched or its
                            // title is null.
                            if (favorite == null || (title = favorite.title) == null) {
                                title = "";
                            }
                            titleView.setText(title);
                            titleView.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                            ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 20.0d), titleView);
                            titleView.setTypeface(Typeface.DEFAULT_BOLD);
                            titleView.setMaxLines(2);
                            titleView.setEllipsize(TextUtils.TruncateAt.END);
                            layout.addView(titleView);
                            TextView countView = new TextView(activity);
                            // Counts the nodes left after the kind filter, not all stored nodes of
                            // the video.
                            countView.setText(countView.getContext()
                                    .getString(R.string.local_fav_node_count, Integer.valueOf(tabListBuilder.items.size())));
                            countView.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                            ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0d), countView);
                            countView.setPadding(0, (int) (4 * scale), 0, (int) (8 * scale));
                            layout.addView(countView);
                            RecyclerView recyclerView = new RecyclerView(activity, null);
                            recyclerView.getContext();
                            // A vertical, non-reversed linear list; with setHasFixedSize(false)
                            // the RecyclerView relayouts when its item count changes.
                            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), 1, false));
                            recyclerView.setHasFixedSize(false);
                            // The adapter is stored in tabListBuilder.tablist and the view in
                            // tabListBuilder.recyclerView, so the builder can reach both after the
                            // dialog is shown.
                            recyclerView.setAdapter(tabListBuilder.tablist = new MultiTypeAdapter(2, tabListBuilder));
                            tabListBuilder.recyclerView = recyclerView;
                            // The list box is fixed at 480 × 440 dp whatever the node count, so
                            // the empty message appears below an empty area instead of replacing
                            // it.
                            layout.addView(recyclerView, new LinearLayout.LayoutParams((int) (480 * scale), (int) (440 * scale)));
                            TextView emptyView = new TextView(activity);
                            // setTextResAndCheckTheme sets the empty text, and its boolean result
                            // picks one of the two text colours.
                            emptyView.setTextColor(UiHelper.setTextResAndCheckTheme(R.string.local_fav_empty, emptyView) ? 1929379840 : -1375731713);
                            ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 18.0d), emptyView);
                            emptyView.setGravity(Gravity.CENTER);
                            // GONE (8) when there are visible nodes and VISIBLE (0) when the
                            // filtered list is empty; the builder keeps it in text.
                            emptyView.setVisibility(!tabListBuilder.items.isEmpty() ? 8 : 0);
                            tabListBuilder.text = emptyView;
                            layout.addView(emptyView, new LinearLayout.LayoutParams(-1, (int) (60 * scale)));
                            LinkedHashSet activeOverlays = OverlayDismisser.pendingSessions;
                            // The OverlayDismisser that showOverlay returns is kept in
                            // tabListBuilder.adapter, the field checked before building, and
                            // ControllerReset(tabListBuilder, 2) is handed to showOverlay as a
                            // callback.
                            View overlayView = (tabListBuilder.adapter = MediaHelper2.showOverlay(tabListBuilder.activity, layout, null, 0.0F, false, null,
                                    new ControllerReset(tabListBuilder, 2), null, 316)).target;
                            if (overlayView != null) {
                                // Posted on the overlay's view, so WorkerTask runs in a later
                                // UI-thread message, after the view hierarchy has been added;
                                // nothing is posted when showOverlay returned no target view.
                                overlayView.post(new WorkerTask(tabListBuilder, recyclerView, 7));
                            }
                        }
                    }
                } else {
                    Context context = managerPanelView.getContext();
                    Activity activity = null;
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                    }
                    if (activity != null) {
                        // Remembers the adapter position of the focused grid card in
                        // host.pendingPosition before the dialog opens; it stays unchanged when
                        // nothing in the grid has focus or the focused view is not inside an item.
                        View findFocus = screenGridView.findFocus();
                        if (findFocus != null) {
                            View findItemContainer = screenGridView.findContainingItemView(findFocus);
                            ViewHolder viewHolderForView = findItemContainer == null ? null : screenGridView.getChildViewHolder(findItemContainer);
                            if (viewHolderForView != null) {
                                managerPanelView.pendingPosition = viewHolderForView.getAbsoluteAdapterPosition();
                            }
                        }
                        // The panel gets two callbacks that both hold the host panel:
                        // DispatchTask2 also holds the video, and ActionTask3 a tag of 1.
                        DownloadDetailPanel downloadDetailPanel = new DownloadDetailPanel(activity, video, new DispatchTask2(managerPanelView, video, 14), new ActionTask3(managerPanelView, 1));
                        float f = downloadDetailPanel.scale;
                        String offlineId = video.offlineId;
                        // A blank offlineId is treated like none, which leads to the not-ready
                        // toast below instead of a dialog.
                        if (StringUtils2.isNullOrBlank(offlineId)) {
                            offlineId = null;
                        }
                        DownloadEntry findEntry;
                        if (offlineId != null) {
                            List cachedEntries = OfflineCache.cachedEntries;
                            findEntry = OfflineCache.findEntry(activity, offlineId);
                        } else {
                            findEntry = null;
                        }
                        // No dialog is built without a cache entry, so every field read from
                        // entryRef below has a DownloadEntry behind it.
                        if (findEntry == null) {
                            Toast.makeText(activity, R.string.offline_cache_error_not_ready, Toast.LENGTH_SHORT).show();
                        } else {
                            // Each ValueHolder is a shared mutable box. The buttons, the retry
                            // action and ResolveCallback are given the boxes before every view
                            // exists and read whatever is stored later; for example, overlayRef is
                            // filled only after showOverlay returns. entryRef is the only box
                            // filled at once.
                            ValueHolder entryRef = new ValueHolder();
                            entryRef.value = findEntry;
                            ValueHolder overlayRef = new ValueHolder();
                            ValueHolder titleRef = new ValueHolder();
                            ValueHolder stateRef = new ValueHolder();
                            ValueHolder qualityRef = new ValueHolder();
                            ValueHolder sizeRef = new ValueHolder();
                            ValueHolder durationRef = new ValueHolder();
                            ValueHolder sourceRef = new ValueHolder();
                            ValueHolder ownerRef = new ValueHolder();
                            ValueHolder detailBtnRef = new ValueHolder();
                            ValueHolder playBtnRef = new ValueHolder();
                            ValueHolder resumeBtnRef = new ValueHolder();
                            LinearLayout newLayout = new LinearLayout(activity);
                            newLayout.setOrientation(1);
                            newLayout.setClickable(true);
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            AppPrefs appPrefs = AppPrefs.INSTANCE;
                            gradientDrawable.setColor(AppPrefs.isLightTheme() ? -1 : -14013910);
                            // The same 16 dp radius and 1 dp stroke as the node list dialog, but
                            // with 24 dp side padding and 20 dp top and bottom padding.
                            gradientDrawable.setCornerRadius(16.0f * f);
                            gradientDrawable.setStroke((int) (1.0f * f), AppPrefs.isLightTheme() ? 520093696 : 872415231);
                            newLayout.setBackground(gradientDrawable);
                            int horizontalPadding = (int) (24.0f * f);
                            int verticalPadding = (int) (f * 20.0f);
                            newLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                            TextView textView = new TextView(activity);
                            String title = ((DownloadEntry) entryRef.value).title;
                            // Falls back to the bvid when StringUtils2.isNullOrBlank rejects the title.
                            textView.setText(StringUtils2.isNullOrBlank(title) ? ((DownloadEntry) entryRef.value).bvid : title);
                            textView.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                            double titleSize = 20.0d;
                            // Here the font scale is applied once, as in the node list dialog.
                            ViewUtils.setTextSizeSp((float) (titleSize * AppPrefs.appFontScale()), textView);
                            textView.setTypeface(Typeface.DEFAULT_BOLD);
                            textView.setMaxLines(2);
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            textView.setPadding(0, 0, 0, (int) (12.0f * f));
                            titleRef.value = textView;
                            newLayout.addView(textView);
                            String stateLabel = activity.getString(R.string.offline_cache_info_state);
                            UtilsKt.checkNotNullParam("getString(...)", stateLabel);
                            String statusText = downloadDetailPanel.statusText((DownloadEntry) entryRef.value);
                            // Each info row is given its own box and a TextBinder with a distinct
                            // int tag; the same boxes go to the retry action and to
                            // ResolveCallback.
                            newLayout.addView(downloadDetailPanel.createInfoRow(stateLabel, statusText, new TextBinder(stateRef, 1)));
                            String qualityLabel = activity.getString(R.string.offline_cache_info_quality);
                            UtilsKt.checkNotNullParam("getString(...)", qualityLabel);
                            String[] qualityParts = new String[2];
                            DownloadEntry entry = (DownloadEntry) entryRef.value;
                            qualityParts[0] = entry.qualityLabel;
                            qualityParts[1] = DownloadDetailPanel.codecName(entry.codec);
                            // Quality and codec name are joined with " · ", and any part StringUtils2.isNullOrBlank
                            // rejects is dropped. If only one part remains, it shows alone without
                            // the separator.
                            Iterable parts = UtilsKt.listOfArgs(qualityParts);
                            ArrayList qualityTexts = new ArrayList<>();
                            for (Object part : parts) {
                                if (!StringUtils2.isNullOrBlank((String) part)) {
                                    qualityTexts.add(part);
                                }
                            }
                            // The 62 is passed to joinToString as is. Parts "A" and "B" give "A ·
                            // B", and an empty list gives an empty value.
                            newLayout.addView(downloadDetailPanel.createInfoRow(qualityLabel, CollectionUtils.joinToString(qualityTexts, " · ", null, null, 62), new TextBinder(qualityRef, 2)));
                            String sizeLabel = activity.getString(R.string.offline_cache_info_size);
                            UtilsKt.checkNotNullParam("getString(...)", sizeLabel);
                            newLayout.addView(downloadDetailPanel.createInfoRow(sizeLabel, DownloadDetailPanel.formatSizeText((DownloadEntry) entryRef.value), new TextBinder(sizeRef, 3)));
                            String durationLabel = activity.getString(R.string.offline_cache_info_duration);
                            UtilsKt.checkNotNullParam("getString(...)", durationLabel);
                            newLayout.addView(downloadDetailPanel.createInfoRow(durationLabel, DownloadDetailPanel.formatDuration(((DownloadEntry) entryRef.value).durationSec), new TextBinder(durationRef, 4)));
                            String sourceLabel = activity.getString(R.string.offline_cache_info_source);
                            UtilsKt.checkNotNullParam("getString(...)", sourceLabel);
                            DownloadEntry sourceEntry = (DownloadEntry) entryRef.value;
                            // For bvid "X" and cid 42 the row reads "X · CID 42".
                            newLayout.addView(downloadDetailPanel.createInfoRow(sourceLabel, sourceEntry.bvid + " · CID " + sourceEntry.cid, new TextBinder(sourceRef, 5)));
                            // The location row is added only when remoteBase passes the
                            // isNullOrBlank check, and unlike the other rows it gets no box or
                            // binder.
                            if (!StringUtils2.isNullOrBlank(((DownloadEntry) entryRef.value).remoteBase)) {
                                String locationLabel = activity.getString(R.string.offline_cache_info_location);
                                UtilsKt.checkNotNullParam("getString(...)", locationLabel);
                                newLayout.addView(downloadDetailPanel.createInfoRow(locationLabel, ((DownloadEntry) entryRef.value).remoteBase, null));
                            }
                            String ownerLabel = activity.getString(R.string.offline_cache_info_owner);
                            UtilsKt.checkNotNullParam("getString(...)", ownerLabel);
                            String ownerName = ((DownloadEntry) entryRef.value).ownerName;
                            // "-" stands in for an owner name that StringUtils2.isNullOrBlank rejects.
                            newLayout.addView(downloadDetailPanel.createInfoRow(ownerLabel, StringUtils2.isNullOrBlank(ownerName) ? "-" : ownerName, new TextBinder(ownerRef, 6)));
                            LinearLayout newLayoutWithGravity = UiHelper.newLayoutWithGravity(activity, 0, 16);
                            // The button row sits 18 dp below the info rows.
                            newLayoutWithGravity.setPadding(0, (int) (18.0f * f), 0, 0);
                            String detailText = activity.getString(R.string.offline_cache_open_detail);
                            UtilsKt.checkNotNullParam("getString(...)", detailText);
                            // The detail and play buttons take the same three objects in different
                            // argument order, which selects a different OfflineActionTask
                            // constructor for each.
                            detailBtnRef.value = downloadDetailPanel.createChipButton(detailText, false, new OfflineActionTask(overlayRef, downloadDetailPanel, entryRef));
                            String playText = activity.getString(R.string.offline_cache_play_local);
                            UtilsKt.checkNotNullParam("getString(...)", playText);
                            playBtnRef.value = downloadDetailPanel.createChipButton(playText, false, new OfflineActionTask(downloadDetailPanel, entryRef, overlayRef));
                            String retryText = activity.getString(R.string.offline_cache_retry);
                            UtilsKt.checkNotNullParam("getString(...)", retryText);
                            // The retry action gets every box, including the boxes of all three
                            // other buttons and its own.
                            OfflineCacheAction retryDownloadAction = new OfflineCacheAction(downloadDetailPanel, entryRef, titleRef, stateRef, qualityRef, sizeRef, durationRef, sourceRef, ownerRef, resumeBtnRef, playBtnRef, detailBtnRef);
                            View createChipButton = downloadDetailPanel.createChipButton(retryText, false, retryDownloadAction);
                            // The retry button is VISIBLE only when isPausedOrFailed accepts the
                            // entry's state, and GONE otherwise.
                            createChipButton.setVisibility(DownloadDetailPanel.isPausedOrFailed(((DownloadEntry) entryRef.value).state) ? 0 : 8);
                            resumeBtnRef.value = createChipButton;
                            String deleteText = activity.getString(R.string.offline_cache_delete);
                            UtilsKt.checkNotNullParam("getString(...)", deleteText);
                            // The delete button is the only one created with true as the second
                            // argument, and its DispatchTask2 reads the overlay from overlayRef
                            // when it runs.
                            View deleteButton = downloadDetailPanel.createChipButton(deleteText, true, new DispatchTask2(overlayRef, downloadDetailPanel, false, 27));
                            Object detailButton = detailBtnRef.value;
                            if (detailButton == null) {
                                // If throwUninitialized returns, throw null raises a
                                // NullPointerException, so the code never continues without a
                                // button.
                                UtilsKt.throwUninitialized("detailBtn");
                                throw null;
                            }
                            // Each button has width 0 and weight 1 and so gets an equal share of
                            // the row; a GONE retry button takes no space, and then three buttons
                            // split the row.
                            newLayoutWithGravity.addView((TextView) detailButton, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            Object playButton = playBtnRef.value;
                            if (playButton == null) {
                                UtilsKt.throwUninitialized("playBtn");
                                throw null;
                            }
                            TextView playView = (TextView) playButton;
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                            // Every button after the first gets an 8 dp left margin; at density
                            // 2.0 that is 16 px.
                            layoutParams.leftMargin = (int) (f * 8.0f);
                            newLayoutWithGravity.addView(playView, layoutParams);
                            Object resumeButton = resumeBtnRef.value;
                            if (resumeButton == null) {
                                UtilsKt.throwUninitialized("resumeBtn");
                                throw null;
                            }
                            TextView resumeView = (TextView) resumeButton;
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                            layoutParams2.leftMargin = (int) (8.0f * f);
                            newLayoutWithGravity.addView(resumeView, layoutParams2);
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                            layoutParams3.leftMargin = (int) (f * 8.0f);
                            newLayoutWithGravity.addView(deleteButton, layoutParams3);
                            newLayout.addView(newLayoutWithGravity);
                            ValueHolder callbackRef = new ValueHolder();
                            // ResolveCallback gets the same boxes as the retry action and is added
                            // to OfflineCache.listeners before the overlay exists; callbackRef
                            // keeps it for the CancelClick given to showOverlay.
                            ResolveCallback resolveCallback = new ResolveCallback(entryRef, downloadDetailPanel, overlayRef, titleRef, stateRef, qualityRef, sizeRef, durationRef, sourceRef, ownerRef, resumeBtnRef, playBtnRef, detailBtnRef);
                            callbackRef.value = resolveCallback;
                            List cachedEntries = OfflineCache.cachedEntries;
                            OfflineCache.listeners.add(resolveCallback);
                            LinkedHashSet activeOverlays = OverlayDismisser.pendingSessions;
                            // The panel is 560 dp wide, as tall as its content, and centred
                            // (gravity 17, Gravity.CENTER); 376 is passed to showOverlay as is.
                            OverlayDismisser shownOverlay = MediaHelper2.showOverlay(downloadDetailPanel.activity, newLayout,
                                    new FrameLayout.LayoutParams((int) (560 * f), -2, 17), 0.0F, false, null, new CancelClick(callbackRef, 3), null, 376);
                            // Filling overlayRef here is what lets the delete, detail and play
                            // actions reach the dialog that holds them.
                            overlayRef.value = shownOverlay;
                            View view = shownOverlay.target;
                            if (view != null) {
                                // OverlayPostAction, given the detail button's box, runs in a
                                // later UI-thread message after the overlay view is attached;
                                // nothing is posted when there is no target view.
                                view.post(new OverlayPostAction(detailBtnRef, 4));
                            }
                        }
                    }
                }
                // The dialog branch returns here whether or not a dialog was shown.
                return MediaHelper.UNIT;
            }
        }
        // Reached by kinds 0 and 1 through their breaks.
        return MediaHelper.UNIT;
    }
}
