package app.core;

/**
 * One poll of a login QR code, posted on the profile view's handler every 2 s while the code is
 * shown: asks the server for the code's state on a thread (TaskRunnable5 kind 3), whose answer
 * (TaskRunnable6 kind 2) logs in, or posts this poll again.
 */
public final class LoginCallback implements Runnable {
    public final ProfileView view;
    /** The login mode of the code: 1 web, else TV. */
    public final int loginMode;
    /** The web code's qrcode_key or the TV code's auth_code. */
    public final String code;

    public LoginCallback(ProfileView view, int loginMode, String code) {
        this.view = view;
        this.loginMode = loginMode;
        this.code = code;
    }

    @Override
    public final void run() {
        // A code that is no longer shown is not polled.
        if (view.qrPoll != this || !view.isAttachedToWindow()) {
            return;
        }
        new Thread(new TaskRunnable5(loginMode, code, view, this)).start();
    }
}
