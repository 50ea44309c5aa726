/*
 * Background job that resolves a video's aid and performs one account action with BilibiliApi,
 * chosen by type, then posts the outcome to the helper's mainHandler. When the item's aid is not
 * positive, the aid is fetched from the video page by bvid. Type 0 adds the video to watch later,
 * type 1 loads the active account's favorite folders for it, and any other type sends dislike
 * feedback for a recommendation. The blocking calls run on whichever thread runs this task, and
 * each branch posts exactly one result runnable, even on failure.
 */
package app.core;

import android.util.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedTask implements Runnable {
    /**
     * 0 selects watch later, 1 selects favorite folders, and any other value selects dislike
     * feedback.
     */
    public final int type;
    public final VideoItem item;
    public final CardOptionsHelper api;

    public FeedTask(VideoItem item, CardOptionsHelper api, int type) {
        this.type = type;
        this.item = item;
        this.api = api;
    }

    @Override
    public final void run() {
        int type = this.type;
        boolean success = false;
        switch (type) {
            case 0: {
                long item = this.item.aid;
                BilibiliApi bili = BilibiliApi.INSTANCE;
                // An aid of 0 or below counts as unknown, so the bvid lookup fills it in; a failed
                // lookup leaves 0, which skips the request.
                if (item <= 0) {
                    VideoInfo info = bili.getVideoPage(this.item.bvid);
                    if (info != null) {
                        item = info.aid;
                    } else {
                        item = 0;
                    }
                }
                if (item > 0) {
                    success = bili.addToWatchLater(item);
                }

                CardOptionsHelper api = this.api;
                // Posted whether or not the add succeeded, so the UI hears back once either way.
                api.mainHandler.post(new CardResultRunnable(api, success, 0));
                return;
            }
            case 1: {
                long format = this.item.aid;
                BilibiliApi bili = BilibiliApi.INSTANCE;
                if (format <= 0) {
                    VideoInfo info = bili.getVideoPage(this.item.bvid);
                    if (info != null) {
                        format = info.aid;
                    } else {
                        format = 0;
                    }
                }
                JSONObject folders = null;
                if (format > 0) {
                    // Folders are queried for the active account against the resolved aid; when
                    // the aid is still 0, folders stays null.
                    folders = bili.getFavoriteFolders(AccountStore.getActiveAccountId(), format);
                }
                JSONArray list = null;
                if (folders != null) {
                    // optJSONArray gives null when "list" is missing or is not an array, so list
                    // may be null here.
                    list = folders.optJSONArray("list");
                }
                VideoItem videoItem = this.item;
                CardOptionsHelper api1 = this.api;
                // The resolved aid is passed along even when it is 0, with list possibly null.
                api1.mainHandler.post(new TaskRunnable(api1, format, list, videoItem, 0));
                return;
            }
            default: {
                long total = this.item.aid;
                BilibiliApi bili = BilibiliApi.INSTANCE;
                if (total <= 0) {
                    VideoInfo rsp = bili.getVideoPage(this.item.bvid);
                    if (rsp != null) {
                        total = rsp.aid;
                    } else {
                        total = 0;
                    }
                }
                if (total > 0) {
                    try {
                        // Without a CSRF token no request is sent, and success stays false.
                        String csrfToken = BilibiliApi.getBiliJct();
                        if (csrfToken != null) {
                            SaveResult gotoPair = new SaveResult("goto", "av");
                            String aidText = String.valueOf(total);
                            SaveResult idPair = new SaveResult("id", aidText);
                            String midText = String.valueOf(AccountStore.getActiveAccountId());
                            SaveResult midPair = new SaveResult("mid", midText);
                            String reasonText = String.valueOf(1);
                            SaveResult reasonIdPair = new SaveResult("reason_id", reasonText);
                            SaveResult csrfPair = new SaveResult("csrf", csrfToken);
                            // The linked map keeps insertion order, so the parameters go out as
                            // goto, id, mid, reason_id, csrf; for aid 42, id carries "42" and
                            // reason_id carries "1".
                            Map params = MapUtils.linkedMapOfPairs(gotoPair, idPair, midPair, reasonIdPair, csrfPair);
                            // If signing returns null, the unsigned map is used for the query
                            // string.
                            Map signedParams = WbiSigner.INSTANCE.signWbiParams(params, true);
                            String separator = "&";
                            String url = "https://api.bilibili.com/x/web-interface/feedback/dislike" + "?" + CollectionUtils.joinTransformed((signedParams != null ? signedParams : params).entrySet(), separator, null, new LabelFormatter(2), 30);
                            // The body is empty because every parameter travels in the URL.
                            String response = bili.httpPost(url, "", HttpHeaders.build(true, false));
                            // Success needs a parseable JSON response whose code is 0. optInt
                            // yields 0 for a missing key, so a body without "code" also counts as
                            // success.
                            if (response != null && new JSONObject(response).optInt("code") == 0) {
                                success = true;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, a malformed response included, is logged and leaves
                        // success false.
                        Log.e("BilibiliApi", "dislikeRecommend error", e);
                    }
                }
                CardOptionsHelper api2 = this.api;
                VideoItem videoItem2 = this.item;
                // The resolved aid, possibly 0, goes to the UI runnable together with the item.
                api2.mainHandler.post(new ActionRunnable8(api2, success, videoItem2, total));
                return;
            }
        }
    }
}
