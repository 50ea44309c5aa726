/*
 * Runs follow-related and profile-related work chosen by an integer kind, in two modes set by the
 * constructor used. Built with an activity, invoke() either rebuilds the main activity's layout or
 * sends a follow or unfollow POST for the detail activity's season and posts the outcome back to
 * that activity's handler. Built with a ProfileView, run() performs one step of a two-stage chain:
 * the refresh kinds refresh the current user on the calling thread, then post a new FollowTask of
 * the paired kind to the host's handler, where that kind rebinds the view from the stored session.
 */
package app.core;

import android.app.Activity;
import android.util.Log;

import com.elvetix.bt.BTApp;
import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.PgcDetailActivity;

import java.util.Set;

import org.json.JSONObject;
import android.content.Context;
import android.content.SharedPreferences;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * As an Action (made with an activity): kinds 0 and 1 rebuild the main activity's layout; any
 * other kind follows or unfollows the detail activity's season.
 * As a Runnable (made with a ProfileView): work for the profile view, chosen by kind. Kinds 0, 3,
 * 4, 9 and 11 refresh the current user and then post kinds 6, 7, 8, 10 and 12 to the host's
 * handler. Kind 12 lands in the default branch.
 */
public final class FollowTask implements Action, ItemSource, Runnable {
    /**
     * Selects the branch in both invoke() and run(); the pairing of refresh kinds with their
     * follow-up kinds is fixed inside run().
     */
    public final int kind;
    /**
     * For the season branch, true sends the add request and false the delete request; kinds 0 and
     * 1 pass it to buildLayout instead.
     */
    public final boolean follow;
    /**
     * Set only by the activity constructor; it must be a NativeMainActivity for kinds 0 and 1 and
     * a PgcDetailActivity for any other kind, or the cast in invoke() throws ClassCastException.
     */
    public final Activity activity;
    /**
     * Set only by the ProfileView constructor; every kind in run() dereferences it, so run() needs
     * a task made with that constructor.
     */
    public final ProfileView host;

    public FollowTask(Activity activity, boolean z, int i) {
        this.kind = i;
        this.activity = activity;
        this.follow = z;
        this.host = null;
    }

    public FollowTask(ProfileView host, int i) {
        this.kind = i;
        this.host = host;
        this.activity = null;
        this.follow = false;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // Kinds 0 and 1 run the same three steps in order: build the layout, attach the
                // app's activity components, then return to the player activity.
                NativeMainActivity nativeMainActivity = (NativeMainActivity) activity;
                Set set = NativeMainActivity.preloadTabIndices;
                nativeMainActivity.buildLayout(follow);
                BTApp app = BTApp.instance;
                app.attachActivityComponents(nativeMainActivity);
                nativeMainActivity.returnToPlayerActivity();
                break;
            case 1:
                NativeMainActivity nativeMainActivity2 = (NativeMainActivity) activity;
                Set set2 = NativeMainActivity.preloadTabIndices;
                // Kind 1 follows the accepted agreement, which is kept so it is asked only once.
                AppPrefs.putBoolPref("startup_agreement_accepted_v1", true);
                nativeMainActivity2.buildLayout(follow);
                BTApp app2 = BTApp.instance;
                app2.attachActivityComponents(nativeMainActivity2);
                nativeMainActivity2.returnToPlayerActivity();
                break;
            default:
                PgcDetailActivity pgcDetailActivity = (PgcDetailActivity) activity;
                int i = PgcDetailActivity.defaultZero;
                BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                long j = pgcDetailActivity.seasonId;
                boolean z = follow;
                boolean z2 = false;
                try {
                    // The token from getBiliJct is sent as the csrf form field; when it is null or
                    // empty no request is made and the outcome stays false.
                    String biliJct = BilibiliApi.getBiliJct();
                    if (biliJct != null && biliJct.length() != 0) {
                        // Builds the form body; season 123 gives "season_id=123&csrf=" followed by
                        // the token.
                        StringBuilder sb = new StringBuilder("season_id=");
                        sb.append(j);
                        sb.append("&csrf=");
                        sb.append(biliJct);
                        // The follow flag picks the add or the delete endpoint; both get the same
                        // body.
                        String httpPost = BilibiliApi.httpPost(z ? "https://api.bilibili.com/pgc/web/follow/add" : "https://api.bilibili.com/pgc/web/follow/del", sb.toString(), HttpHeaders.build(true, false));
                        if (httpPost != null) {
                            JSONObject jSONObject = new JSONObject(httpPost);
                            // Success means a code field of 0; optInt yields 0 for a missing
                            // field, so a body with no code at all also counts as success.
                            int optInt = jSONObject.optInt("code");
                            if (optInt != 0) {
                                Log.w("BilibiliApi", "followPgcSeason failed: season=" + j + " follow=" + z + " code=" + optInt + " msg=" + jSONObject.optString("message"));
                            }
                            if (optInt == 0) {
                                z2 = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Network or JSON failures are only logged, leaving the outcome false.
                    Log.w("BilibiliApi", "followPgcSeason season=" + j + " follow=" + z + " exception", e);
                }
                // Reached in every case above, failures included, so the activity always gets the
                // outcome together with the requested follow state on its main handler.
                pgcDetailActivity.mainHandler.post(new ActionTask6(pgcDetailActivity, z2, z, 1));
                break;
        }
        return MediaHelper.UNIT;
    }

    /** The profile view's work (the second constructor), chosen by kind. */
    @Override
    public void run() {
        int i = this.kind;
        NativeMainActivity nativeMainActivity = null;
        ProfileView host = this.host;
        switch (i) {
            case 0:
                // The refresh runs on whatever thread calls run(); only the follow-up is moved
                // onto the host's handler, where kind 6 rebinds the profile from the refreshed
                // session.
                AtomicBoolean atomicBoolean = AuthManager.refreshing;
                AuthManager.refreshCurrentUser();
                host.handler.post(new FollowTask(host, 6));
                return;
            case 1:
                host.overlay.dismiss(true);
                return;
            case 2:
                JSONObject msgUnread = BilibiliApi.INSTANCE.getMsgUnread();
                // Sums the reply, at, like and chat unread counts; a missing field or a null
                // response counts as 0, so reply=2, like=5, chat=1 with no at gives 8.
                int unread =
                        ((msgUnread != null ? msgUnread.optInt("reply", 0) : 0)
                                + (msgUnread != null ? msgUnread.optInt("at", 0) : 0))
                                + (msgUnread != null ? msgUnread.optInt("like", 0) : 0)
                                + (msgUnread != null ? msgUnread.optInt("chat", 0) : 0);
                // The total reaches the host on its handler thread through ActionRunnable kind 0.
                host.handler.post(new ActionRunnable(host, unread, 0));
                return;
            case 3:
                AtomicBoolean atomicBoolean2 = AuthManager.refreshing;
                AuthManager.refreshCurrentUser();
                host.handler.post(new FollowTask(host, 7));
                return;
            case 4:
                AtomicBoolean atomicBoolean3 = AuthManager.refreshing;
                AuthManager.refreshCurrentUser();
                host.handler.post(new FollowTask(host, 8));
                return;
            case 5:
                // Clears the stored pending QR refresh first, even when the view is detached.
                host.qrRefreshTask = null;
                if (host.isAttachedToWindow()) {
                    SharedPreferences activePrefs3 = AccountStore.getActivePrefs();
                    String string3 =
                            activePrefs3 != null ? activePrefs3.getString("sessdata", null) : null;
                    // Turns QR requesting off only when there is no usable session (no sessdata,
                    // an expired session, or an account being added) and qrMode is not 2;
                    // otherwise nothing changes.
                    if ((string3 == null || string3.length() == 0
                            || AccountStore.isActiveSessionExpired()
                            || host.addingAccount)
                            && host.qrMode != 2) {
                        host.setQrRequesting(false);
                        return;
                    }
                    return;
                }
                return;
            case 6:
                // Kinds 6, 7, 8 and 10 do nothing once the view is no longer attached to a window.
                if (host.isAttachedToWindow()) {
                    SharedPreferences activePrefs4 = AccountStore.getActivePrefs();
                    String string4 =
                            activePrefs4 != null ? activePrefs4.getString("sessdata", null) : null;
                    // With no sessdata or an expired session the whole content is refreshed
                    // instead of binding profile data.
                    if (string4 == null || string4.length() == 0
                            || AccountStore.isActiveSessionExpired()) {
                        host.refreshContent();
                        return;
                    }
                    host.bindProfileInfo();
                    // Only kind 6 also reloads the cards after binding the profile info.
                    host.reloadCards();
                    Context context4 = host.getContext();
                    // The sidebar avatar is reloaded only when the host's context is the main
                    // activity; any other context skips it.
                    if (context4 instanceof NativeMainActivity) {
                        nativeMainActivity = (NativeMainActivity) context4;
                    }
                    if (nativeMainActivity != null) {
                        nativeMainActivity.loadSidebarAvatar();
                        return;
                    }
                    return;
                }
                return;
            case 7:
                // Kind 7 shows the profile header again before the attach check, so this happens
                // even when the view is detached.
                host.hideProfileHeader = false;
                if (host.isAttachedToWindow()) {
                    SharedPreferences activePrefs5 = AccountStore.getActivePrefs();
                    String string5 =
                            activePrefs5 != null ? activePrefs5.getString("sessdata", null) : null;
                    if (string5 == null || string5.length() == 0
                            || AccountStore.isActiveSessionExpired()) {
                        host.refreshContent();
                        return;
                    }
                    host.bindProfileInfo();
                    Context context5 = host.getContext();
                    if (context5 instanceof NativeMainActivity) {
                        nativeMainActivity = (NativeMainActivity) context5;
                    }
                    if (nativeMainActivity != null) {
                        nativeMainActivity.loadSidebarAvatar();
                        return;
                    }
                    return;
                }
                return;
            case 8:
                if (host.isAttachedToWindow()) {
                    SharedPreferences activePrefs6 = AccountStore.getActivePrefs();
                    String string6 =
                            activePrefs6 != null ? activePrefs6.getString("sessdata", null) : null;
                    if (string6 == null || string6.length() == 0
                            || AccountStore.isActiveSessionExpired()) {
                        host.refreshContent();
                        return;
                    }
                    host.bindProfileInfo();
                    Context context6 = host.getContext();
                    if (context6 instanceof NativeMainActivity) {
                        nativeMainActivity = (NativeMainActivity) context6;
                    }
                    if (nativeMainActivity != null) {
                        nativeMainActivity.loadSidebarAvatar();
                        return;
                    }
                    return;
                }
                return;
            case 9:
                AtomicBoolean atomicBoolean4 = AuthManager.refreshing;
                AuthManager.refreshCurrentUser();
                host.handler.post(new FollowTask(host, 10));
                return;
            case 10:
                if (host.isAttachedToWindow()) {
                    SharedPreferences activePrefs7 = AccountStore.getActivePrefs();
                    String string7 =
                            activePrefs7 != null ? activePrefs7.getString("sessdata", null) : null;
                    if (string7 == null || string7.length() == 0
                            || AccountStore.isActiveSessionExpired()) {
                        host.refreshContent();
                        return;
                    }
                    host.bindProfileInfo();
                    Context context7 = host.getContext();
                    if (context7 instanceof NativeMainActivity) {
                        nativeMainActivity = (NativeMainActivity) context7;
                    }
                    if (nativeMainActivity != null) {
                        nativeMainActivity.loadSidebarAvatar();
                        return;
                    }
                    return;
                }
                return;
            case 11:
                AtomicBoolean atomicBoolean5 = AuthManager.refreshing;
                AuthManager.refreshCurrentUser();
                host.handler.post(new FollowTask(host, 12));
                return;
            default:
                // Unlike kinds 6 to 10, this branch skips both the attachment check and the
                // session check and reloads everything.
                LinkedHashMap cache = ProfileView.qrSessionCache;
                host.reloadAll();
                Context context8 = host.getContext();
                if (context8 instanceof NativeMainActivity) {
                    nativeMainActivity = (NativeMainActivity) context8;
                }
                if (nativeMainActivity != null) {
                    nativeMainActivity.loadSidebarAvatar();
                    return;
                }
                return;
        }
    }
}
