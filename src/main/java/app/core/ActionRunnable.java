/*
 * Runs an unread-count update for a ProfileView as a Runnable. Mode 0 stores value in
 * messageUnreadCount and refreshes the badge directly; any other mode passes target and value to
 * the static ProfileView.applyUnreadCount.
 */
package app.core;

public final class ActionRunnable implements Runnable {
    public final int mode;
    public final int value;
    public final ProfileView target;

    public ActionRunnable(ProfileView target, int value, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                ProfileView profileView = target;
                profileView.messageUnreadCount = value;
                profileView.refreshUnreadBadge();
            }
            default -> ProfileView.applyUnreadCount(target, value);
        }
    }
}
