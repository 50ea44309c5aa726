/*
 * Runs one of several player-screen jobs for NativePlayerActivity, chosen by actionType. The jobs
 * are: showing the error dialog with the player_error_all_failed text, fetching and listing
 * related seasons, hiding the hint view, scheduling the controls to hide, starting the
 * progress-ring animation, refreshing the overlay, or reporting a failed screenshot. The
 * related-seasons branch runs its request and builds its list inline, then hands the list to the
 * activity's main handler through ShowResultsTask. Any Throwable, including checked JSON
 * exceptions, leaves run unchanged through rethrowUnchecked.
 */
package app.core;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PlayerTask implements Runnable {
    /**
     * Selects the branch in run: 0 to 6 are separate jobs, with 5 and 6 both refreshing the
     * overlay, and any other value reports a screenshot failure.
     */
    public final int actionType;
    public final NativePlayerActivity activity;

    public PlayerTask(NativePlayerActivity nativePlayerActivity, int actionType) {
        this.actionType = actionType;
        this.activity = nativePlayerActivity;
    }

    @Override
    public final void run() {
        try {
            switch (actionType) {
                case 0:
                    NativePlayerActivity nativePlayerActivity = activity;
                    WeakReference weakReference = NativePlayerActivity.instanceRef;
                    String string = nativePlayerActivity.getString(R.string.player_error_all_failed);
                    UtilsKt.checkNotNullParam("getString(...)", string);
                    nativePlayerActivity.showPlayerErrorDialog(string);
                    return;
                case 1:
                    NativePlayerActivity nativePlayerActivity2 = activity;
                    WeakReference weakReference2 = NativePlayerActivity.instanceRef;
                    BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                    long seasonId = nativePlayerActivity2.seasonId;
                    Iterable seasons = EmptyList.INSTANCE;
                    // With no positive seasonId, or when KidsMode limits content to followed
                    // items, no request is made and seasons stays empty, which leads to the
                    // placeholder item below.
                    if (seasonId > 0 && !KidsMode.isWhitelistOnlyFollowed()) {
                        try {
                            String httpGet = BilibiliApi.httpGet(10000, "https://api.bilibili.com/pgc/season/web/related/recommend?season_id=" + seasonId, HttpHeaders.build(true, false));
                            if (httpGet != null) {
                                JSONObject jSONObject = new JSONObject(httpGet);
                                // Only a response whose code field is 0 is used; any other code, a
                                // null body or a thrown exception leaves seasons empty.
                                if (jSONObject.optInt("code") == 0) {
                                    JSONObject optJSONObject = jSONObject.optJSONObject("data");
                                    seasons = BilibiliApi.toJsonObjectList(optJSONObject != null ? optJSONObject.optJSONArray("season") : null);
                                }
                            }
                        } catch (Exception e) {
                            // The failure is logged and swallowed, so the user still gets the
                            // empty-list placeholder rather than an error.
                            Log.e("BilibiliApi", "getPgcRelatedSeasons error", e);
                        }
                    }
                    ArrayList arrayList = new ArrayList();
                    List results = arrayList;
                    CommentItem commentItem = null;
                    for (JSONObject jSONObject2 : (Iterable<JSONObject>) seasons) {
                        long optLong = jSONObject2.optLong("season_id", 0L);
                        // Entries without a positive season_id produce no item.
                        if (optLong > 0) {
                            String title = jSONObject2.optString("title", "");
                            JSONObject rating = jSONObject2.optJSONObject("rating");
                            double score;
                            if (rating != null) {
                                score = rating.optDouble("score", 0.0);
                            } else {
                                score = 0.0;
                            }
                            Double positiveScore = score;
                            // A missing or zero score becomes null, so no score text is added;
                            // only positive scores are shown.
                            if (!(score > 0.0)) {
                                positiveScore = null;
                            }
                            String scoreText = positiveScore != null
                                    ? nativePlayerActivity2.getString(R.string.pgc_related_score, Double.valueOf(positiveScore.doubleValue()))
                                    : null;
                            JSONObject newEpisode = jSONObject2.optJSONObject("new_ep");
                            String episodeText;
                            // Episode text is used only when new_ep exists and its index_show is
                            // non-empty.
                            if (newEpisode == null || (episodeText = newEpisode.optString("index_show", "")) == null
                                    || episodeText.length() <= 0) {
                                episodeText = null;
                            }
                            // Joins whichever of the score and episode texts are present, using a
                            // middle-dot separator, for example "score · episode".
                            String subtitle = CollectionUtils.joinToString(UtilsKt.listOfNotNull(new String[]{scoreText, episodeText}), " \u00b7 ", null, null, 62);
                            // Builds the item payload from the season: title, cover as pic,
                            // season_id, media_id, and a stat object with view and danmaku counts,
                            // each 0 when missing.
                            JSONObject seasonJson = new JSONObject().put("title", title)
                                    .put("pic", jSONObject2.optString("cover", "")).put("season_id", optLong);
                            long views = 0L;
                            JSONObject withMedia = seasonJson.put("media_id", jSONObject2.optLong("media_id", 0L));
                            JSONObject statJson = new JSONObject();
                            JSONObject stat = jSONObject2.optJSONObject("stat");
                            if (stat != null) {
                                views = stat.optLong("view", 0L);
                            }
                            JSONObject statWithViews = statJson.put("view", views);
                            JSONObject stat2 = jSONObject2.optJSONObject("stat");
                            long danmaku = 0L;
                            if (stat2 != null) {
                                danmaku = stat2.optLong("danmaku", 0L);
                            }
                            JSONObject itemJson = withMedia.put("stat", statWithViews.put("danmaku", danmaku));
                            // Prefixes the season id, so season 123 gets the id related_ss123.
                            String itemId = "related_ss" + optLong;
                            UtilsKt.checkNotNull(title);
                            // Selecting the item runs SeasonOpenTask with this season's id, title
                            // and raw JSON.
                            SeasonOpenTask openTask = new SeasonOpenTask(nativePlayerActivity2, optLong, title, jSONObject2);
                            commentItem = new CommentItem(itemId, title, subtitle, 0, false, itemJson, null, 0, 0, null, openTask, 4024);
                        }
                        if (commentItem != null) {
                            arrayList.add(commentItem);
                        }
                        // Cleared after each entry, so a skipped entry on the next pass does not
                        // add the previous item a second time.
                        commentItem = null;
                    }
                    if (arrayList.isEmpty()) {
                        String string2 = nativePlayerActivity2.getString(R.string.player_related_empty);
                        UtilsKt.checkNotNullParam("getString(...)", string2);
                        // An empty result becomes a single item with the id empty, the
                        // player_related_empty text and no open task.
                        results = UtilsKt.singletonListOf(new CommentItem("empty", string2, null, 0, false, null, null, 0, 0, null, null, 8188));
                    }
                    // The list is posted to the main handler rather than applied here, so the
                    // results are shown on that handler's thread.
                    nativePlayerActivity2.mainHandler.post(new ShowResultsTask(nativePlayerActivity2, results, 1));
                    return;
                case 2:
                    NativePlayerActivity nativePlayerActivity3 = activity;
                    // A pinned hint is left visible; otherwise the hint view, if it exists, is set
                    // to GONE.
                    if (!nativePlayerActivity3.hintPinned) {
                        View view = nativePlayerActivity3.hintView;
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    return;
                case 3:
                    NativePlayerActivity nativePlayerActivity4 = activity;
                    WeakReference weakReference3 = NativePlayerActivity.instanceRef;
                    nativePlayerActivity4.scheduleHideControls(400L);
                    return;
                case 4:
                    NativePlayerActivity nativePlayerActivity5 = activity;
                    // Cleared first, so the stored runnable reference is dropped even when rings
                    // are disabled.
                    nativePlayerActivity5.ringStartRunnable = null;
                    if (nativePlayerActivity5.ringsEnabled) {
                        // Marked as started whenever rings are enabled, even if the ring list is
                        // empty and no animation begins.
                        nativePlayerActivity5.ringsStarted = true;
                        if (!nativePlayerActivity5.progressRings.isEmpty()) {
                            ArrayList arrayList3 = nativePlayerActivity5.progressRings;
                            int size = arrayList3.size();
                            // Each ring is reset to visible, fully opaque and zero progress before
                            // the animator drives it.
                            for (int i = 0; i < size; i++) {
                                ProgressRingView progressRingView = (ProgressRingView) arrayList3.get(i);
                                progressRingView.setVisibility(View.VISIBLE);
                                progressRingView.setAlpha(1.0f);
                                progressRingView.setProgress(0.0f);
                            }
                            // Animates a fraction from 0 to 1 over 1650 ms, with an
                            // AnimatorUpdateDispatcher and an AnimEndListener, both bound to the
                            // activity, receiving updates and the end event; the animator is kept
                            // in ringAnimator.
                            ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
                            ofFloat.setDuration(1650L);
                            ofFloat.addUpdateListener(new AnimatorUpdateDispatcher(5, nativePlayerActivity5));
                            ofFloat.addListener(new AnimEndListener(1, nativePlayerActivity5));
                            ofFloat.start();
                            nativePlayerActivity5.ringAnimator = ofFloat;
                            return;
                        }
                        return;
                    }
                    return;
                case 5:
                    NativePlayerActivity nativePlayerActivity6 = activity;
                    WeakReference weakReference4 = NativePlayerActivity.instanceRef;
                    nativePlayerActivity6.updateOverlay();
                    return;
                case 6:
                    NativePlayerActivity nativePlayerActivity7 = activity;
                    WeakReference weakReference5 = NativePlayerActivity.instanceRef;
                    nativePlayerActivity7.updateOverlay();
                    return;
                default:
                    NativePlayerActivity nativePlayerActivity8 = activity;
                    // Clears the static capture flag before the failure toast, so the failed
                    // capture no longer counts as in progress.
                    ScreenshotSaver.isCapturing = false;
                    boolean capturing = ScreenshotSaver.isCapturing;
                    String string3 = nativePlayerActivity8.getString(R.string.player_screenshot_failed);
                    UtilsKt.checkNotNullParam("getString(...)", string3);
                    ScreenshotSaver.showToast(nativePlayerActivity8, string3);
                    return;
            }
        } catch (Throwable throwable) {
            // rethrowUnchecked always throws by itself; the throw keyword here only gives the
            // catch block an ending statement.
            throw rethrowUnchecked(throwable);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
