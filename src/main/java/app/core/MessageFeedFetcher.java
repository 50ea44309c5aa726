/*
 * Fetches one page of a message feed on a background thread and hands the result to the view's
 * main-thread handler. The feed type picks the source: 0 loads the session list with signed
 * parameters, 1 to 3 load cursor-paged feeds keyed by the cursor id and time, and any other value
 * yields no feed. For sessions it also looks up user cards for the talkers and, when the view
 * holds no pending data, builds an emote lookup. All results, null or empty ones included, go into
 * one FeedUpdateTask posted through mainHandler.
 */
package app.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageFeedFetcher implements Runnable {

    public final int feedType;
    public final long cursorId;
    public final long cursorTime;
    public final MessageCenterView view;
    public final boolean loadMore;

    public MessageFeedFetcher(int feedType, long cursorId, long cursorTime, MessageCenterView view, boolean loadMore) {
        this.feedType = feedType;
        this.cursorId = cursorId;
        this.cursorTime = cursorTime;
        this.view = view;
        this.loadMore = loadMore;
    }

    @Override
    public final void run() {
        try {
            Map userCards;
            JSONObject emoteMap;
            JSONObject feed;
            int i = this.feedType;
            MessageCenterView messageCenterView = this.view;
            if (i == 0) {
                BilibiliApi api = BilibiliApi.INSTANCE;
                Map params = MapUtils.mapOfPairsOrEmpty(new SaveResult("session_type", "1"), new SaveResult("group_fold", "1"), new SaveResult("unfollow_fold", "0"), new SaveResult("sort_rule", "2"), new SaveResult("build", "0"), new SaveResult("mobi_app", "web"));
                // If signing returns null, the unsigned params are sent instead, so the session
                // request still goes out.
                LinkedHashMap signedParams = WbiSigner.INSTANCE.signWbiParams(params, false);
                feed = api.getPrivateMessages("https://api.vc.bilibili.com/session_svr/v1/session_svr/get_sessions", signedParams == null ? params : signedParams, "sessions");
            } else {
                long time = this.cursorTime;
                long id = this.cursorId;
                // Types 1, 2 and 3 each pass their own time-field name to getMsgFeed along with
                // the cursor id and time; the cursor is not used for type 0.
                if (i == 1) {
                    feed = BilibiliApi.INSTANCE.getMsgFeed("https://api.bilibili.com/x/msgfeed/reply", id, time, "reply_time");
                } else if (i == 2) {
                    feed = BilibiliApi.INSTANCE.getMsgFeed("https://api.bilibili.com/x/msgfeed/at", id, time, "at_time");
                } else if (i != 3) {
                    // Unknown types leave feed null, which skips the card and emote steps and
                    // posts a null feed.
                    feed = null;
                } else {
                    feed = BilibiliApi.INSTANCE.getMsgFeed("https://api.bilibili.com/x/msgfeed/like", id, time, "like_time");
                }
            }
            if (feed != null && i == 0) {
                JSONArray sessions = feed.optJSONArray("session_list");
                // A missing session_list gives the range 0 to 0, so no ids are collected.
                IntRange2 range = UtilsKt.exclusiveRange(0, sessions != null ? sessions.length() : 0);
                ArrayList talkerIds = new ArrayList();
                Iterator iterator = range.iterator();
                while (((IntIterator) iterator).hasNext) {
                    int index = ((IntIterator) iterator).nextInt();
                    Long talkerId = null;
                    if (sessions != null) {
                        JSONObject session = sessions.optJSONObject(index);
                        if (session != null) {
                            long optLong = session.optLong("talker_id", 0L);
                            // Sessions with a missing or non-positive talker_id are skipped.
                            if (optLong > 0L) {
                                talkerId = optLong;
                            }
                        }
                    }
                    if (talkerId != null) {
                        talkerIds.add(talkerId);
                    }
                }
                BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                Map cards = new LinkedHashMap();
                ArrayList positiveIds = new ArrayList();
                for (Object talkerId : talkerIds) {
                    if (((Number) talkerId).longValue() > 0) {
                        positiveIds.add(talkerId);
                    }
                }
                // User cards are requested in batches of 50 ids
                ArrayList batches = ListUtils.chunked(50, ListUtils.distinct(positiveIds));
                // Duplicates are removed before chunking. For example, 120 ids with 20 repeats
                // give 100 distinct ids and two requests of 50.
                for (Object batchObject : batches) {
                    List batch = (List) batchObject;
                    // A failure in one batch is only logged; cards from the other batches are
                    // still kept, so the map can be partial.
                    try {
                        String response = BilibiliApi.httpGet(10000, "https://api.vc.bilibili.com/account/v1/user/cards?uids=" + BilibiliApi.urlEncode(ListUtils.joinToString(batch, ",", null, null, 62)), HttpHeaders.build(true, false));
                        if (response != null) {
                            JSONObject responseJson = new JSONObject(response);
                            // Only responses with code 0 are read; any other code adds no cards
                            // for that batch.
                            if (responseJson.optInt("code") == 0) {
                                JSONArray data = responseJson.optJSONArray("data");
                                if (data != null) {
                                    int length = data.length();
                                    for (int i3 = 0; i3 < length; i3++) {
                                        JSONObject card = data.optJSONObject(i3);
                                        if (card != null) {
                                            long mid = card.optLong("mid", 0L);
                                            // Cards without a positive mid are dropped, and a
                                            // later card with the same mid replaces the earlier
                                            // entry.
                                            if (mid > 0) {
                                                String name = card.optString("name", "");
                                                UtilsKt.checkNotNullParam("optString(...)", name);
                                                String face = card.optString("face", "");
                                                UtilsKt.checkNotNullParam("optString(...)", face);
                                                cards.put(Long.valueOf(mid), new UserCardBrief(name, BilibiliApi.withHttpsScheme(face)));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.w("BilibiliApi", "getUserCards error: " + e.getMessage());
                    }
                }
                userCards = cards;
            } else {
                // Non-session feeds and failed session loads get an empty card map rather than
                // null.
                userCards = EmptyMaps.INSTANCE;
            }
            // Emotes are fetched only for a loaded session feed while the view's pendingData is
            // null; in every other case emoteMap stays null.
            if (i == 0 && feed != null && messageCenterView.pendingData == null) {
                List packages = BilibiliApi.INSTANCE.getReplyEmotePackages();
                JSONObject emotes = new JSONObject();
                Iterator packageIterator = packages.iterator();
                while (packageIterator.hasNext()) {
                    Iterator emoteIterator = ((EmotePackage) packageIterator.next()).emotes.iterator();
                    while (emoteIterator.hasNext()) {
                        ReplyEmote replyEmote = (ReplyEmote) emoteIterator.next();
                        String imageUrl = replyEmote.imageUrl;
                        // Emotes without an image URL are left out; each kept token maps to an
                        // object holding its url.
                        if (imageUrl != null) {
                            emotes.put(replyEmote.token, new JSONObject().put("url", imageUrl));
                        }
                    }
                }
                // An empty result becomes null, the same value used when emotes are skipped.
                emoteMap = emotes.length() > 0 ? emotes : null;
            } else {
                emoteMap = null;
            }
            // The update runs on the handler's thread, and loadMore and the feed type are passed
            // along unchanged.
            messageCenterView.mainHandler.post(new FeedUpdateTask(messageCenterView, i, emoteMap, feed, this.loadMore, userCards));
        } catch (Throwable thrown) {
            // Anything thrown, including errors from the session or feed requests, leaves run as
            // an unchecked throw; only the card lookups are caught, one batch at a time.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens and the original throwable is thrown as is.
        throw (T) thrown;
    }
}
