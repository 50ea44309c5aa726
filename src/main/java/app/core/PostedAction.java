package app.core;

import android.content.Context;

import com.elvetix.bt.NativeMainActivity;

/**
 * Work a profile page starts on its own thread after the account set changed: kind 11 after a QR
 * login stored new credentials, kind 4 after the active account was removed. It fetches the user
 * info of the account now active (name, face, VIP state into its preferences), then refreshes the
 * page and the sidebar on the main thread.
 */
public final class PostedAction implements Runnable {
    public final ProfileView owner;
    public final int kind;

    public PostedAction(ProfileView owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ProfileView view = this.owner;
        AuthManager.fetchUserInfo(AccountStore.getActiveAccountId());
        view.handler.post(() -> {
            view.refreshAccountView();
            Context context = view.getContext();
            if (context instanceof NativeMainActivity) {
                ((NativeMainActivity) context).loadSidebarAvatar();
            }
        });
    }
}
