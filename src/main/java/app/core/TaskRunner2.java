/*
 * Runs one small job chosen by mode, reading its objects from target, payload and arg and casting
 * them to the types that branch expects. Some branches do blocking work and then post the result
 * to a handler: paging through watch-later results, fetching filter conditions or replies, or
 * running a whole offline download. Other branches apply a fetched result to a view, and several
 * drop it when arg no longer matches the view's current request id, room, generation or query. The
 * constructors differ only in argument order, and the third always builds mode 20, which runs the
 * default branch.
 */
package app.core;

import androidx.media3.exoplayer.PlayerMessage;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.OfflineDownloadService;
import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public final class TaskRunner2 implements Runnable {
    /**
     * Selects the branch of run; each branch casts target and payload to the types it expects, so
     * the creator must pass objects that match the mode.
     */
    public final int mode;
    /**
     * Meaning depends on mode: a request id, room id, generation, percentage, padding, service
     * start id, quality code or list index.
     */
    public final int arg;
    public final Object target;
    public final Object payload;

    /**
     * The last parameter is the mode; arg comes before payload here.
     */
    public TaskRunner2(Object di, int arg, Object payload, int i) {
        this.mode = i;
        this.target = di;
        this.arg = arg;
        this.payload = payload;
    }

    /**
     * Same fields as the first constructor, with payload given before arg.
     */
    public TaskRunner2(Object di, Object task, int arg, int i) {
        this.mode = i;
        this.target = di;
        this.payload = task;
        this.arg = arg;
    }

    /**
     * Builds the default-branch job: arg is the request id the watch-stats list was loaded for,
     * and payload is that list.
     */
    public TaskRunner2(int i, WatchStatsView watchStatsView, List list3) {
        this.mode = 20;
        this.arg = i;
        this.target = watchStatsView;
        this.payload = list3;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ScreenGridView listView = null;
        JSONObject selObj = null;
        switch (mode) {
            case 0:
                // A player message delivered on its target's thread (media3's PlayerMessage): arg
                // is the message type.
                try {
                    ((PlayerMessage) this.target).getTarget().handleMessage(this.arg, this.payload);
                } catch (Throwable th) {
                    // handleMessage may throw a checked exception, and sneakyThrow sends it out of
                    // run as it is; the throw keyword is never reached because sneakyThrow throws
                    // first.
                    throw sneakyThrow(th);
                }
                return;
            // Collects every watch-later page, keeps only finished items or items without
            // progress, and posts the result, an incomplete flag, arg and the activity to the main
            // handler.
            case 1: {
                VideoGridPanel qj = (VideoGridPanel) this.target;
                int random = this.arg;
                Activity activity = (Activity) this.payload;

                ArrayList r3 = new ArrayList();
                // Set when the listing ends early: a page failed to load, or a page came back
                // empty before the total was reached.
                Flag d = new Flag();
                int i = 1;
                // Pages hold 20 items. With total 45, pages 1, 2 and 3 are fetched, and the loop
                // stops after page 3 because 3 * 20 = 60 >= 45.
                while (true) {
                    SearchPage o = VideoGridPanel.fetchWatchLaterPage(i);
                    if (o == null) {
                        d.value = true;
                        break;
                    } else {
                        int i2 = o.total;
                        ArrayList arrayList = o.items;
                        // An empty page is accepted only when it is the last page by count; an
                        // earlier empty page means the list ended short, so the flag is set and
                        // collection stops.
                        if (!arrayList.isEmpty() || i * 20 >= i2) {
                            r3.addAll(arrayList);
                            if (i * 20 >= i2) {
                                break;
                            } else {
                                i++;
                            }
                        } else {
                            d.value = true;
                            break;
                        }
                    }
                }
                ArrayList arrayList2 = new ArrayList();
                for (Object item : r3) {
                    VideoItem videoItem3 = (VideoItem) item;
                    int i5 = videoItem3.progress;
                    // Items with known progress are kept only when watched to within two units of the end
                    if (i5 >= 0) {
                        int duration = videoItem3.duration;
                        // A known progress with no positive duration is also dropped. Example:
                        // duration 600 keeps progress 598 and above and drops 597; negative
                        // progress skips this check and the item is kept.
                        if (duration <= 0 || i5 < duration - 2) {
                            continue;
                        }
                    }
                    arrayList2.add(item);
                }
                // arg is handed on unchanged together with the filtered list and the flag.
                qj.mainHandler.post(new TaskRunnable6(random, qj, d, arrayList2, activity, 1));

                return;
            }
            // Applies a fetched following list: clears the loading state, runs any queued request,
            // and rebuilds the adapter only if the answer still fits the current sort.
            case 2: {
                FollowingView followingView = (FollowingView) this.target;
                int i6 = this.arg;
                List list = (List) this.payload;
                followingView.loading = false;
                UserListAdapter userListAdapter = followingView.feedAdapter;
                followingView.loadingView.setVisibility(View.GONE);
                followingView.listController.finishLoading(true);
                // A request queued while loading runs now; the field is cleared afterwards either
                // way.
                ItemSource iLoadMore = followingView.pendingRequest;
                if (iLoadMore != null) {
                    iLoadMore.invoke();
                }
                followingView.pendingRequest = null;
                String str = followingView.currentQuery;
                // Maps the current query to the sort number the request was made with: rcmd is 1,
                // attention is 2, anything else is 3. An answer for another sort, or one arriving
                // while a tag or offset is set, is ignored.
                int z = 1;
                if (!UtilsKt.areEqual(str, "rcmd")) {
                    if (UtilsKt.areEqual(str, "attention")) {
                        z = 2;
                    } else {
                        z = 3;
                    }
                }
                if (z == i6 && followingView.currentTag == null && followingView.currentOffset == null) {
                    followingView.needsReload = false;
                    // A null list means the fetch failed. Sort 1 also shows a login prompt, and
                    // the list is emptied in either case.
                    if (list == null) {
                        if (i6 == 1) {
                            Toast.makeText(followingView.getContext(), R.string.following_sort_recommend_login_required, Toast.LENGTH_SHORT).show();
                        }
                        userListAdapter.items = EmptyList.INSTANCE;
                        userListAdapter.notifyDataSetChanged();
                    } else {
                        ArrayList arrayList = new ArrayList(IterableUtils.collectionSizeOrDefault(list, 10));
                        for (Iterator it = list.iterator(); it.hasNext(); ) {
                            DynUpItem dynUpItem = (DynUpItem) it.next();
                            long uid = dynUpItem.uid;
                            String name = dynUpItem.name;
                            String face = dynUpItem.face;
                            // Protocol-relative avatar URLs such as //host/a.jpg get an https:
                            // prefix.
                            if (StringUtils3.startsWith(face, "//", false)) {
                                face = "https:".concat(face);
                            }
                            // A user counts as updated when the item says so or when the id is
                            // already in followedIds.
                            boolean z2 = dynUpItem.hasUpdate || followingView.followedIds.contains(Long.valueOf(uid));
                            arrayList.add(new FollowingUser(uid, name, face, "", false, z2, followingView.specialIds.contains(Long.valueOf(uid)), 16));
                        }
                        // users holds the mutable list, and the adapter receives a list built from
                        // it.
                        followingView.users = CollectionsKt.toMutableList(arrayList);
                        userListAdapter.items = CollectionsKt.toList(followingView.users);
                        userListAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            // Shows first-sync progress arg in the history banner. This happens only while the
            // request held in the holder is still the view's active one, so a finished or replaced
            // request leaves the banner alone.
            case 3: {
                ValueHolder holder = (ValueHolder) this.target;
                HistoryView historyView = (HistoryView) this.payload;
                int i7 = this.arg;
                Object current = holder.value;
                if (current != null) {
                    ClearCallback dialog = historyView.activeRequest;
                    // The comparison is by identity, so an equal but different request object does
                    // not match.
                    if (dialog == current && dialog != null) {
                        String string = historyView.getContext().getString(R.string.history_first_sync_progress, Integer.valueOf(i7));
                        UtilsKt.checkNotNullExpressionValue("getString(...)", string);
                        dialog.banner.showPersistent(string);
                    }
                }
                return;
            }
            // Slides the banner row in from the left. This runs only while the overlay is visible
            // and its generation equals arg, so a show request from an earlier generation does
            // nothing.
            case 4: {
                HintBannerOverlay hintBannerOverlay = (HintBannerOverlay) this.target;
                int i9 = this.arg;
                LinearLayout linearLayout = (LinearLayout) this.payload;
                if (hintBannerOverlay.visible && i9 == hintBannerOverlay.generation) {
                    // The start offset is the row width plus 24 times density. Example: width 300
                    // px at density 2 starts at -348 px and slides to 0 over 400 ms.
                    float width = linearLayout.getWidth() + 24.0f * hintBannerOverlay.density;
                    linearLayout.setTranslationX(-width);
                    linearLayout.setVisibility(View.VISIBLE);
                    linearLayout.animate().translationX(0.0f).setDuration(400L).start();
                }
                return;
            }
            // Iterating a CopyOnWriteArraySet walks a snapshot, so tokens added or removed during
            // the loop do not disturb it.
            case 5: {
                Iterator it2 = ((CopyOnWriteArraySet) this.target).iterator();
                while (it2.hasNext()) {
                    Token token = (Token) it2.next();
                    // Released tokens are skipped. Each live token gets key arg queued unless arg
                    // is -1, is marked loading, and has its key passed to the payload consumer.
                    if (!token.isReleased) {
                        int i10 = this.arg;
                        if (i10 != -1) {
                            token.loadQueue.addKey(i10);
                        }
                        token.isLoading = true;
                        ((Consumer) this.payload).accept(token.key);
                    }
                }
                return;
            }
            case 6: {
                LivePlayerActivity livePlayerActivity = (LivePlayerActivity) this.target;
                int i11 = livePlayerActivity.roomId;
                int i12 = this.arg;
                LiveInteractInfo liveInteractInfo = (LiveInteractInfo) this.payload;
                // arg is the room the interact info was asked for: an answer for a room the
                // activity has left is discarded.
                if (i11 == i12) {
                    livePlayerActivity.onMembersUpdated(liveInteractInfo);
                    return;
                }
                return;
            }
            // setPadding takes left, top, right, bottom: arg sets top, right and bottom, and the
            // left padding is the view's current top position.
            case 7: {
                LinearLayout linearLayout2 = (LinearLayout) this.target;
                View view = (View) this.payload;
                int i15 = this.arg;
                linearLayout2.setPadding(view.getTop(), i15, i15, i15);
                return;
            }
            // Picks the banner text. A non-null page gets the codec-switch text; otherwise a
            // logged-in user is told which quality is unavailable, and anyone else gets the
            // switch-quality text.
            case 8: {
                Page page = (Page) this.target;
                NativePlayerActivity activity = (NativePlayerActivity) this.payload;
                int qualityCode = this.arg;
                String string;
                if (page != null) {
                    string = activity.getString(R.string.player_banner_switch_codec);
                } else if (BilibiliApi.loggedIn) {
                    QualityDesc quality = (QualityDesc) QualityDesc.byId.get(qualityCode);
                    // The label comes from the byId table; an unknown code uses pageLabel built
                    // from "P" and the code.
                    string = activity.getString(R.string.player_banner_quality_unavailable,
                            quality != null ? quality.label : StringUtils.pageLabel("P", qualityCode));
                } else {
                    string = activity.getString(R.string.player_banner_switch_quality);
                }
                activity.showBanner(string);
                return;
            }
            // Fails the first cache row whose requested quality equals arg. It stops its size
            // loading, clears ready and sets the error text, which is the preview error for a
            // preview stream and no-source otherwise, including for a null stream. If no row
            // matches, nothing changes.
            case 9: {
                StreamInfo streamInfo = (StreamInfo) this.payload;
                RowState rowState = null;
                for (Object next : ((OfflineCacheList) this.target).items) {
                    if (((RowState) next).requestedQn == this.arg) {
                        rowState = (RowState) next;
                        break;
                    }
                }
                RowState rowState2 = rowState;
                if (rowState2 != null) {
                    OfflineCacheList offlineCacheList = (OfflineCacheList) this.target;
                    rowState2.loadingSize = false;
                    rowState2.ready = false;
                    String string = offlineCacheList.activity.getString(streamInfo != null && streamInfo.preview ? R.string.offline_cache_error_preview : R.string.offline_cache_error_no_source);
                    UtilsKt.checkNotNullExpressionValue("getString(...)", string);
                    rowState2.errorText = string;
                    offlineCacheList.refreshItemViews(rowState2);
                    return;
                }
                return;
            }
            case 10:
                // Downloads one offline entry: resolves the stream, fetches video and audio, optionally uploads, then records the result
                try {
                    OfflineDownloadService offlineDownloadService = (OfflineDownloadService) this.target;
                    String str2 = (String) this.payload;
                    int i16 = this.arg;
                    // currentId names the entry in progress; every exit path resets it to empty.
                    offlineDownloadService.currentId = str2;
                    DownloadEntry findEntry = OfflineCache.findEntry(offlineDownloadService, str2);
                    // An entry that no longer exists ends this start at once.
                    if (findEntry == null) {
                        offlineDownloadService.stopSelfResult(i16);
                        offlineDownloadService.currentId = "";
                        return;
                    }
                    // The holder carries the latest saved entry, so the catch blocks and both
                    // download callbacks see the most recent state rather than the one first
                    // found.
                    ValueHolder holder = new ValueHolder();
                    holder.value = findEntry;
                    try {
                        // An id told to stop is paused rather than started.
                        if (OfflineDownloadService.idsToStop.contains(str2)) {
                            throw new AppException();
                        }
                        holder.value = OfflineCache.setState(offlineDownloadService, (DownloadEntry) holder.value, "downloading");
                        // A cancel request arriving after the state change records the id to
                        // resume and to stop, then pauses the entry through the AppException
                        // handler.
                        if (OfflineDownloadService.cancelRequested) {
                            OfflineDownloadService.idsToResume.add(str2);
                            OfflineDownloadService.idsToStop.add(str2);
                            throw new AppException();
                        }
                        BilibiliApi companion = BilibiliApi.INSTANCE;
                        DownloadEntry entry2 = (DownloadEntry) holder.value;
                        StreamInfo playUrlItem = companion.getVideoPlayUrl(entry2.epId, entry2.bvid, entry2.cid, entry2.qn, OfflineDownloadService.normalizeExtension(entry2.codec));
                        // With no URL for the saved quality and codec, the task is reset and the
                        // best available stream is tried instead; if that also fails, the playurl
                        // error is thrown.
                        if (playUrlItem == null) {
                            DownloadEntry resetTask = offlineDownloadService.resetTask((DownloadEntry) holder.value);
                            holder.value = resetTask;
                            playUrlItem = BilibiliApi.getVideoBestStream(resetTask.qn, resetTask.epId, resetTask.cid, resetTask.bvid);
                            if (playUrlItem == null) {
                                String string2 = offlineDownloadService.getString(R.string.offline_cache_error_playurl);
                                UtilsKt.checkNotNullExpressionValue("getString(...)", string2);
                                throw new IllegalStateException(string2.toString());
                            }
                        }
                        if (playUrlItem.isPreview()) {
                            String string3 = offlineDownloadService.getString(R.string.offline_cache_error_preview);
                            UtilsKt.checkNotNullExpressionValue("getString(...)", string3);
                            throw new IllegalStateException(string3.toString());
                        }
                        // A stream that no longer fits the task causes one reset and retry. The
                        // retry must return a full stream that fits, otherwise the stream-changed
                        // or preview error is thrown.
                        boolean z3 = !OfflineDownloadService.matchesTask((DownloadEntry) holder.value, playUrlItem);
                        if (z3) {
                            DownloadEntry resetTask2 = offlineDownloadService.resetTask((DownloadEntry) holder.value);
                            holder.value = resetTask2;
                            playUrlItem = companion.getVideoPlayUrl(resetTask2.epId, resetTask2.bvid, resetTask2.cid, resetTask2.qn, OfflineDownloadService.normalizeExtension(resetTask2.codec));
                            if (playUrlItem == null) {
                                String string32 = offlineDownloadService.getString(R.string.offline_cache_error_stream_changed);
                                UtilsKt.checkNotNullExpressionValue("getString(...)", string32);
                                throw new IllegalStateException(string32.toString());
                            } else if (playUrlItem.isPreview()) {
                                String string4 = offlineDownloadService.getString(R.string.offline_cache_error_preview);
                                UtilsKt.checkNotNullExpressionValue("getString(...)", string4);
                                throw new IllegalStateException(string4.toString());
                            } else if (!OfflineDownloadService.matchesTask((DownloadEntry) holder.value, playUrlItem)) {
                                String string6 = offlineDownloadService.getString(R.string.offline_cache_error_stream_changed);
                                UtilsKt.checkNotNullExpressionValue("getString(...)", string6);
                                throw new IllegalStateException(string6.toString());
                            }
                        }
                        // A null video URL becomes empty so that one blank check covers both
                        // cases.
                        String h = playUrlItem.videoUrl();
                        if (h == null) {
                            h = "";
                        }
                        if (StringUtils2.isBlank(h)) {
                            String string7 = offlineDownloadService.getString(R.string.offline_cache_error_no_source);
                            UtilsKt.checkNotNullExpressionValue("getString(...)", string7);
                            throw new IllegalStateException(string7.toString());
                        }
                        File videoFile = OfflineCache.videoFile(offlineDownloadService, (DownloadEntry) holder.value);
                        String baseUrl = MediaUtils.getBaseUrl(playUrlItem.hasSeparateAudio() ? MediaUtils.findAudioStream(playUrlItem) : null);
                        // A stream with separate audio but no audio URL cannot be saved and fails
                        // with no-source. An audio file is created only when separate audio has a
                        // non-blank URL.
                        if (playUrlItem.hasSeparateAudio() && StringUtils2.isBlank(baseUrl)) {
                            String string8 = offlineDownloadService.getString(R.string.offline_cache_error_no_source);
                            UtilsKt.checkNotNullExpressionValue("getString(...)", string8);
                            throw new IllegalStateException(string8.toString());
                        }
                        File audioFile = playUrlItem.hasSeparateAudio() && !StringUtils2.isBlank(baseUrl) ? OfflineCache.audioFile(offlineDownloadService, (DownloadEntry) holder.value) : null;
                        // The total size is the sum of both content lengths when positive.
                        // Example: 80 MB video plus 5 MB audio gives 85 MB; a sum of 0 or less
                        // keeps the entry's earlier total.
                        long length = ViewUtils.fetchContentLength(h);
                        long w = !StringUtils2.isBlank(baseUrl) ? ViewUtils.fetchContentLength(baseUrl) : 0L;
                        Long valueOf = Long.valueOf(length + w);
                        Long l2 = valueOf.longValue() > 0L ? valueOf : null;
                        long totalBytes = l2 != null ? l2.longValue() : ((DownloadEntry) holder.value).totalBytes;
                        // Progress starts from the bytes already on disk, so a resumed download
                        // shows its partial size first.
                        holder.value = OfflineCache.updateProgress(offlineDownloadService, (DownloadEntry) holder.value, OfflineDownloadService.totalLength(videoFile, audioFile), totalBytes);
                        // The video is fetched before the audio. Both callbacks share the holder,
                        // the files and totalBytes and differ only in their last argument.
                        offlineDownloadService.downloadFile(str2, h, videoFile, length, new DownloadCallback(holder, offlineDownloadService, videoFile, audioFile, totalBytes, 0));
                        if (audioFile != null && !StringUtils2.isBlank(baseUrl)) {
                            offlineDownloadService.downloadFile(str2, baseUrl, audioFile, w, new DownloadCallback(holder, offlineDownloadService, videoFile, audioFile, totalBytes, 1));
                        }
                        // After the downloads, the real size on disk replaces the estimate when it
                        // is positive.
                        Long downloadedBytes = Long.valueOf(OfflineDownloadService.totalLength(videoFile, audioFile));
                        Long l3 = downloadedBytes.longValue() <= 0L ? null : downloadedBytes;
                        if (l3 != null) {
                            totalBytes = l3.longValue();
                        }
                        OfflineEvents.onDownloaded(offlineDownloadService, (DownloadEntry) holder.value);
                        String uploadSources;
                        // Upload happens only for entries marked toRemote while the device
                        // capability is configured; otherwise uploadSources stays empty.
                        if (((DownloadEntry) holder.value).toRemote && DeviceCapability.isConfigured()) {
                            holder.value = OfflineCache.setState(offlineDownloadService, (DownloadEntry) holder.value, "uploading");
                            uploadSources = offlineDownloadService.uploadSources((DownloadEntry) holder.value, videoFile, audioFile, totalBytes);
                        } else {
                            uploadSources = "";
                        }
                        // Streams with separate audio and DASH info get a manifest file. It points
                        // at the uploaded file URLs when the upload returned sources, and at local
                        // file URIs otherwise; the audio entry is null if there is no audio file.
                        if (playUrlItem.hasSeparateAudio() && playUrlItem.dashInfo() != null) {
                            String f = !StringUtils2.isBlank(uploadSources) ? DeviceCapability.fileUrl((DownloadEntry) holder.value, videoFile.getName()) : videoFile.toURI().toASCIIString();
                            String f2 = audioFile != null ? !StringUtils2.isBlank(uploadSources) ? DeviceCapability.fileUrl((DownloadEntry) holder.value, audioFile.getName()) : audioFile.toURI().toASCIIString() : null;
                            CacheStore.writeText(OfflineCache.mpdFile(offlineDownloadService, (DownloadEntry) holder.value), MediaUtils.buildVideoUrl(playUrlItem, f, f2));
                        }
                        // After an upload the local copies are deleted, since the manifest already
                        // points at the remote files.
                        if (!StringUtils2.isBlank(uploadSources)) {
                            videoFile.delete();
                            if (audioFile != null) {
                                audioFile.delete();
                            }
                        }
                        // Marks the entry completed with both sizes set to the final byte count,
                        // an empty error and the finish time, then saves it.
                        holder.value = DownloadEntry.copy((DownloadEntry) holder.value, totalBytes, totalBytes, "completed", "", System.currentTimeMillis(), playUrlItem.hasSeparateAudio(), uploadSources, 64241663);
                        OfflineCache.saveEntry(offlineDownloadService, (DownloadEntry) holder.value);
                    } catch (AppException e2) {
                        if (!OfflineDownloadService.deletedIds.contains(str2)) {
                            offlineDownloadService.pauseTask((DownloadEntry) holder.value);
                        }
                    } catch (Exception e) {
                        // Errors for a deleted entry are dropped, so a removed task is not saved
                        // again.
                        if (!OfflineDownloadService.deletedIds.contains(str2)) {
                            // Any other error while the id is told to stop counts as a pause,
                            // not a failure.
                            if (OfflineDownloadService.idsToStop.contains(str2)) {
                                offlineDownloadService.pauseTask((DownloadEntry) holder.value);
                            } else {
                                // Catching InterruptedException clears the thread's interrupt
                                // flag, so it is set again for code further up the thread.
                                if (e instanceof InterruptedException) {
                                    Thread.currentThread().interrupt();
                                }
                                Log.w("OfflineDownload", "Offline download failed: " + str2, e);
                                DownloadEntry entry3 = (DownloadEntry) holder.value;
                                // The error text is the exception message, or the exception's
                                // simple class name when there is no message.
                                String message = e.getMessage();
                                if (message == null) {
                                    message = e.getClass().getSimpleName();
                                }
                                File videoFile2 = OfflineCache.videoFile(offlineDownloadService, (DownloadEntry) holder.value);
                                File audioFile2 = OfflineCache.audioFile(offlineDownloadService, (DownloadEntry) holder.value);
                                // The failed entry is saved with state failed, the message, the
                                // time and the size of the files still on disk.
                                DownloadEntry failed = DownloadEntry.copy(entry3, 0L, OfflineDownloadService.totalLength(videoFile2, audioFile2), "failed", message, System.currentTimeMillis(), false, null, 133464063);
                                holder.value = failed;
                                OfflineCache.saveEntry(offlineDownloadService, failed);
                            }
                        }
                    } finally {
                        // Always clears the current id and the deletedIds mark, and stops the
                        // service for this start id, whatever the outcome.
                        offlineDownloadService.currentId = "";
                        OfflineDownloadService.deletedIds.remove(str2);
                        offlineDownloadService.stopSelfResult(i16);
                    }
                    return;
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            // Fetches the entries for page arg with the given query, then posts them with the same
            // page and query to the view's handler.
            case 11: {
                PgcHomeView pgcHomeView = (PgcHomeView) this.target;
                int i18 = this.arg;
                ListQuery listQuery = (ListQuery) this.payload;
                List x = pgcHomeView.fetchEntries(i18, listQuery, false);
                pgcHomeView.handler.post(new TaskRunnable5(pgcHomeView, x, i18, listQuery));
                return;
            }
            // Loads the filter conditions for the tab's season type. selObj stays null after a
            // failed request, a non-zero code or a parse error, and is posted to the handler in
            // every case, so the view always gets an answer.
            case 12: {
                RawChar tab = (RawChar) this.target;
                PgcHomeView pgcHomeView2 = (PgcHomeView) this.payload;
                int i19 = this.arg;
                int seasonType = tab.getSeasonType();
                try {
                    String response = BilibiliApi.httpGet(10000, "https://api.bilibili.com/pgc/season/index/condition?season_type=" + seasonType + "&type=1", HttpHeaders.build(true, false));
                    if (response != null) {
                        JSONObject jSONObject = new JSONObject(response);
                        if (jSONObject.optInt("code") == 0) {
                            selObj = jSONObject.optJSONObject("data");
                        }
                    }
                } catch (Exception e3) {
                    Log.e("BilibiliApi", "getPgcConditions error", e3);
                }
                pgcHomeView2.handler.post(new FilterLoadTask(selObj, pgcHomeView2, i19));
                return;
            }
            // Fetches replies at arg for the panel's oid, passing 1 when sortMode is hot and 0
            // otherwise, then posts them with the payload object to the main handler.
            case 13: {
                CommentPanel panel = (CommentPanel) this.target;
                int i20 = this.arg;
                JSONObject jSONObject2 = (JSONObject) this.payload;
                JSONObject replies = BilibiliApi.fetchReplies(i20, panel.oid, "hot".equals(panel.sortMode) ? 1 : 0);
                CommentPanel.mainHandler().post(new TaskRunnable2(panel, jSONObject2, replies, 4));
                return;
            }
            // Shows arg as the download percentage in the banner; arg 42 fills the settings string
            // with 42.
            case 14: {
                BannerView bannerView = (BannerView) this.target;
                SettingsPanel2 settingsPanel2 = (SettingsPanel2) this.payload;
                int i21 = this.arg;
                String string9 = settingsPanel2.getContext().getString(R.string.settings_sw_video_downloading_pct, Integer.valueOf(i21));
                UtilsKt.checkNotNullExpressionValue("getString(...)", string9);
                bannerView.updateText(string9);
                return;
            }
            // Focuses the view at index arg, or the first view when the index is out of range; an
            // empty list focuses nothing. The scroll adjustment is posted to the scroll view, so
            // it runs after the focus change.
            case 15: {
                ArrayList arrayList = (ArrayList) this.target;
                int i22 = this.arg;
                ScrollView searchBarController = (ScrollView) this.payload;
                View view2 = (View) CollectionsKt.getOrNull(i22, arrayList);
                if (view2 == null) {
                    view2 = (View) CollectionsKt.firstOrNull(arrayList);
                }
                if (view2 != null) {
                    view2.requestFocus();
                }
                if (view2 != null) {
                    searchBarController.post(new ScrollAdjuster(view2, searchBarController, 1));
                    return;
                }
                return;
            }
            case 16: {
                // The popup host must be set before this runs; an unset host is reported through
                // throwUninitialized, and the throw null after it stops control from going on.
                ValueHolder valueHolder8 = (ValueHolder) this.target;
                Object popupHost = valueHolder8.value;
                if (popupHost == null) {
                    UtilsKt.throwUninitialized("popupHost");
                    throw null;
                }
                ((OverlayDismisser) popupHost).dismiss(true);
                ((ValueTransform) this.payload).invoke(this.arg);
                return;
            }
            // Only a ScreenGridView changes its selection, at the list size plus arg; with 10
            // items and arg 0 this is position 10.
            case 17: {
                RecyclerView recyclerView = (RecyclerView) this.target;
                ArrayList items = (ArrayList) this.payload;
                if (recyclerView instanceof ScreenGridView) {
                    listView = (ScreenGridView) recyclerView;
                }
                if (listView != null) {
                    listView.selectPosition(items.size() + this.arg, false);
                    return;
                }
                return;
            }
            case 18: {
                BadgeUpdater badgeUpdater = (BadgeUpdater) this.target;
                HashSet set = (HashSet) this.payload;
                int i26 = this.arg;
                // The id set is cleared and refilled in place rather than replaced, so anyone
                // holding the same set sees the new contents. Then the count is stored and each
                // action that is set runs.
                Set ids = badgeUpdater.ids;
                ids.clear();
                ids.addAll(set);
                badgeUpdater.count = i26;
                MainActivityAction mainActivityAction = badgeUpdater.firstAction;
                if (mainActivityAction != null) {
                    mainActivityAction.invoke();
                }
                MainActivityAction mainActivityAction2 = badgeUpdater.secondAction;
                if (mainActivityAction2 != null) {
                    mainActivityAction2.invoke();
                    return;
                }
                return;
            }
            // Focuses episode arg only if the episodes section still shows the group page the
            // holder belongs to; otherwise the request is stale and is dropped.
            case 19: {
                VideoDetailActivity detailActivity = (VideoDetailActivity) this.target;
                EpisodeViewHolder episodeViewHolder = (EpisodeViewHolder) this.payload;
                int i27 = this.arg;
                if (detailActivity.currentSection == DetailSection.EPISODES && detailActivity.episodePage == episodeViewHolder.group()) {
                    FollowingView.focusItemAt(detailActivity.episodeList, i27);
                }
                return;
            }
            // Applies a watch-stats list only when arg equals the view's current request id, so an
            // older, slower load cannot overwrite a newer one.
            default: {
                WatchStatsView watchStatsView = (WatchStatsView) this.target;
                FadingRecyclerView fadingRecyclerView = watchStatsView.recycler;
                List list2 = (List) this.payload;
                if (this.arg == watchStatsView.requestId) {
                    ListAdapter multiTypeAdapter2 = watchStatsView.adapter;
                    TextView textView2 = watchStatsView.emptyText;
                    watchStatsView.items = list2;
                    // An empty list shows the empty text and resets the adapter, the cached item
                    // views, the grid and the window to nothing; its layout listener gets no
                    // follow-up task.
                    if (list2.isEmpty()) {
                        textView2.setText(watchStatsView.getContext().getString(R.string.history_stats_empty));
                        textView2.setVisibility(View.VISIBLE);
                        fadingRecyclerView.setDescendantFocusability(393216);
                        EmptyList emptyList = EmptyList.INSTANCE;
                        multiTypeAdapter2.getClass();
                        multiTypeAdapter2.items = emptyList;
                        multiTypeAdapter2.notifyDataSetChanged();
                        watchStatsView.currentList = emptyList;
                        watchStatsView.itemViews.clear();
                        watchStatsView.gridContainer.removeAllViews();
                        watchStatsView.windowStart = 0;
                        watchStatsView.windowEnd = 0;
                        fadingRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutOnceListener(watchStatsView, null));
                    } else {
                        textView2.setVisibility(View.GONE);
                        watchStatsView.scrollOffset = 0;
                        watchStatsView.windowStart = 0;
                        // Only the first 20 items are bound at first: a list of 45 gives the
                        // window 0 to 20, and a list of 7 gives 0 to 7.
                        watchStatsView.windowEnd = Math.min(20, list2.size());
                        watchStatsView.loadingMore = false;
                        fadingRecyclerView.setDescendantFocusability(393216);
                        List list3 = list2.subList(watchStatsView.windowStart, watchStatsView.windowEnd);
                        multiTypeAdapter2.getClass();
                        UtilsKt.checkNotNullParameter("list", list3);
                        multiTypeAdapter2.items = list3;
                        multiTypeAdapter2.notifyDataSetChanged();
                        // The full list goes to a follow-up task, which is handed to a layout
                        // listener together with the view.
                        DanmakuTask headPin = new DanmakuTask(watchStatsView, list2, 14);
                        fadingRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutOnceListener(watchStatsView, headPin));
                    }
                }
                return;
            }
        }
    }

    // Rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Because T is erased, the cast checks nothing at runtime, so the original throwable is
        // thrown unchanged whether it is checked or not. The RuntimeException return type only
        // lets callers write throw before the call.
        throw (T) t;
    }
}
