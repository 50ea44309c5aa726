package app.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.elvetix.bt.NativeMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main screen's unread badges while it is in the foreground: new posts in the following feed
 * (dynamicUnread, and the ups who posted: entries), unread messages (liveUnread), followed users
 * now live (ids, count) and followed collections with new items (otherUnread). One poll
 * ({@link TaskRunner4} kind 5) runs the fetches in the background at most every
 * {@link #POLL_INTERVAL_MS}; the results are posted to the main thread, where the listeners
 * restyle the sidebar. A poll that fetched nothing is tried again 2 s later, and a connectivity
 * change starts one 1 s after the network is back.
 */
public final class BadgeUpdater {
    public static final long POLL_INTERVAL_MS = 5 * 60 * 1000L;
    private static final Random random = new Random();

    public final NativeMainActivity activity;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Runs a forced background poll; reposted by retries and connectivity changes. */
    public final Runnable dynamicTask = new Runnable() {
        @Override
        public void run() {
            refreshIfDue(true, true);
        }
    };
    public final ConnectivityReceiver receiver = new ConnectivityReceiver(4, this);
    /** Uids of followed users who are live now. */
    public final Set ids = new HashSet();
    /** Ups with new posts that the user has not opened, minus the dismissed ones. */
    public List entries = new ArrayList();
    /** Uids whose rail badge the user cleared; they stay cleared until {@link #reset}. */
    public final Set dismissed = new HashSet();
    public MainActivityAction dynamicListener;
    public MainActivityAction firstAction;
    public MainActivityAction secondAction;
    public boolean active;
    public boolean fetching;
    public boolean refreshPending;
    public boolean receiverRegistered;
    public long lastFetchTime;
    public int dynamicUnread;
    public int liveUnread;
    public int otherUnread;
    public int count;
    /** Id of the newest following-feed post seen; posts above it count as new. */
    public String baselineId = "";
    /** The newest id and the unread count of the last poll; a count the feed page cleared moves the baseline there. */
    public String lastNewestId = "";
    public int lastCounted;

    public BadgeUpdater(NativeMainActivity activity) {
        this.activity = activity;
        MainActivityAction restyle = new MainActivityAction(activity, 24);
        this.dynamicListener = restyle;
        this.firstAction = restyle;
    }

    /** The activity is in the foreground: listen for the network and poll when due. */
    public final void start() {
        this.active = true;
        if (!this.receiverRegistered) {
            this.activity.registerReceiver(this.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            this.receiverRegistered = true;
        }
        refreshIfDue(false, true);
    }

    /** The activity left the foreground: no more polls. */
    public final void stop() {
        this.active = false;
        this.mainHandler.removeCallbacks(this.dynamicTask);
        if (this.receiverRegistered) {
            try {
                this.activity.unregisterReceiver(this.receiver);
            } catch (IllegalArgumentException e) {
            }
            this.receiverRegistered = false;
        }
    }

    /**
     * Starts a poll when the badges are switched on, an account is logged in, the network is up
     * and none runs; unless forced, only when the last one is older than the poll interval.
     * background spaces the requests apart.
     */
    public final void refreshIfDue(boolean force, boolean background) {
        if (!this.active || this.fetching || !AppPrefs.isBadgeHintsEnabled()) {
            return;
        }
        if (!force && System.currentTimeMillis() - this.lastFetchTime < POLL_INTERVAL_MS) {
            return;
        }
        if (AccountStore.getActiveAccountId() <= 0 || AccountStore.isActiveSessionExpired() || !isNetworkConnected()) {
            return;
        }
        this.fetching = true;
        this.executor.execute(new TaskRunner4(this, background, 5));
    }

    public final boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** Between two requests of a background poll, waits 200 to 800 ms. */
    public static void sleepRandomly(boolean background) {
        if (!background) {
            return;
        }
        try {
            Thread.sleep(200 + random.nextInt(600));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** An avatar URL with https, as the image loader takes it; "" for none. */
    public static String normalizeFace(String face) {
        if (face == null || face.length() == 0) {
            return "";
        }
        if (face.startsWith("//")) {
            return "https:" + face;
        }
        if (face.startsWith("http://")) {
            return "https://" + face.substring(7);
        }
        return face;
    }

    /**
     * The first page of the following feed: the posts above the baseline are the unread count
     * (the first poll only sets the baseline). Posted to the main thread as a DynamicEntrance.
     */
    public final boolean fetchDynamicEntrance() {
        JSONObject data = BilibiliApi.getDynamicFeed("all", "", null);
        JSONArray items = data != null ? data.optJSONArray("items") : null;
        if (items == null) {
            return false;
        }
        if (this.dynamicUnread == 0 && this.lastCounted > 0) {
            this.baselineId = this.lastNewestId;
        }
        String newest = "";
        String avatar = "";
        int unread = 0;
        String baseline = this.baselineId;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String id = item != null ? item.optString("id_str", "") : "";
            if (id.length() == 0) {
                continue;
            }
            if (newest.length() == 0) {
                newest = id;
                avatar = normalizeFace(authorOf(item).optString("face", ""));
            }
            if (baseline.length() == 0 || id.equals(baseline)) {
                break;
            }
            unread++;
        }
        if (baseline.length() == 0) {
            this.baselineId = newest;
        }
        this.lastNewestId = newest;
        this.lastCounted = unread;
        this.mainHandler.post(new TaskDispatcher(this, new DynamicEntrance(unread, newest, avatar), 24));
        return true;
    }

    /** The ups of the posts above the baseline, one entry each, posted to the rail (kind 23). */
    public final boolean fetchDynamicBadges() {
        JSONObject data = BilibiliApi.getDynamicFeed("all", "", null);
        JSONArray items = data != null ? data.optJSONArray("items") : null;
        if (items == null) {
            return false;
        }
        ArrayList list = new ArrayList();
        LinkedHashSet seen = new LinkedHashSet();
        String baseline = this.baselineId;
        for (int i = 0; i < items.length() && baseline.length() > 0; i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null || baseline.equals(item.optString("id_str", ""))) {
                break;
            }
            JSONObject author = authorOf(item);
            long mid = author.optLong("mid", 0L);
            if (mid > 0 && seen.add(mid)) {
                list.add(new FollowUpdate(mid, author.optString("name", ""), normalizeFace(author.optString("face", ""))));
            }
        }
        this.mainHandler.post(new TaskDispatcher(this, list, 23));
        return true;
    }

    private static JSONObject authorOf(JSONObject item) {
        JSONObject modules = item.optJSONObject("modules");
        JSONObject author = modules != null ? modules.optJSONObject("module_author") : null;
        return author != null ? author : new JSONObject();
    }

    /** Followed users who are live now: their uids and number, posted as TaskRunner2 kind 18. */
    public final boolean fetchLiveUids() {
        JSONObject data = BilibiliApi.getFollowedLive(1, 50);
        if (data == null) {
            return false;
        }
        JSONArray list = data.optJSONArray("list");
        HashSet live = new HashSet();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject room = list.optJSONObject(i);
            if (room != null && room.optInt("live_status", 0) == 1) {
                live.add(room.optLong("uid", 0L));
            }
        }
        this.mainHandler.post(new TaskRunner2(this, live, live.size(), 18));
        return true;
    }

    /**
     * Followed collections whose item count grew since the counts saved when the favourites page
     * last showed them (badge_col_counts); their number becomes otherUnread.
     */
    public final boolean fetchFollowingPortal() {
        JSONObject data = BilibiliApi.getFollowedUgcCollections(1, AccountStore.getActiveAccountId());
        if (data == null) {
            return false;
        }
        Map saved = AppPrefs.getIntMap(AppPrefs.accountPrefix() + "badge_col_counts");
        JSONArray list = data.optJSONArray("list");
        MutableInt grown = new MutableInt();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Object before = saved.get(String.valueOf(item.optLong("id", 0L)));
            if (before instanceof Number && item.optInt("media_count", 0) > ((Number) before).intValue()) {
                grown.value++;
            }
        }
        this.mainHandler.post(new DelayedCheckRunnable(this, grown));
        return true;
    }

    /** A poll's ups with new posts, without the ones the user dismissed. */
    public final void excludeDismissed(ArrayList list) {
        ArrayList kept = new ArrayList();
        for (Object entry : list) {
            if (!this.dismissed.contains(((FollowUpdate) entry).mid)) {
                kept.add(entry);
            }
        }
        updateEntries(kept);
    }

    public final void updateEntries(List list) {
        this.entries = new ArrayList(list);
        if (this.dynamicListener != null) {
            this.dynamicListener.invoke();
        }
    }

    /** The user opened uid's posts: its badge goes and stays gone. */
    public final void clearEntry(long uid) {
        this.dismissed.add(uid);
        ArrayList kept = new ArrayList();
        for (Object entry : this.entries) {
            if (((FollowUpdate) entry).mid != uid) {
                kept.add(entry);
            }
        }
        this.entries = kept;
    }

    /** Clears every badge (the badge setting changed) and polls again when they are on. */
    public final void reset() {
        this.dynamicUnread = 0;
        this.liveUnread = 0;
        this.otherUnread = 0;
        this.count = 0;
        this.ids.clear();
        this.entries = new ArrayList();
        this.dismissed.clear();
        this.lastFetchTime = 0L;
        if (this.dynamicListener != null) {
            this.dynamicListener.invoke();
        }
        refreshIfDue(true, false);
    }
}
