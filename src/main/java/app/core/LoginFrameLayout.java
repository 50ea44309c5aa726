/*
 * Full-screen content page that lists the logged-in account's feed, fetched page by page on a
 * background thread. attach, refresh, deliver and reload all end in load. load checks for a live
 * session, raises a busy indicator and hands the account id, name, face and page cursor to a
 * FeedFetcher. Paging state (pageCursor, hasMore, endReached) and the loading flag are shared
 * across these calls, while refresher drives the refresh indicator. Without a session, only the
 * login hint is shown.
 */
package app.core;

import android.view.Gravity;
import androidx.recyclerview.widget.RecyclerView;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import java.util.ArrayList;

public final class LoginFrameLayout extends FrameLayout implements ResultCallback6, ContentView {
    /**
     * An empty string means start from the first page; every fresh load resets it.
     */
    public String pageCursor;
    /**
     * Completion callback from deliver. It is run and cleared when a load is skipped, either
     * because one is already running or because there is no session; otherwise it stays here.
     */
    public ItemSource pendingCallback;
    public boolean loading;
    public final TextView loginHint;
    public final ArrayList items;
    public final int columns;
    public final TextView emptyHint;
    public final ProgressBar progressBar;
    public final MultiTypeAdapter adapter;
    public boolean hasMore;
    public final FadingRecyclerView list;
    public final LoginActionTask presenter;
    public final OverlayLoader refresher;
    public final ItemSource focusCallback;
    public final Handler handler;
    /**
     * When set, attach shows the empty hint instead of fetching again; reload and reset clear it.
     */
    public boolean endReached;

    public LoginFrameLayout(NativeMainActivity context, MainActivityAction onRequestSidebarFocus, LoginActionTask presenter) {
        super(context);
        if (onRequestSidebarFocus == null) {
            UtilsKt.checkParameterIsNotNull("onRequestSidebarFocus", onRequestSidebarFocus);
        }
        this.focusCallback = onRequestSidebarFocus;
        this.presenter = presenter;
        float density = getResources().getDisplayMetrics().density;
        this.handler = new Handler(Looper.getMainLooper());
        // columns holds a theme color here, darkened in the light theme.
        this.columns = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
        this.pageCursor = "";
        this.hasMore = true;
        this.items = new ArrayList();
        setBackgroundColor(AppPrefs.isLightTheme() ? -1184016 : AppPrefs.mainBackgroundColor());
        FadingRecyclerView fadingRecyclerView = new FadingRecyclerView(context);
        fadingRecyclerView.setBackgroundColor(0);
        // Paddings convert dp to pixels. At density 2 the list gets 24 px on each side and 120 px
        // on top, with the bottom taken from the grid preference.
        int i = (int) (12 * density);
        fadingRecyclerView.setPadding(i, (int) (((float) 60) * density), i, (int) (((float) AppPrefs.gridBottomPadding()) * density));
        // Orientation 1 is vertical, not reversed.
        fadingRecyclerView.setLayoutManager(new LinearLayoutManager(fadingRecyclerView.getContext(), 1, false));
        this.list = fadingRecyclerView;
        this.adapter = new MultiTypeAdapter(3, this);
        this.list.setAdapter(this.adapter);
        addView(this.list, new FrameLayout.LayoutParams(-1, -1));
        ProgressBar progressBar2 = new ProgressBar(context);
        progressBar2.setVisibility(GONE);
        this.progressBar = progressBar2;
        // Gravity 17 centers the 48 dp spinner in the layout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (48 * density), (int) (48 * density), 17);
        addView(this.progressBar, layoutParams);
        TextView textView = new TextView(context);
        textView.setText(context.getString(R.string.common_login_required));
        textView.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        // Unit 2 is scaled pixels, so the hint also follows the app font scale; for example, 24 ×
        // 1.5 = 36 sp.
        textView.setTextSize(2, (float) (24.0d * AppPrefs.appFontScale()));
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(GONE);
        this.loginHint = textView;
        addView(this.loginHint, new FrameLayout.LayoutParams(-1, -1));
        TextView textView2 = new TextView(context);
        textView2.setText(context.getString(R.string.common_no_content));
        textView2.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        textView2.setTextSize(2, (float) (20.0d * AppPrefs.appFontScale()));
        textView2.setGravity(Gravity.CENTER);
        textView2.setVisibility(GONE);
        this.emptyHint = textView2;
        addView(this.emptyHint, new FrameLayout.LayoutParams(-1, -1));
        // Created after the list is assigned, since it receives this.list.
        this.refresher = new OverlayLoader(this, this.list, new CallableTask(16, this));
    }

    @Override
    public final boolean handleBack() {
        return false;
    }

    @Override
    public void setContentTopPadding(int i) {
        // Only a changed top inset is applied, and the other three paddings are kept.
        if (this.list.getPaddingTop() != i) {
            FadingRecyclerView fadingRecyclerView = this.list;
            fadingRecyclerView.setPadding(fadingRecyclerView.getPaddingLeft(), i, this.list.getPaddingRight(), this.list.getPaddingBottom());
        }
    }

    @Override
    public final boolean isLoading() {
        return false;
    }

    @Override
    public final boolean isVisible() {
        return false;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final void release() {
        // A null token removes every pending callback and message on this handler.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void refresh() {
        reload();
    }

    @Override
    public final boolean requestInitialFocus() {
        // The first row may not be laid out yet. In that case focus is still reported as available
        // whenever items exist, and an empty list reports none.
        RecyclerView.ViewHolder holder = this.list.findViewHolderForLayoutPosition(0);
        if (holder != null) {
            holder.itemView.requestFocus();
            return true;
        }
        return !this.items.isEmpty();
    }

    @Override
    public final boolean isPlaying() {
        return false;
    }

    @Override
    public final OverlayLoader getState() {
        return this.refresher;
    }

    @Override
    public final void deliver(ItemSource onComplete) {
        if (onComplete == null) {
            UtilsKt.checkParameterIsNotNull("onComplete", onComplete);
        }
        this.pendingCallback = onComplete;
        reload();
    }

    @Override
    public final void attach() {
        String sessdata;
        SharedPreferences activePrefs = AccountStore.getActivePrefs();
        if (activePrefs != null) {
            sessdata = activePrefs.getString("sessdata", null);
        } else {
            sessdata = null;
        }
        // A session counts as live only with non-empty sessdata that has not expired; load applies
        // the same test.
        if (sessdata != null && sessdata.length() != 0 && !AccountStore.isActiveSessionExpired()) {
            this.loginHint.setVisibility(GONE);
            // Once paging has ended, only the empty hint is updated instead of fetching again.
            if (this.endReached) {
                this.emptyHint.setVisibility(this.items.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                load(true);
            }
        } else {
            this.loginHint.setVisibility(View.VISIBLE);
        }
    }

    public final void load(boolean z) {
        String str;
        // Prevents a second fetch from starting while one is running.
        if (this.loading) {
            return;
        }
        String sessdata;
        SharedPreferences activePrefs = AccountStore.getActivePrefs();
        if (activePrefs != null) {
            sessdata = activePrefs.getString("sessdata", null);
        } else {
            sessdata = null;
        }
        if (sessdata != null && sessdata.length() != 0 && !AccountStore.isActiveSessionExpired()) {
            this.loading = true;
            // The center spinner is shown only when the refresh indicator is not already visible,
            // so the two do not appear together.
            if (!this.refresher.visible) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
            // A fresh load restarts from the first page with more pages assumed.
            if (z) {
                this.pageCursor = "";
                this.hasMore = true;
            }
            String str2 = this.pageCursor;
            long activeAccountId = AccountStore.getActiveAccountId();
            SharedPreferences activePrefs2 = AccountStore.getActivePrefs();
            if (activePrefs2 != null) {
                str = activePrefs2.getString("uname", null);
            } else {
                str = null;
            }
            // A missing name or face is sent as an empty string.
            if (str == null) {
                str = "";
            }
            String face = AuthManager.getFace();
            String str3 = face == null ? "" : face;

            // The fetch runs off the main thread. loading stays true from here, so further load
            // calls return at once and reload calls are turned away.
            new Thread(new FeedFetcher(activeAccountId, str2, this, str, str3, z)).start();
        } else {
            this.loginHint.setVisibility(View.VISIBLE);
            // Without a session, the refresh indicator is finished and any waiting callback is run
            // and dropped, so the caller is not left waiting.
            this.refresher.finishLoading(true);
            ItemSource itemSource = this.pendingCallback;
            if (itemSource != null) {
                itemSource.invoke();
            }
            this.pendingCallback = null;
        }
    }

    public final void reload() {
        // While a fetch is running, reload does not start another; it runs and drops the waiting
        // callback at once.
        if (this.loading) {
            ItemSource itemSource = this.pendingCallback;
            if (itemSource != null) {
                itemSource.invoke();
            }
            this.pendingCallback = null;
            return;
        }
        // Paging state is reset here before load(true) resets the cursor again. endReached is
        // cleared so that later attach calls fetch.
        this.pageCursor = "";
        this.hasMore = true;
        this.endReached = false;
        this.refresher.showIndicator();
        this.emptyHint.setVisibility(View.GONE);
        load(true);
    }

    @Override
    public final void reset() {
        // Clears items and paging but leaves the loading flag and pendingCallback as they are.
        this.refresher.finishLoading(false);
        this.pageCursor = "";
        this.hasMore = true;
        this.endReached = false;
        this.items.clear();
        this.adapter.notifyDataSetChanged();
        this.loginHint.setVisibility(View.GONE);
        this.emptyHint.setVisibility(View.GONE);
    }
}
