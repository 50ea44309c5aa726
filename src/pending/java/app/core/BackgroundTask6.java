package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background work chosen by action. id serves as a value to forward, a user id, a folder id, a
 * history target or a delay in ms. Results are posted back through handlers.
 */
public final class BackgroundTask6 implements Runnable {
    public final long id;
    public final int action;
    public final Object payload;
    public BackgroundTask6(long id, Object player, int action) {
        this.action = action;
        this.id = id;
        this.payload = player;
    }
    /**
     * Stores the same fields as the other constructor; only the argument order differs.
     */
    public BackgroundTask6(Object payload, long id, int action) {
        this.action = action;
        this.payload = payload;
        this.id = id;
    }

    @Override
    @SuppressWarnings({
            "UnusedAssignment",
            "ConstantConditions",
    })
    public void run() {
        int i = this.action;
        boolean succeeded = true;
        long id = this.id;
        Object payload = this.payload;
        switch (i) {
            case 1:
                ActionFunction callback = (ActionFunction) payload;
                boolean loggedIn = false;
                try {
                    AtomicBoolean atomicBoolean = AuthManager.refreshing;
                    // Any exception counts as not logged in.
                    loggedIn = AuthManager.fetchUserInfo(id);
                } catch (Exception e) {
                }
                // The refreshing flag is cleared even after a failure, before the callback is
                // posted.
                AuthManager.refreshing.set(false);
                new Handler(Looper.getMainLooper()).post(new TaskRunner4(callback, loggedIn, 1));
                return;
            default:
                BannerView bannerView = (BannerView) payload;
                // A detached banner stays hidden. Otherwise it is shown and fades out after id
                // milliseconds.
                if (bannerView.isAttachedToWindow()) {
                    bannerView.setVisibility(0);
                    bannerView.handler.postDelayed(new FadeOutRunnable(bannerView, 0), id);
                    return;
                }
                return;
        }
    }
}
