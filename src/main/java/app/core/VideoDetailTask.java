/*
 * Runs one of several video detail screen actions, chosen by kind when invoke is called. Kind 0
 * loads the video's details from a gRPC app endpoint or from web JSON endpoints, reads a stored
 * history row, and starts follow-up requests for anything the first response lacked. It then waits
 * on those requests and posts one VideoInfoApplier to the main handler. Kind 1 and the default
 * flip a stored expanded preference and refresh views, and kind 2 detects TV-like hardware. Kinds
 * 3 and 4 build helpers over rootFrame, kind 6 only refreshes section styles, and kind 5 queues
 * kind 7 on a worker, which toggles following the owner and posts the result back.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.util.Log;
import android.widget.FrameLayout;

import com.elvetix.bt.VideoDetailActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VideoDetailTask implements Action {
    /**
     * Selects the branch of invoke: values 0 to 7 have their own cases, and any other value runs
     * the related-section toggle.
     */
    public final int kind;
    public final VideoDetailActivity activity;

    public VideoDetailTask(VideoDetailActivity videoDetailActivity, int kind) {
        this.kind = kind;
        this.activity = videoDetailActivity;
    }

    /**
     * Kinds 2 to 4 return their result (a Boolean or a helper). Every other kind returns
     * MediaHelper.UNIT. Kind 0 blocks on futures, and it posts UI work through mainHandler rather
     * than touching views directly.
     */
    @Override
    public final Object invoke() {
        // Any throwable from a branch, including InterruptedException or ExecutionException from
        // Future.get(), reaches the catch at the end and is rethrown unchanged.
        try {
            switch (this.kind) {
                case 0: {
                    VideoDetailActivity activity = this.activity;
                    int defaultPosition = VideoDetailActivity.DEFAULT_POSITION;
                    EmptyList emptyList = EmptyList.INSTANCE;
                    BilibiliApi api = BilibiliApi.INSTANCE;
                    String bvid = activity.bvid;
                    long aid = activity.aid;
                    // bvid must not be null, but it may be empty; an empty bvid makes the web
                    // requests use the numeric aid instead.
                    UtilsKt.checkParameterIsNotNull("bvid", bvid);
                    VideoDetailBundle bundle = null;
                    try {
                        AppPrefs prefs = AppPrefs.INSTANCE;
                        // The app setting picks the transport: gRPC when enabled, otherwise the
                        // web JSON endpoints. On either path bundle stays null on failure.
                        if (AppPrefs.isAppApiEnabled()) {
                            ApiResponse response = GrpcVideoApi.getVideoInfo(8, aid, bvid);
                            // A null response leaves bundle null and records GrpcVideoApi's own
                            // error, or a fixed message when it reported none.
                            if (response == null) {
                                String grpcError = GrpcVideoApi.lastError;
                                BilibiliApi.lastError = grpcError == null
                                        ? "App gRPC \u83b7\u53d6\u89c6\u9891\u4fe1\u606f\u5931\u8d25"
                                        : grpcError;
                            } else {
                                // On success the raw response is cached and the shared lastError
                                // is cleared before the bundle is built.
                                BilibiliApi.cacheGrpcDetail(response);
                                BilibiliApi.lastError = null;
                                List responseTags = response.tags;
                                boolean reuseTags = responseTags != null;
                                // In these log lines, -1 marks a list the response did not carry,
                                // which is distinct from an empty list with count 0.
                                int tagCount = responseTags != null ? responseTags.size() : -1;
                                List responseRelated = response.related;
                                Log.w("BilibiliApi",
                                        "getVideoDetailBundle source=app transport=grpc upProfile=owner-summary reuseTags="
                                        + reuseTags + " tagCount=" + tagCount + " reuseRelated=" + (responseRelated != null)
                                        + " relatedCount=" + (responseRelated != null ? responseRelated.size() : -1)
                                        + " reuseAction=" + (response.action != null) + " reuseStaff=true pubLocation="
                                        + (response.info.pubLocation.length() > 0));
                                VideoInfo responseInfo = response.info;
                                VideoUpSummary owner = response.upSummary;
                                // Insertion-ordered map of the owner summary under fixed keys; the
                                // name and face entries are read again before posting to the UI.
                                Map upInfo = new LinkedHashMap();
                                upInfo.put("mid", owner.mid);
                                upInfo.put("name", owner.name);
                                upInfo.put("face", owner.face);
                                upInfo.put("fans", owner.fans);
                                upInfo.put("archiveCount", owner.archiveCount);
                                upInfo.put("following", owner.following);
                                List related = response.related;
                                ArrayList relatedList;
                                if (related != null) {
                                    relatedList = BilibiliApi.convertGrpcRelated(related);
                                } else {
                                    relatedList = null;
                                }
                                // The gRPC bundle carries tags, action and staff follows directly,
                                // so the follow-up requests below are skipped for whichever of
                                // these are non-null.
                                bundle = new VideoDetailBundle(responseInfo, upInfo, response.tags, relatedList,
                                        response.action, response.staffFollow);
                            }
                        } else {
                            String query;
                            // bvid takes precedence over aid; for example, an empty bvid with aid
                            // 1234 gives the query aid=1234.
                            if (bvid.length() > 0) {
                                query = "bvid=".concat(bvid);
                            } else {
                                query = "aid=" + aid;
                            }
                            WebDetailResponse response;
                            // The detail endpoint is tried only when logged in; a logged-out user
                            // goes straight to the fallback.
                            if (AuthManager.INSTANCE.isLoggedIn()) {
                                response = api.fetchJson("detail-primary", "x/web-interface/view/detail", query, true,
                                        api.authHeaders(), false);
                            } else {
                                response = null;
                            }
                            // A failed primary request and a skipped one both end up here. The log
                            // records which happened, then the plain view endpoint is requested
                            // with auth headers when logged in, or default headers otherwise.
                            if (response == null) {
                                String reason;
                                if (AuthManager.INSTANCE.isLoggedIn()) {
                                    String lastError = BilibiliApi.lastError;
                                    reason = "failed reason='"
                                            + (lastError == null ? "\u672a\u77e5\u5931\u8d25" : lastError) + "'";
                                } else {
                                    reason = "skipped (logged out)";
                                }
                                String fallbackQuery;
                                if (bvid.length() > 0) {
                                    fallbackQuery = "bvid=".concat(bvid);
                                } else {
                                    fallbackQuery = "aid=" + aid;
                                }
                                Log.w("BilibiliApi",
                                        "getVideoDetailBundle source=web transport=http primary " + reason
                                        + "; using endpoint=x/web-interface/view " + fallbackQuery);
                                LinkedHashMap headers;
                                if (AuthManager.INSTANCE.isLoggedIn()) {
                                    headers = api.authHeaders();
                                } else {
                                    headers = HttpHeaders.build(true, false);
                                }
                                response = api.fetchJson("detail-fallback", "x/web-interface/view", fallbackQuery, false,
                                        headers, true);
                            }
                            if (response != null) {
                                JSONObject detail = response.detail;
                                JSONObject cardObject;
                                Map card;
                                // Card, Tags and Related are each optional in the detail object. A
                                // missing key, or a fallback response with no detail, leaves that
                                // part null.
                                if (detail != null && (cardObject = detail.optJSONObject("Card")) != null) {
                                    card = BilibiliApi.parseCard(cardObject);
                                } else {
                                    card = null;
                                }
                                JSONArray tagArray;
                                List tagList;
                                if (detail != null && (tagArray = detail.optJSONArray("Tags")) != null) {
                                    tagList = BilibiliApi.parseTags(tagArray);
                                } else {
                                    tagList = null;
                                }
                                JSONArray relatedArray;
                                ArrayList relatedList;
                                if (detail != null && (relatedArray = detail.optJSONArray("Related")) != null) {
                                    relatedList = BilibiliApi.parseRelated(relatedArray);
                                } else {
                                    relatedList = null;
                                }
                                // A null detail means the data came only from the fallback
                                // endpoint, which the log labels view-fallback.
                                String endpoint = detail != null ? "view/detail" : "view-fallback";
                                int tagCount;
                                if (tagList != null) {
                                    tagCount = tagList.size();
                                } else {
                                    tagCount = -1;
                                }
                                Log.w("BilibiliApi",
                                        "getVideoDetailBundle source=web transport=http endpoint=" + endpoint
                                        + " reuseCard=" + (card != null) + " reuseTags=" + (tagList != null)
                                        + " tagCount=" + tagCount + " reuseRelated=" + (relatedList != null)
                                        + " relatedCount=" + (relatedList != null ? relatedList.size() : -1));
                                BilibiliApi.lastError = null;
                                // The video info is parsed from the view object, and the card map
                                // takes the place of the owner map. Action and staff follows are
                                // left null, so they are requested later.
                                VideoInfo parsedInfo = BilibiliApi.parseVideoInfo(response.view);
                                bundle = new VideoDetailBundle(parsedInfo, card, tagList, relatedList, null, null);
                            }
                        }
                    } catch (Exception e) {
                        // An exception on either path is logged and stored in lastError as a fixed
                        // prefix, the exception's simple class name and its message. bundle stays
                        // null, and the rest of the load runs with null info.
                        Log.e("BilibiliApi", "getVideoDetailBundle error", e);
                        BilibiliApi.lastError = "\u89e3\u6790\u5f02\u5e38 " + e.getClass().getSimpleName() + ": "
                                + e.getMessage();
                    }
                    VideoInfo info;
                    if (bundle != null) {
                        info = bundle.info;
                    } else {
                        info = null;
                    }
                    // A destroyed activity skips all further work, including the follow-up
                    // requests, and still returns UNIT.
                    if (!activity.destroyed) {
                        AtomicBoolean refreshing = AuthManager.refreshing;
                        long activeAccountId = AccountStore.getActiveAccountId();
                        long accountMid;
                        // accountMid is the active account id only when logged in and that id is
                        // positive. A value of 0 turns off the history lookup below.
                        if (AuthManager.isLoggedIn() && activeAccountId > 0L) {
                            accountMid = activeAccountId;
                        } else {
                            accountMid = 0L;
                        }
                        AppPrefs prefs = AppPrefs.INSTANCE;
                        // Looks up the locally stored history row for this video.
                        VideoItem storedEntry = null;
                        if (AppPrefs.isLocalHistoryEnabled() && accountMid > 0L && info != null) {
                            Context applicationContext = activity.getApplicationContext();
                            UtilsKt.checkNotNullParam("getApplicationContext(...)", applicationContext);
                            ViewUtils.initHistoryStore(applicationContext);
                            long videoAid = info.aid;
                            if (accountMid > 0L && videoAid > 0L) {
                                // Reads at most one row (limit "1") matching the account and the
                                // aid combined with the archive: prefix, fetching only the payload
                                // column.
                                Cursor cursor = ViewUtils.getDatabase()
                                        .query("history_entries", new String[]{"payload"},
                                        "account_mid=? AND record_key=?",
                                        new String[]{String.valueOf(accountMid), StringUtils.withPrefix(videoAid, "archive:")},
                                        null, null, null, "1");
                                try {
                                    // A payload that fails to parse is logged and treated as no
                                    // stored entry, so a bad row does not abort the load.
                                    if (cursor.moveToFirst()) {
                                        try {
                                            String payload = cursor.getString(0);
                                            storedEntry = Preconditions.parseHistoryItem(new JSONObject(payload));
                                        } catch (Exception e) {
                                            Log.w("HistoryStore", "Ignoring malformed stored history row", e);
                                            storedEntry = null;
                                        }
                                    }
                                } catch (Throwable t) {
                                    // On any throwable the cursor is closed, with failures added
                                    // as suppressed, and the throwable is rethrown; otherwise the
                                    // cursor is closed after the read.
                                    Closer.closeWithSuppressed(cursor, t);
                                    throw t;
                                }
                                cursor.close();
                            }
                        }
                        VideoItem cachedVideo = info != null ? VideoDetailActivity.findVideoByBvid(info.bvid) : null;
                        // When the screen was opened with only an aid, it adopts the bvid from the
                        // loaded info.
                        if (activity.bvid.length() == 0 && info != null) {
                            activity.bvid = info.bvid;
                        }
                        long ownerMid;
                        // Uses the info's owner mid when it is positive, otherwise the mid the
                        // activity already holds.
                        if (info != null && info.ownerMid > 0L) {
                            ownerMid = info.ownerMid;
                        } else {
                            ownerMid = activity.ownerMid;
                        }
                        Iterable staff;
                        if (info != null) {
                            staff = info.staff;
                        } else {
                            staff = null;
                        }
                        if (staff == null) {
                            staff = emptyList;
                        }
                        // Collects each staff member's mid. Missing staff gives an empty list, so
                        // no staff request is made.
                        ArrayList staffMids = new ArrayList<>(IterableUtils.sizeOrDefault(staff, 10));
                        for (StaffMember item : (Iterable<StaffMember>) staff) {
                            staffMids.add(Long.valueOf(item.mid));
                        }
                        List related;
                        ArrayList relatedItems;
                        if (bundle != null && (related = bundle.related) != null) {
                            relatedItems = VideoDetailActivity.toRelatedItems(related);
                        } else {
                            relatedItems = null;
                        }
                        VideoAction action;
                        if (bundle != null) {
                            action = bundle.action;
                        } else {
                            action = null;
                        }
                        String pubLocation;
                        if (info != null) {
                            pubLocation = info.pubLocation;
                        } else {
                            pubLocation = null;
                        }
                        String location = pubLocation == null ? "" : pubLocation;
                        // Each follow-up request is submitted only when the bundle lacks that
                        // piece. All of them are submitted before the first get(), so they can
                        // overlap, and each get() then blocks this thread.
                        Future ownerFuture = null;
                        if (ownerMid > 0L) {
                            AppPrefs appPrefs = AppPrefs.INSTANCE;
                            // The owner request runs only on the web path, with a positive owner
                            // mid and no owner map in the bundle.
                            if (!AppPrefs.isAppApiEnabled() && (bundle != null ? bundle.upInfo : null) == null) {
                                ownerFuture = activity.submitTask(new VideoFollowTask(ownerMid));
                            }
                        }
                        Future tagsFuture = null;
                        if ((bundle != null ? bundle.tags : null) == null) {
                            tagsFuture = activity.submitTask(new DanmakuTask(activity, info, 12));
                            // If submitTask returns no future for the tags request, the load stops
                            // here and nothing is posted to the UI.
                            if (tagsFuture == null) {
                                return MediaHelper.UNIT;
                            }
                        }
                        Future actionFuture = null;
                        // The action request is made only for a video in a season whose bundle had
                        // no action.
                        if ((info != null ? info.ugcSeason : null) != null && action == null) {
                            actionFuture = activity.submitTask(new CallableTask(20, info));
                        }
                        Future staffFuture = null;
                        if (!staffMids.isEmpty() && (bundle != null ? bundle.staffFollows : null) == null) {
                            staffFuture = activity.submitTask(new BatchTask(2, staffMids));
                        }
                        // A result that is not a Map counts as no fetched owner info.
                        Object ownerResult = ownerFuture != null ? ownerFuture.get() : null;
                        Map upInfo = ownerResult instanceof Map ? (Map) ownerResult : null;
                        // The bundle's owner map wins over the fetched one; when both exist they
                        // are combined with plusMap.
                        if ((bundle != null ? bundle.upInfo : null) != null && upInfo != null) {
                            upInfo = MapUtils.plusMap(bundle.upInfo, upInfo);
                        } else if (bundle != null) {
                            Map bundleUpInfo = bundle.upInfo;
                            if (bundleUpInfo != null) {
                                upInfo = bundleUpInfo;
                            }
                        }
                        // Tags come from the bundle, else from the tags request, else the empty
                        // list, so tags is never null.
                        List tags = emptyList;
                        List bundleTags;
                        if (bundle != null && (bundleTags = bundle.tags) != null) {
                            tags = bundleTags;
                        } else {
                            List fetchedTags = tagsFuture != null ? (List) tagsFuture.get() : null;
                            if (fetchedTags != null) {
                                tags = fetchedTags;
                            }
                        }
                        boolean actionState;
                        // With a bundle action, the follow state is the season's followed flag.
                        // Without one it is the Boolean from the action request, or false when
                        // that is absent or not a Boolean.
                        if (action != null) {
                            actionState = info != null && info.ugcSeason != null && info.ugcSeason.followed;
                        } else {
                            Object actionResult = actionFuture != null ? actionFuture.get() : null;
                            Boolean flag = actionResult instanceof Boolean ? (Boolean) actionResult : null;
                            actionState = flag != null ? flag.booleanValue() : false;
                        }
                        Map staffFollow;
                        // Staff follows come from the bundle, else the staff request's Map, else
                        // the empty map.
                        if (bundle == null || (staffFollow = bundle.staffFollows) == null) {
                            Object staffResult = staffFuture != null ? staffFuture.get() : null;
                            staffFollow = staffResult instanceof Map ? (Map) staffResult : null;
                            if (staffFollow == null) {
                                staffFollow = EmptyMaps.INSTANCE;
                            }
                        }
                        // Checked again because the get() calls may have blocked while the
                        // activity was being destroyed.
                        if (!activity.destroyed) {
                            Object nameValue = upInfo != null ? upInfo.get("name") : null;
                            // The first non-blank of three wins: the owner map entry, then the
                            // info value, then the activity's current value. The face below uses
                            // the same order.
                            String ownerName = VideoDetailActivity.firstNonBlank(
                                    nameValue instanceof String ? (String) nameValue : null,
                                    info != null ? info.ownerName : null, activity.ownerName);
                            Object faceValue = upInfo != null ? upInfo.get("face") : null;
                            String ownerFace = VideoDetailActivity.firstNonBlank(
                                    faceValue instanceof String ? (String) faceValue : null,
                                    info != null ? info.ownerFace : null, activity.ownerFace);
                            // All results go to the main handler in one VideoInfoApplier, so views
                            // are touched only there.
                            activity.mainHandler.post(new VideoInfoApplier(activity, info, storedEntry, cachedVideo,
                                    upInfo, ownerMid, ownerName, ownerFace, tags, actionState, staffFollow, relatedItems,
                                    action, location, accountMid));
                        }
                    }
                    return MediaHelper.UNIT;
                }
                case 1: {
                    VideoDetailActivity activity = this.activity;
                    int defaultPosition = VideoDetailActivity.DEFAULT_POSITION;
                    // Marks the episode header as the current section before flipping the stored
                    // expanded flag and redrawing.
                    activity.currentSection = DetailSection.EPISODE_HEADER;
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    appPrefs.putBoolPref("video_detail_episodes_expanded", !appPrefs.isEpisodesExpanded());
                    activity.refreshPlaybackViews();
                    activity.refreshSectionStyles();
                    return MediaHelper.UNIT;
                }
                case 2: {
                    // True on TV-like devices: leanback, television mode, no touchscreen or d-pad navigation.
                    Context context = this.activity;
                    int defaultPosition = VideoDetailActivity.DEFAULT_POSITION;
                    UtilsKt.checkParameterIsNotNull("context", context);
                    PackageManager packageManager = context.getPackageManager();
                    Configuration configuration;
                    boolean isTv;
                    // Returns false only when every check fails: no leanback or television
                    // feature, a UI mode type (uiMode & 15) other than television (4), a
                    // touchscreen present, and navigation other than d-pad (2). A phone with a
                    // touchscreen and no d-pad therefore gives false.
                    if (!packageManager.hasSystemFeature("android.software.leanback")
                            && !packageManager.hasSystemFeature("android.hardware.type.television")
                            && ((configuration = context.getResources().getConfiguration()).uiMode & 15) != 4
                            && packageManager.hasSystemFeature("android.hardware.touchscreen")
                            && configuration.navigation != 2) {
                        isTv = false;
                    } else {
                        isTv = true;
                    }
                    return Boolean.valueOf(isTv);
                }
                case 3: {
                    VideoDetailActivity activity = this.activity;
                    FrameLayout frameLayout = activity.rootFrame;
                    if (frameLayout != null) {
                        // The options helper receives a kind-6 task, which only refreshes section
                        // styles.
                        return new CardOptionsHelper(frameLayout, null, new VideoDetailTask(activity, 6), 2);
                    }
                    // rootFrame must be set before this kind runs; otherwise throwUninitialized is
                    // called with the field's name.
                    UtilsKt.throwUninitialized("rootFrame");
                    throw null;
                }
                case 4: {
                    VideoDetailActivity activity = this.activity;
                    FrameLayout frameLayout = activity.rootFrame;
                    if (frameLayout != null) {
                        return new ChapterAdapter(activity, frameLayout, new VideoDetailClickHandler(activity, 6), 8);
                    }
                    UtilsKt.throwUninitialized("rootFrame");
                    throw null;
                }
                case 5: {
                    VideoDetailActivity activity = this.activity;
                    int defaultPosition = VideoDetailActivity.DEFAULT_POSITION;
                    // Runs the follow request off the calling thread by handing kind 7 to a
                    // worker.
                    activity.runOnWorker(new VideoDetailTask(activity, 7));
                    return MediaHelper.UNIT;
                }
                case 6: {
                    VideoDetailActivity activity = this.activity;
                    int defaultPosition = VideoDetailActivity.DEFAULT_POSITION;
                    activity.refreshSectionStyles();
                    return MediaHelper.UNIT;
                }
                case 7: {
                    VideoDetailActivity activity = this.activity;
                    int defaultPosition = VideoDetailActivity.DEFAULT_POSITION;
                    // Requests the opposite of the current follow state, and FollowResultRunnable
                    // handles the returned flag on the main handler.
                    boolean followUser2 = BilibiliApi.followUser2(activity.ownerMid, activity.isFollowing ^ true);
                    activity.mainHandler.post(new FollowResultRunnable(followUser2, activity));
                    return MediaHelper.UNIT;
                }
                default: {
                    VideoDetailActivity activity = this.activity;
                    int defaultPosition = VideoDetailActivity.DEFAULT_POSITION;
                    // The related flag counts as true when never stored, so the first toggle
                    // stores false. After the flip, the related list and section styles are
                    // refreshed.
                    activity.currentSection = DetailSection.RELATED_HEADER;
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    appPrefs.putBoolPref("video_detail_related_expanded",
                            !appPrefs.getBoolPref("video_detail_related_expanded", true));
                    activity.refreshRelatedSection();
                    activity.refreshSectionStyles();
                    return MediaHelper.UNIT;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from Future.get()) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
