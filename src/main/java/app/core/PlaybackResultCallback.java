/*
 * Callback with two unrelated jobs, chosen by which constructor built it. Branch 0 receives an
 * autoplay lookup result for a NativePlayerActivity: it either starts the next video, asking the
 * playlist to load more items when few playable ones remain, or shows the end-of-list state.
 * Branch 1 receives a byte count for an offline download and reports clamped progress through
 * OfflineCache. The owner, payload and id fields are shared by both branches and mean different
 * things in each.
 */
package app.core;

import androidx.media3.exoplayer.ExoPlayer;


import android.content.ContextWrapper;
import android.os.Handler;
import android.widget.Toast;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.OfflineDownloadService;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public final class PlaybackResultCallback implements ValueTransform {

  public final ContextWrapper owner;

  /**
   * Branch 0 stores the playlist key (which may be null) here; branch 1 stores the DownloadEntry.
   */
  public final Object payload;
  public final int branch;
  /**
   * Branch 0 stores the autoplay request id here; branch 1 stores the download's total byte count.
   */
  public final long id;

  public PlaybackResultCallback(long requestId, NativePlayerActivity nativePlayerActivity, String playlistKey) {
    this.branch = 0;
    this.owner = nativePlayerActivity;
    this.id = requestId;
    this.payload = playlistKey;
  }

  public PlaybackResultCallback(OfflineDownloadService offlineDownloadService, DownloadEntry downloadEntry, long total) {
    this.branch = 1;
    this.owner = offlineDownloadService;
    this.payload = downloadEntry;
    this.id = total;
  }

  @Override
  public final Object invoke(Object next) {
    switch (this.branch) {
      case 0:
        NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.owner;
        long requestId = this.id;
        String playlistKey = (String) this.payload;
        BaseEntry result = (BaseEntry) next;
        WeakReference weakReference = NativePlayerActivity.instanceRef;
        UtilsKt.checkParameterIsNotNull("result", result);
        // A result is dropped when the activity is closing, when a newer autoplay request has
        // replaced this one (the ids differ), or when autoplay has been turned off.
        if (!nativePlayerActivity.isFinishing() && !nativePlayerActivity.isDestroyed()) {
          if (requestId == nativePlayerActivity.autoplayRequestId) {
            if (nativePlayerActivity.autoplayActive) {
              if (result instanceof ReadyState) {
                nativePlayerActivity.hideLoading();
                VideoItem videoItem = ((ReadyState) result).next;
                String title = videoItem.title;
                String bvid = videoItem.bvid;
                Toast.makeText(nativePlayerActivity, nativePlayerActivity.getString(R.string.player_toast_autoplay, title), Toast.LENGTH_SHORT).show();
                Handler mainHandler = PlayUrlCache.mainHandler;
                long pageId = videoItem.cid;
                UtilsKt.checkParameterIsNotNull("currentBvid", bvid);
                // Counts playable items after the current video in the cached playlist; it stays 0
                // when there is no key, no cache entry, no loader or an empty list.
                int playableAhead = 0;
                if (playlistKey != null) {
                  MediaSource2 playlistEntry = (MediaSource2) PlayUrlCache.cache.get(playlistKey);
                  if (playlistEntry != null) {
                    ValueTransform loadMore = playlistEntry.loadMore;
                    if (loadMore != null) {
                      List items = (List) playlistEntry.currentItems.invoke();
                      if (!items.isEmpty()) {
                        Iterator it = items.iterator();
                        int i = 0;
                        // First pass looks for the item with the same bvid and, when pageId is
                        // non-zero, the same cid, so the exact page of a multi-page video is
                        // found.
                        while (true) {
                          if (!it.hasNext()) {
                            i = -1;
                            break;
                          }
                          VideoItem videoItem2 = (VideoItem) it.next();
                          if (UtilsKt.areEqual(videoItem2.bvid, bvid)) {
                            if (pageId == 0 || videoItem2.cid == pageId) {
                              break;
                            }
                          }
                          i++;
                        }
                        // If no exact page matches, the second pass settles for the first item
                        // with the same bvid.
                        if (i < 0) {
                          Iterator it2 = items.iterator();
                          i = 0;
                          while (true) {
                            if (!it2.hasNext()) {
                              i = -1;
                              break;
                            } else if (UtilsKt.areEqual(((VideoItem) it2.next()).bvid, bvid)) {
                              break;
                            } else {
                              i++;
                            }
                          }
                        }
                        // Counting starts just after the match, or from the head when nothing
                        // matched. Example: items [A, B(cid 2), B(cid 3), C, D] with current B cid
                        // 3 give i=2, so indexes 3 and 4 are checked.
                        int index = i < 0 ? 0 : i + 1;
                        int count = items.size();
                        for (; index < count; index++) {
                          if (PlayUrlCache.isPlayable((VideoItem) items.get(index))) {
                            playableAhead++;
                          }
                        }
                      }
                      // Two or fewer playable items ahead, including the empty-list case of 0,
                      // triggers loadMore so the queue is refilled before it runs out.
                      if (playableAhead <= 2) {
                        loadMore.invoke(new OptionChangeListener(0));
                      }
                    }
                  }
                }
                // The flag is set before playVideo so the new playback is recognised as started by
                // autoplay.
                nativePlayerActivity.autoplayStarted = true;
                nativePlayerActivity.playVideo(0L, bvid);
              } else {
                // Any result other than ReadyState or one of the three Category modes is
                // unexpected and throws ActionException; those modes all mean the list has ended.
                if (!(result.equals(Category.defaultMode) ? true : result.equals(Category.compactMode)) && !result.equals(Category.fullMode)) {
                  throw new ActionException(1, false);
                }
                nativePlayerActivity.hideLoading();
                Toast.makeText(nativePlayerActivity, nativePlayerActivity.getString(R.string.player_toast_source_list_end), Toast.LENGTH_SHORT).show();
                ExoPlayer player = nativePlayerActivity.player;
                if (player != null) {
                  player.stop();
                }
                nativePlayerActivity.showCompletionOverlay();
                nativePlayerActivity.refreshControls();
              }
            }
          }
        }
        return MediaHelper.UNIT;
      default:
        OfflineDownloadService offlineDownloadService = (OfflineDownloadService) this.owner;
        DownloadEntry downloadEntry = (DownloadEntry) this.payload;
        long total = this.id;
        boolean cancelRequested = OfflineDownloadService.cancelRequested;
        long loaded = (Long) next;
        // The reported count is capped at total, so a count of 1200 against a total of 1000
        // reports 1000 and progress never goes above complete.
        if (loaded > total) {
          loaded = total;
        }
        List list = OfflineCache.cachedEntries;
        OfflineCache.updateProgress(offlineDownloadService, downloadEntry, loaded, total);
        return MediaHelper.UNIT;
    }
  }
}
