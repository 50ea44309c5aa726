package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvetix.bt.NativeMainActivity;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Work for a ProfileView, chosen by action. Actions 0, 3, 4, 9 and 11 refresh the current user and
 * then post actions 6, 7, 8, 10 and 12 to the host's handler. Action 12 lands in the default
 * branch.
 */
public final class FollowTask implements Runnable {
    public final int action;
    public final ProfileView host;
    public FollowTask(ProfileView activity, int i) {
        this.action = i;
        this.host = activity;
    }

    @Override
    public void run() {
        int i = this.action;
        NativeMainActivity nativeMainActivity = null;
        ProfileView host = this.host;
        switch (i) {
            case 0:
                AtomicBoolean atomicBoolean = AuthManager.refreshing;
                // The refresh completes before the follow-up is posted, so the follow-up sees the
                // refreshed account.
                AuthManager.refreshCurrentUser();
                host.handler.post(new FollowTask(host, 6));
                return;
            case 1:
                host.overlay.dismiss();
                return;
            case 2:
                JSONObject msgUnread = BilibiliApi.INSTANCE.getMsgUnread();
                // A null response or a missing key counts as 0. For example, reply 3, at 1, like 0
                // and chat 2 give 6.
                int unread =
                        ((msgUnread != null ? msgUnread.optInt("reply", 0) : 0)
                                + (msgUnread != null ? msgUnread.optInt("at", 0) : 0))
                                + (msgUnread != null ? msgUnread.optInt("like", 0) : 0)
                                + (msgUnread != null ? msgUnread.optInt("chat", 0) : 0);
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
                // The tab focus is cleared even when the view is detached.
                host.focusCurrentTab = null;
                if (host.isAttachedToWindow()) {
                    SharedPreferences activePrefs3 = AccountUtil.getActivePrefs();
                    String string3 =
                            activePrefs3 != null ? activePrefs3.getString("sessdata", null) : null;
                    // An absent or empty sessdata, an expired session or bindTabListeners stops QR
                    // requesting, unless loadLikes is 2. Otherwise nothing changes.
                    if ((string3 == null || string3.length() == 0
                            || AccountUtil.isActiveSessionExpired()
                            || host.bindTabListeners)
                            && host.loadLikes != 2) {
                        host.setQrRequesting(false);
                        return;
                    }
                    return;
                }
                return;
            case 6:
                // These follow-ups arrive asynchronously, so a detached view is left untouched.
                if (host.isAttachedToWindow()) {
                    SharedPreferences activePrefs4 = AccountUtil.getActivePrefs();
                    String string4 =
                            activePrefs4 != null ? activePrefs4.getString("sessdata", null) : null;
                    // With no usable session, the content is refreshed instead of binding profile
                    // data.
                    if (string4 == null || string4.length() == 0
                            || AccountUtil.isActiveSessionExpired()) {
                        host.refreshContent();
                        return;
                    }
                    host.bindProfileInfo();
                    host.reloadCards();
                    Context context4 = host.getContext();
                    // The sidebar avatar is reloaded only when the host sits in a
                    // NativeMainActivity.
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
                // This is the same as action 6, but it first clears hideProfileHeader and does not
                // reload cards.
                host.hideProfileHeader = false;
                if (host.isAttachedToWindow()) {
                    SharedPreferences activePrefs5 = AccountUtil.getActivePrefs();
                    String string5 =
                            activePrefs5 != null ? activePrefs5.getString("sessdata", null) : null;
                    if (string5 == null || string5.length() == 0
                            || AccountUtil.isActiveSessionExpired()) {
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
                // This is the same as action 7 without the header reset.
                if (host.isAttachedToWindow()) {
                    SharedPreferences activePrefs6 = AccountUtil.getActivePrefs();
                    String string6 =
                            activePrefs6 != null ? activePrefs6.getString("sessdata", null) : null;
                    if (string6 == null || string6.length() == 0
                            || AccountUtil.isActiveSessionExpired()) {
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
                // This is the same as action 8.
                if (host.isAttachedToWindow()) {
                    SharedPreferences activePrefs7 = AccountUtil.getActivePrefs();
                    String string7 =
                            activePrefs7 != null ? activePrefs7.getString("sessdata", null) : null;
                    if (string7 == null || string7.length() == 0
                            || AccountUtil.isActiveSessionExpired()) {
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
                // Action 12 is handled by the default branch.
                host.handler.post(new FollowTask(host, 12));
                return;
            // Unlike the other follow-ups, this branch reloads without checking attachment or the
            // session.
            default:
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
