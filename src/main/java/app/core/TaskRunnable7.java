/*
 * Background task whose behaviour is picked by kind; subject, payload and extra are cast to
 * different types for each kind. Kind 0 resolves a video's aid, moves or copies it between
 * favourite folders through the Bilibili web API, then posts the outcome to the grid view's main
 * handler. Kinds 1 and 2 forward the stored values to HistoryView.applyFirstSyncResult and
 * LivePlayerActivity.loadStreamInBackground. Kind 3 hides the player's loading state, may show a
 * dub-unavailable banner, and schedules a PlayerTask7 300 ms later.
 */
package app.core;

import android.util.Log;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public final class TaskRunnable7 implements Runnable {
   /**
    * 0 is the favourites move or copy, 1 the history sync result, 2 the live stream load and 3 the
    * native player dub result; run treats any value other than 0 to 2 as kind 3.
    */
   public final int kind;
   public final Object subject;
   /**
    * Holds the target folder id only for kind 0; kinds 1 to 3 pass the value on to their callee
    * unchanged.
    */
   public final long targetMediaId;
   public final Object payload;
   public final Object extra;
   /**
    * Chooses move over copy only in kind 0; in kind 3 it gates the banner, and in kinds 1 and 2 it
    * is just forwarded.
    */
   public final boolean isMove;

   /** Kind 0: moves (isMove) or copies item from folder into the folder targetMediaId. */
   public TaskRunnable7(VideoItem item, FolderInfo folder, FavoritesGridView view, long targetMediaId, boolean isMove) {
      this.kind = 0;
      this.subject = item;
      this.payload = folder;
      this.extra = view;
      this.targetMediaId = targetMediaId;
      this.isMove = isMove;
   }

   public TaskRunnable7(HistoryView view, long targetMediaId, List payload, List extra, boolean isMove) {
      this.kind = 1;
      this.subject = view;
      this.targetMediaId = targetMediaId;
      this.payload = payload;
      this.extra = extra;
      this.isMove = isMove;
   }

   public TaskRunnable7(LivePlayerActivity activity, long targetMediaId, boolean isMove, Integer payload, Integer extra) {
      this.kind = 2;
      this.subject = activity;
      this.targetMediaId = targetMediaId;
      this.isMove = isMove;
      this.payload = payload;
      this.extra = extra;
   }

   public TaskRunnable7(NativePlayerActivity activity, boolean isMove, DubAudioTrack track, Page page, long targetMediaId) {
      this.kind = 3;
      this.subject = activity;
      this.isMove = isMove;
      this.payload = track;
      this.extra = page;
      this.targetMediaId = targetMediaId;
   }

   /**
    * Builds the same kind 0 task as the first constructor, with the parameters in another order.
    */
   public TaskRunnable7(VideoItem item, boolean isMove, FolderInfo info, long targetMediaId, FavoritesGridView view) {
      this.kind = 0;
      this.subject = item;
      this.isMove = isMove;
      this.payload = info;
      this.targetMediaId = targetMediaId;
      this.extra = view;
   }

   @Override
   public final void run() {
      switch(kind){
         case 0: {
            VideoItem item = (VideoItem)subject;
            FolderInfo folder = (FolderInfo)this.payload;
            long sourceMediaId = folder.folderId;
            FavoritesGridView view = (FavoritesGridView)extra;
            long aid = item.aid;
            // A non-positive aid means the item lacks one, so it is looked up by bvid. A failed
            // lookup leaves 0, which skips the request and makes success false.
            if(aid <= 0L) {
               VideoInfo info = BilibiliApi.getVideoPage(item.bvid);
               if(info != null) {
                  aid = info.aid;
               } else {
                  aid = 0L;
               }
            }

            boolean isMove = this.isMove;
            boolean success;
            if(aid > 0L) {
               long targetMediaId = this.targetMediaId;
               if(isMove) {
                  // The API takes a comma-separated resource list; here the list holds only the
                  // single aid.
                  List resources = UtilsKt.singletonListOf(aid);
                  try {
                     if(resources.isEmpty()) {
                        success = false;
                     } else {
                        // Both endpoints need the csrf token; without one no request is sent.
                        String csrf = BilibiliApi.getBiliJct();
                        if(csrf == null) {
                           success = false;
                        } else {
                           // Form body such as src_media_id=10&tar_media_id=20&resources=…&csrf=…,
                           // with the joined resource list URL-encoded in UTF-8.
                           String response = BilibiliApi.postForm("https://api.bilibili.com/x/v3/fav/resource/move",
                                 "src_media_id=" + sourceMediaId + "&tar_media_id=" + targetMediaId + "&resources="
                                 + URLEncoder.encode(CollectionUtils.joinTransformed(resources, ",", null, new LabelFormatter(5), 30), "UTF-8")
                                 + "&csrf=" + csrf, HttpHeaders.build(true, false));
                           if(response == null) {
                              success = false;
                           } else {
                              // A missing code reads as -1, so only an explicit code 0 counts as
                              // success; any other code is logged together with the raw response.
                              int code = new JSONObject(response).optInt("code", -1);
                              if(code != 0) {
                                 Log.w("BilibiliApi", "moveFavoriteResources code=" + code + " resp=" + response);
                              }
                              success = code == 0;
                           }
                        }
                     }
                  } catch (Exception e) {
                     // Any exception here, such as a JSON parse failure, is logged and yields
                     // false instead of escaping run.
                     Log.e("BilibiliApi", "moveFavoriteResources error", e);
                     success = false;
                  }
               } else {
                  List resources = UtilsKt.singletonListOf(aid);
                  try {
                     if(!resources.isEmpty()) {
                        String csrf = BilibiliApi.getBiliJct();
                        if(csrf != null) {
                           String joined = CollectionUtils.joinTransformed(resources, ",", null, new LabelFormatter(6), 30);
                           // The copy request also sends mid, the active account id from
                           // AccountStore, which the move request omits.
                           String response = BilibiliApi.postForm("https://api.bilibili.com/x/v3/fav/resource/copy",
                                 "src_media_id=" + sourceMediaId + "&tar_media_id=" + targetMediaId + "&mid=" + AccountStore.getActiveAccountId()
                                 + "&resources=" + URLEncoder.encode(joined, "UTF-8") + "&csrf=" + csrf,
                                 HttpHeaders.build(true, false));
                           if(response != null) {
                              int code = new JSONObject(response).optInt("code", -1);
                              if(code != 0) {
                                 Log.w("BilibiliApi", "copyFavoriteResources code=" + code + " resp=" + response);
                              }
                              success = code == 0;
                           } else {
                              success = false;
                           }
                        } else {
                           success = false;
                        }
                     } else {
                        success = false;
                     }
                  } catch (Exception e) {
                     Log.e("BilibiliApi", "copyFavoriteResources error", e);
                     success = false;
                  }
               }
            } else {
               success = false;
            }

            // The UI follow-up goes through the view's mainHandler rather than running inside this
            // task.
            view.mainHandler.post(new AsyncUpdateTask(view, success, isMove, item, folder));
            return;
         }
         case 1:
            HistoryView historyView = (HistoryView)subject;
            List others = (List)extra;
            boolean move = this.isMove;
            HistoryView.applyFirstSyncResult(historyView, this.targetMediaId, (List)this.payload, others, move);
            return;
         case 2:
            LivePlayerActivity.loadStreamInBackground((LivePlayerActivity)this.subject, this.targetMediaId, this.isMove, (Integer)this.payload, (Integer)extra);
            return;
         default: {
            NativePlayerActivity activity = (NativePlayerActivity)this.subject;
            DubAudioTrack track = (DubAudioTrack)this.payload;
            Page page = (Page)extra;
            activity.hideLoading();
            // The banner appears only when isMove is set and no track came back.
            if(this.isMove && track == null) {
               String message = activity.getString(R.string.player_banner_ai_dub_unavailable);
               activity.showBanner(message);
            }
            // PlayerTask7 for page and targetMediaId is posted with a 300 ms delay whether or not
            // the banner was shown.
            activity.mainHandler.postDelayed(new PlayerTask7(activity, page, this.targetMediaId, 5), 300L);
            return;
         }
      }
   }
}
