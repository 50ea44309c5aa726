package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.elvetix.bt.MessageCenterActivity;
import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The profile tab of the main screen: a row of tabs ("info" with the account and the login,
 * "messages", then the switched-on profile tabs in the saved order: likes, watch history, live
 * history ...) over the selected tab's page. Logged out, the info page shows the login: a QR code
 * (TV or web login, polled until it is scanned) or cookies typed in; logged in, the account and
 * logout. The pages of the list tabs are built the first time they are opened.
 */
public final class ProfileView extends FrameLayout implements ResultListener2 {
    /** QR codes by login mode (0 TV, 1 web), kept a while so a page rebuild shows the same code. */
    public static final LinkedHashMap qrSessionCache = new LinkedHashMap();
    /** The login mode of the QR request running, its sequence number and start time. */
    public static Integer lastQrRequestKey;
    public static long lastQrRequestTime;
    public static long qrRequestSeq;
    /** A QR code is shown this long before a new one is asked for. */
    public static final long QR_LIFETIME_MS = 170000L;
    public static final int LIKES_PAGE_SIZE = 20;

    public final NativeMainActivity activity;
    /** Moves the focus to the sidebar. */
    public final Action sideNav;
    /** Runs after the active account changed (login, logout), so the tabs follow it. */
    public final Action accountChanged;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final float density;

    public final LinearLayout tabRow;
    public final FrameLayout pageContainer;
    /** Tab keys in the shown order; tabViews holds their views at the same indices. */
    public final ArrayList tabKeys = new ArrayList();
    public final ArrayList tabViews = new ArrayList();
    public final LinkedHashMap pages = new LinkedHashMap();
    public String currentTab = "info";
    public ActiveRegion activeRegion = ActiveRegion.SIDEBAR;
    /** Set while a page's content loads; tab clicks wait for it. */
    public boolean loading;

    // The info page: account or login.
    public final LinearLayout infoPage;
    public final TextView accountName;
    public final TextView accountDetail;
    /** The experience bar under the account lines: expBarFill spans current_exp / next_exp of expBarTrack (WidthUpdateRunnable 0). */
    public final FrameLayout expBarTrack;
    public final View expBarFill;
    public final LinearLayout loginArea;
    public final ImageView qrImage;
    public final TextView qrStatusText;
    public final TextView cookieInputButton;
    public final TextView addAccountButton;
    public final TextView logoutButton;
    public boolean hideProfileHeader;
    /** The login page is shown while logged in, to add one more account. */
    public boolean addingAccount;
    /** 0 TV QR code, 1 web QR code, 2 cookies. */
    public int qrMode;
    public boolean qrRequesting;
    /** The shown QR code's login url and poll key; empty while none is shown. */
    public String qrToken = "";
    public String qrKey = "";
    /** The poll of the shown QR code, and the refresh when it expires. */
    public LoginCallback qrPoll;
    public Runnable qrRefreshTask;
    public OverlayDismisser overlay;
    public int messageUnreadCount;

    // The likes page.
    public final ArrayList likes = new ArrayList();
    public SelectionAdapter likesAdapter;
    public ScreenGridView likesRecycler;
    public TextView likesEmptyHint;
    public OverlayLoader likesRefreshGap;
    public boolean likesLoaded;
    public boolean likesLoading;
    public boolean likesHasMore = true;
    public int likesPage = 1;

    public HistoryView watchHistoryView;

    /** The tab row with the watch-history search button beside it, above the pages. */
    public final LinearLayout profileHeaderContainer;
    /** Opens the watch history's search (shown while the watch-history tab is on). */
    public final ImageView profileHistorySearchButton;
    /** Moves the profile tabs (from index 2 on) while it shakes; ItemBinder 6 swaps two. */
    public final RotatingFocusController profileLoader;
    /** The messages tab's page (the message centre inside the profile). */
    public MessageCenterView messageCenterView;
    /** One row per saved account other than the active one; a click switches to it. */
    public final LinearLayout accountList;

    public ProfileView(NativeMainActivity activity, Action sideNav, Action accountChanged) {
        super(activity);
        this.activity = activity;
        this.sideNav = sideNav;
        this.accountChanged = accountChanged;
        int width = AppContextHolder.screenWidthPx;
        if (width <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        }
        density = width / 960.0f;
        setBackgroundColor(AppPrefs.isLightTheme() ? -1184016 : AppPrefs.mainBackgroundColor());

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView scroller = new HorizontalScrollView(activity);
        scroller.setHorizontalScrollBarEnabled(false);
        tabRow = new LinearLayout(activity);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        tabRow.setGravity(Gravity.CENTER_VERTICAL);
        tabRow.setPadding((int) (12 * density), (int) (8 * density), (int) (12 * density), 0);
        scroller.addView(tabRow);
        profileHeaderContainer = new LinearLayout(activity);
        profileHeaderContainer.setOrientation(LinearLayout.HORIZONTAL);
        profileHeaderContainer.setGravity(Gravity.CENTER_VERTICAL);
        profileHeaderContainer.addView(scroller, new LinearLayout.LayoutParams(0, -2, 1.0f));
        profileHistorySearchButton = new ImageView(activity);
        profileHistorySearchButton.setImageResource(R.drawable.ic_sidebar_search);
        int iconPad = (int) (6 * density);
        profileHistorySearchButton.setPadding(iconPad, iconPad, iconPad, iconPad);
        ViewUtils.makeFocusable(profileHistorySearchButton);
        styleIconButton(profileHistorySearchButton, false);
        profileHistorySearchButton.setOnFocusChangeListener(new FocusChangeHandler2(this, profileHistorySearchButton, 8));
        profileHistorySearchButton.setOnClickListener(v -> {
            if (!"watch_history".equals(currentTab)) {
                switchTab("watch_history");
            }
            if (watchHistoryView != null) {
                watchHistoryView.openSearchDialog();
            }
        });
        int iconSize = (int) (32 * density);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.rightMargin = (int) (12 * density);
        iconParams.topMargin = (int) (8 * density);
        profileHeaderContainer.addView(profileHistorySearchButton, iconParams);
        column.addView(profileHeaderContainer, new LinearLayout.LayoutParams(-1, -2));
        profileLoader = new RotatingFocusController(() -> tabViews, () -> {
            int index = tabViews.indexOf(findFocus());
            return Integer.valueOf(index < 0 ? Math.max(0, tabKeys.indexOf(currentTab)) : index);
        }, new ItemBinder(6, this), new MainActivityAction(activity, 5));
        pageContainer = new FrameLayout(activity);
        column.addView(pageContainer, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        addView(column, new FrameLayout.LayoutParams(-1, -1));

        infoPage = new LinearLayout(activity);
        infoPage.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * density);
        infoPage.setPadding(pad, pad, pad, pad);
        accountName = new TextView(activity);
        accountName.setTextColor(textColor(true));
        accountName.setTypeface(Typeface.DEFAULT_BOLD);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 24.0), accountName);
        infoPage.addView(accountName);
        accountDetail = new TextView(activity);
        accountDetail.setTextColor(textColor(false));
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), accountDetail);
        infoPage.addView(accountDetail);
        expBarTrack = new FrameLayout(activity);
        GradientDrawable trackBackground = new GradientDrawable();
        trackBackground.setColor(AppPrefs.isLightTheme() ? 0x1F000000 : 0x33FFFFFF);
        trackBackground.setCornerRadius(3 * density);
        expBarTrack.setBackground(trackBackground);
        expBarFill = new View(activity);
        GradientDrawable fillBackground = new GradientDrawable();
        fillBackground.setColor(AppPrefs.accentColor());
        fillBackground.setCornerRadius(3 * density);
        expBarFill.setBackground(fillBackground);
        expBarTrack.addView(expBarFill, new FrameLayout.LayoutParams(0, -1));
        LinearLayout.LayoutParams expBarParams = new LinearLayout.LayoutParams((int) (240 * density), (int) (6 * density));
        expBarParams.topMargin = (int) (8 * density);
        expBarParams.bottomMargin = (int) (8 * density);
        infoPage.addView(expBarTrack, expBarParams);
        LinearLayout accountButtons = new LinearLayout(activity);
        accountButtons.setOrientation(LinearLayout.HORIZONTAL);
        addAccountButton = createPlainButton("+", v -> new LoginActionTask(this, 1).invoke());
        logoutButton = createPlainButton(activity.getString(R.string.common_cancel), v -> new LoginActionTask(this, 22).invoke());
        logoutButton.setText("\u00d7");
        accountButtons.addView(addAccountButton);
        accountButtons.addView(logoutButton);
        addAccountButton.setOnKeyListener(new KeyDispatchListener(8, this));
        logoutButton.setOnKeyListener(new KeyDispatchListener(8, this));
        infoPage.addView(accountButtons);
        accountList = new LinearLayout(activity);
        accountList.setOrientation(LinearLayout.HORIZONTAL);
        infoPage.addView(accountList);

        loginArea = new LinearLayout(activity);
        loginArea.setOrientation(LinearLayout.VERTICAL);
        loginArea.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout modeRow = new LinearLayout(activity);
        modeRow.setOrientation(LinearLayout.HORIZONTAL);
        modeRow.addView(createPlainButton("TV", v -> new LoginActionTask(this, 11).invoke()));
        modeRow.addView(createPlainButton("Web", v -> new LoginActionTask(this, 12).invoke()));
        modeRow.addView(createPlainButton("Cookie", v -> new LoginActionTask(this, 13).invoke()));
        loginArea.addView(modeRow);
        qrImage = new ImageView(activity);
        int qrSize = (int) (180 * density);
        loginArea.addView(qrImage, new LinearLayout.LayoutParams(qrSize, qrSize));
        qrStatusText = new TextView(activity);
        qrStatusText.setTextColor(textColor(false));
        qrStatusText.setGravity(Gravity.CENTER);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), qrStatusText);
        loginArea.addView(qrStatusText);
        LinearLayout qrButtons = new LinearLayout(activity);
        qrButtons.setOrientation(LinearLayout.HORIZONTAL);
        qrButtons.addView(createPlainButton("\u21bb", new PlayClickListener(this, 0)));
        qrButtons.addView(createPlainButton("\u2197", v -> new LoginActionTask(this, 14).invoke()));
        cookieInputButton = createPlainButton(activity.getString(R.string.login_cookie_page_title), v -> new LoginActionTask(this, 18).invoke());
        qrButtons.addView(cookieInputButton);
        loginArea.addView(qrButtons);
        // The login rows take the account buttons' keys, so they keep the focus on the page.
        for (LinearLayout row : new LinearLayout[] {modeRow, qrButtons}) {
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).setOnKeyListener(new KeyDispatchListener(8, this));
            }
        }
        infoPage.addView(loginArea);
        pages.put("info", infoPage);
        pageContainer.addView(infoPage, new FrameLayout.LayoutParams(-1, -1));

        refreshTabs();
        refreshContent();
        switchTab(AuthManager.isLoggedIn() && tabKeys.size() > 2 ? (String) tabKeys.get(2) : "info");
    }

    private int textColor(boolean strong) {
        if (AppPrefs.isLightTheme()) {
            return strong ? -570425344 : 1929379840;
        }
        return strong ? -167772161 : -1375731713;
    }

    /** A focusable text button of the page with the theme's focus look. */
    public final TextView createPlainButton(String label, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(textColor(true));
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), button);
        int h = (int) (12 * density);
        int v = (int) (5 * density);
        button.setPadding(h, v, h, v);
        ViewUtils.makeFocusable(button);
        button.setOnClickListener(listener);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * density);
        button.setBackground(background);
        button.setOnFocusChangeListener((view, hasFocus) -> {
            int accent = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
            background.setColor(hasFocus ? accent : 0);
            button.setTextColor(hasFocus ? -1 : textColor(true));
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.rightMargin = (int) (10 * density);
        params.topMargin = (int) (8 * density);
        button.setLayoutParams(params);
        return button;
    }

    /** A one-line text field of the cookie dialog with hint as its hint. */
    public final EditText createInputField(String hint) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        field.setTextColor(textColor(true));
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), field);
        return field;
    }

    /** Only the start and end of a secret are shown: "abcd…wxyz"; short ones as "***". */
    public static String maskValue(String value) {
        if (value == null || value.length() == 0) {
            return "-";
        }
        if (value.length() <= 8) {
            return "***";
        }
        return value.substring(0, 4) + "\u2026" + value.substring(value.length() - 4);
    }

    private static boolean hasSession() {
        SharedPreferences prefs = AccountStore.getActivePrefs();
        String sessdata = prefs != null ? prefs.getString("sessdata", null) : null;
        return (sessdata != null && sessdata.length() != 0 && !AccountStore.isActiveSessionExpired()) || AuthManager.isLoggedIn();
    }

    // ------------------------------------------------------------------ tabs

    /** Builds the tab row again: "info", "messages", then the switched-on tabs in saved order. */
    public final void refreshTabs() {
        ArrayList keys = new ArrayList();
        keys.add("info");
        keys.add("messages");
        Set enabled = AppPrefs.INSTANCE.enabledProfileTabs();
        for (Object key : AppPrefs.orderedList("profile_tab_order", AppPrefs.profileTabIds)) {
            if (enabled.contains(key)) {
                keys.add(key);
            }
        }
        ArrayList oldViews = new ArrayList(tabViews);
        ArrayList oldKeys = new ArrayList(tabKeys);
        tabKeys.clear();
        tabViews.clear();
        tabRow.removeAllViews();
        for (Object key : keys) {
            int old = oldKeys.indexOf(key);
            TextView tab = old >= 0 ? (TextView) oldViews.get(old) : createTab((String) key);
            tabKeys.add(key);
            tabViews.add(tab);
            tabRow.addView(tab);
        }
        if (!tabKeys.contains(currentTab)) {
            currentTab = "info";
        }
        styleTabs();
    }

    private TextView createTab(String key) {
        RotatedTextView tab = new RotatedTextView(getContext());
        tab.setText(tabLabel(getContext(), key));
        tab.setGravity(Gravity.CENTER);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 20.0), tab);
        int h = (int) (10 * density);
        int v = (int) (3 * density);
        tab.setPadding(h, v, h, v);
        ViewUtils.makeFocusable(tab);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * density);
        tab.setBackground(background);
        tab.setOnClickListener(new ClickDispatcher2(this, tab, key, 4));
        tab.setOnKeyListener(new KeyNavListener(this, new LinkedHashMap(), 6));
        tab.setOnFocusChangeListener(new FocusStyler3((Object) tab, this, key, 6));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.rightMargin = (int) (14 * density);
        tab.setLayoutParams(params);
        return tab;
    }

    /** A list tab's label, by its key (the following tab's list tabs take the same labels). */
    static String tabLabel(Context context, String key) {
        switch (key) {
            case "info":
                return context.getString(R.string.profile_tab_info);
            case "messages":
                return context.getString(R.string.profile_tab_messages);
            case "likes":
                return context.getString(R.string.profile_tab_likes);
            case "watch_history":
                return context.getString(R.string.history_category_watch);
            case "live_history":
                return context.getString(R.string.history_category_live);
            case "bangumi":
                return context.getString(R.string.search_tab_bangumi);
            case "drama":
                return context.getString(R.string.search_tab_movie);
            case "watch_later":
                return context.getString(R.string.following_tab_watch_later);
            case "favorites":
                return context.getString(R.string.profile_tab_favorites);
            case "fav_collections":
                return context.getString(R.string.profile_tab_fav_collections);
            case "local_fav":
                return context.getString(R.string.profile_tab_local_fav);
            default:
                return context.getString(R.string.offline_cache_manage);
        }
    }

    /** Colours the tabs: the current one filled in its region's colour; a focused tab keeps its look (FocusStyler3 6). */
    private void styleTabs() {
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tab = (TextView) tabViews.get(i);
            boolean selected = tabKeys.get(i).equals(currentTab);
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            if (!tab.hasFocus()) {
                ((GradientDrawable) tab.getBackground()).setColor(selected ? MediaUtils.getOverlayColor(activeRegion) : 0);
                tab.setTextColor(textColor(selected));
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The tabs switched on or moved in the settings since the page was last shown.
        if (changedView == this && visibility == View.VISIBLE) {
            refreshTabs();
            // The likes are read again when next shown: a video liked since then is among them.
            likesLoaded = false;
            if ("likes".equals(currentTab)) {
                loadLikes(true);
            }
        }
    }

    @Override
    public final void onResult(ActiveRegion region) {
        activeRegion = region;
        styleTabs();
    }

    /** A tab was clicked: the messages tab opens the message centre, the others their page. */
    public final void openTab(String key) {
        if (key.equals(currentTab)) {
            refreshCurrentTab();
        } else {
            switchTab(key);
        }
    }

    /** Shows key's page, built the first time. */
    public final void switchTab(String key) {
        currentTab = key;
        View page = (View) pages.get(key);
        if (page == null) {
            page = createPage(key);
            if (page != null) {
                pages.put(key, page);
                pageContainer.addView(page, new FrameLayout.LayoutParams(-1, -1));
            }
        }
        for (Object entry : pages.entrySet()) {
            java.util.Map.Entry e = (java.util.Map.Entry) entry;
            ((View) e.getValue()).setVisibility(e.getKey().equals(key) ? View.VISIBLE : View.GONE);
        }
        if (page instanceof HistoryView) {
            ((HistoryView) page).attach();
        } else if (page instanceof ContentView) {
            ((ContentView) page).attach();
        }
        if ("likes".equals(key) && !likesLoaded && !likesLoading) {
            loadLikes(true);
        }
        if ("messages".equals(key) && messageCenterView != null) {
            messageCenterView.reloadIfEmpty();
        }
        profileHistorySearchButton.setVisibility(tabKeys.contains("watch_history") ? View.VISIBLE : View.GONE);
        styleTabs();
    }

    private View createPage(String key) {
        Context context = getContext();
        switch (key) {
            case "likes":
                return createLikesPage();
            case "messages":
                messageCenterView = new MessageCenterView(activity, 0, false, () -> {
                    sideNav.invoke();
                    return MediaHelper.UNIT;
                }, () -> focusCurrentTab());
                // Not the standalone screen's first load: only its unread marks (DeferredAction2 1).
                new Thread(new DeferredAction2(messageCenterView, 1)).start();
                return messageCenterView;
            case "watch_history":
                watchHistoryView = new HistoryView(context, "", sideNav, () -> focusCurrentTab(), null);
                return watchHistoryView;
            case "live_history":
                return new HistoryView(context, "live", sideNav, () -> focusCurrentTab(), null);
            default:
                ContentView page = FollowingView.createListPage(activity, key, sideNav, () -> focusCurrentTab());
                return page != null ? page.getView() : null;
        }
    }

    /** Puts the focus on the current tab; false when it can't take it. */
    public final Object focusCurrentTab() {
        int index = tabKeys.indexOf(currentTab);
        View tab = index >= 0 ? (View) tabViews.get(index) : null;
        return Boolean.valueOf(tab != null && tab.requestFocus());
    }

    /** The info tab's first button takes the focus (the login or account controls). */
    public final void focusSpaceTab() {
        View target = loginArea.getVisibility() == View.VISIBLE ? cookieInputButton : addAccountButton;
        if (!target.requestFocus()) {
            focusCurrentTab();
        }
    }

    /** The current tab's page loads again. */
    public final void refreshCurrentTab() {
        View page = (View) pages.get(currentTab);
        if (page instanceof HistoryView) {
            ((HistoryView) page).reloadAll(true);
        } else if (page instanceof MessageCenterView) {
            ((MessageCenterView) page).selectTab(((MessageCenterView) page).currentTab, true);
        } else if ("likes".equals(currentTab)) {
            loadLikes(true);
        } else if ("info".equals(currentTab)) {
            reloadAll();
        }
    }

    /** A card option of the profile (ClickHandler 13): "refresh" reloads, "logout" logs out. */
    public final void onOptionSelected(String option) {
        if ("logout".equals(option)) {
            new LoginActionTask(this, 22).invoke();
        } else {
            refreshCurrentTab();
        }
    }

    // ------------------------------------------------------------------ account and login

    /**
     * Shows the info page for the login state: the account when a session is there, else (or
     * while adding an account) the login for the chosen mode.
     */
    public final void refreshContent() {
        boolean loggedIn = hasSession();
        boolean showLogin = !loggedIn || addingAccount;
        // A focused button that is hidden or redrawn here hands the focus to the tab row first,
        // so it does not fall out of the page.
        if (infoPage.hasFocus() && (loginArea.hasFocus() ? !showLogin : !loggedIn || accountList.hasFocus())) {
            focusCurrentTab();
        }
        accountName.setVisibility(loggedIn && !hideProfileHeader ? View.VISIBLE : View.GONE);
        accountDetail.setVisibility(loggedIn && !hideProfileHeader ? View.VISIBLE : View.GONE);
        addAccountButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        logoutButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        loginArea.setVisibility(showLogin ? View.VISIBLE : View.GONE);
        if (loggedIn) {
            bindProfileInfo();
        }
        if (showLogin) {
            selectLoginMode(qrMode);
        } else {
            cancelQrPolling();
        }
    }

    /** Fills the account lines from the active account's saved info. */
    public final void bindProfileInfo() {
        SharedPreferences prefs = AccountStore.getActivePrefs();
        if (prefs == null) {
            return;
        }
        String name = prefs.getString("uname", "");
        accountName.setText(name != null && name.length() > 0 ? name : String.valueOf(AccountStore.getActiveAccountId()));
        accountDetail.setText("UID " + AccountStore.getActiveAccountId()
                + (messageUnreadCount > 0 ? "   \u2709 " + messageUnreadCount : ""));
        // The fill is sized once the track has its width; a top level (next_exp 0 or less) shows it full.
        int currentExp = prefs.getInt("current_exp", 0);
        int nextExp = prefs.getInt("next_exp", 0);
        float expFraction = nextExp > 0 ? Math.min(1.0f, Math.max(0, currentExp) / (float) nextExp) : 1.0f;
        expBarTrack.post(new WidthUpdateRunnable(this, expFraction, 0));
        accountList.removeAllViews();
        long active = AccountStore.getActiveAccountId();
        for (Object entry : AccountStore.getAccounts()) {
            AccountSummary account = (AccountSummary) entry;
            if (account.mid == active) {
                continue;
            }
            TextView row = createPlainButton(account.uname.length() > 0 ? account.uname : String.valueOf(account.mid), v -> {
                AccountStore.setActiveAccount(account.mid);
                refreshAccountView();
                accountChanged.invoke();
            });
            row.setOnKeyListener(new KeyDispatchListener(8, this));
            accountList.addView(row);
        }
    }

    /** The account was refreshed on the server: info again, and the unread count. */
    public final void reloadAll() {
        refreshContent();
        if (hasSession()) {
            new Thread(new FollowTask(this, 2)).start();
        }
    }

    /** After a login or logout: the info page, the other pages and the sidebar follow. */
    public final void refreshAccountView() {
        addingAccount = false;
        likes.clear();
        likesLoaded = false;
        likesPage = 1;
        refreshContent();
        reloadCards();
    }

    /** The list pages are loaded again for the active account. */
    public final void reloadCards() {
        for (Object page : pages.values()) {
            if (page instanceof HistoryView) {
                ((HistoryView) page).reloadAll(true);
            }
        }
        if ("likes".equals(currentTab)) {
            loadLikes(true);
        }
    }

    /** Shows the login while logged in, to add one more account. */
    public final void addAccount() {
        addingAccount = true;
        switchTab("info");
        refreshContent();
    }

    /** The login mode buttons: 0 TV QR code, 1 web QR code, 2 cookies. */
    public final void selectLoginMode(int mode) {
        qrMode = mode;
        cancelQrPolling();
        if (mode == 2) {
            qrImage.setVisibility(View.GONE);
            qrStatusText.setText(getContext().getString(R.string.login_cookie_page_title));
            return;
        }
        qrImage.setVisibility(View.VISIBLE);
        QrSession cached = (QrSession) qrSessionCache.get(mode);
        if (cached != null && System.currentTimeMillis() - cached.createdAt < QR_LIFETIME_MS) {
            showQrSession(cached);
        } else {
            requestQrCode(false);
        }
    }

    /** The QR refresh: a new code (force also when one is being asked for). */
    public final void setQrRequesting(boolean force) {
        if (force) {
            qrSessionCache.remove(qrMode);
        }
        requestQrCode(force);
    }

    /**
     * Asks the server for a QR code of the current mode on a thread (AsyncJob kind 2), unless a
     * request is already running (its answer asks again when the mode changed meanwhile,
     * PlayerTask6 kind 1); force asks again anyway.
     */
    public final void requestQrCode(boolean force) {
        if (qrMode == 2 || (qrRequesting && !force)) {
            return;
        }
        cancelQrPolling();
        qrRequesting = true;
        qrToken = "";
        qrKey = "";
        qrImage.setImageDrawable(null);
        qrStatusText.setText(getContext().getString(R.string.login_qr_generating));
        long seq = System.nanoTime();
        lastQrRequestKey = qrMode;
        lastQrRequestTime = System.currentTimeMillis();
        qrRequestSeq = seq;
        new Thread(new AsyncJob(qrMode, this, seq)).start();
    }

    /** Shows a QR code and polls its login state every 2 s until it ends or expires. */
    public final void showQrSession(QrSession session) {
        qrToken = session.url;
        qrKey = session.key;
        qrImage.setImageBitmap(RemoteInputServer.qrBitmap(session.url, (int) (180 * density)));
        qrStatusText.setText(getContext().getString(R.string.login_qr_scan_hint));
        cancelQrPolling();
        qrPoll = new LoginCallback(this, qrMode, session.key);
        handler.postDelayed(qrPoll, 2000L);
        long left = QR_LIFETIME_MS - (System.currentTimeMillis() - session.createdAt);
        qrRefreshTask = new FollowTask(this, 5);
        handler.postDelayed(qrRefreshTask, Math.max(1000L, left));
    }

    /** Stops the poll and the refresh of the shown QR code. */
    public final void cancelQrPolling() {
        if (qrPoll != null) {
            handler.removeCallbacks(qrPoll);
            qrPoll = null;
        }
        if (qrRefreshTask != null) {
            handler.removeCallbacks(qrRefreshTask);
            qrRefreshTask = null;
        }
    }

    /** After a login: no code is shown and none is asked for. */
    public final void resetQrState() {
        cancelQrPolling();
        qrRequesting = false;
        qrToken = "";
        qrKey = "";
        qrImage.setImageDrawable(null);
    }

    /** The shown code of mode expired before it was confirmed: a new one is asked for. */
    public static void onQrExpired(ProfileView view, int mode) {
        qrSessionCache.remove(mode);
        if (view.qrMode == mode && view.isAttachedToWindow()) {
            view.requestQrCode(true);
        }
    }

    /** The unread message count from the server (FollowTask kind 2). */
    public static void applyUnreadCount(ProfileView view, int count) {
        view.messageUnreadCount = count;
        view.refreshUnreadBadge();
    }

    /** The messages tab shows the unread count. */
    public final void refreshUnreadBadge() {
        int index = tabKeys.indexOf("messages");
        if (index >= 0) {
            String label = tabLabel(getContext(), "messages");
            ((TextView) tabViews.get(index)).setText(messageUnreadCount > 0 ? label + " " + messageUnreadCount : label);
        }
        if (hasSession()) {
            bindProfileInfo();
        }
    }

    // ------------------------------------------------------------------ likes

    private View createLikesPage() {
        FrameLayout page = new FrameLayout(getContext());
        likesRecycler = new ScreenGridView(getContext());
        int columns = AppPrefs.videoGridColumns();
        likesRecycler.setColumns(columns);
        int gutter = (int) (12 * density);
        likesRecycler.setPadding(gutter, 0, gutter, (int) (AppPrefs.gridBottomPadding() * density));
        likesRecycler.setClipToPadding(false);
        likesAdapter = new SelectionAdapter(new VideoClickAction(this, 0), new VideoClickAction(this, 1), () -> {
            sideNav.invoke();
            return MediaHelper.UNIT;
        }, () -> focusCurrentTab(), null, null, columns);
        // The grid's top and left edges lead where the adapter's callbacks do (the page's tabs, the sidebar).
        likesRecycler.setOnTopEdge(likesAdapter.getOnItemLongClick());
        likesRecycler.setOnLeftEdge(likesAdapter.getOnItemClick());
        likesRecycler.setAdapter(likesAdapter);
        page.addView(likesRecycler, new FrameLayout.LayoutParams(-1, -1));
        likesEmptyHint = new TextView(getContext());
        likesEmptyHint.setText(getContext().getString(R.string.common_no_content));
        likesEmptyHint.setTextColor(textColor(false));
        likesEmptyHint.setGravity(Gravity.CENTER);
        likesEmptyHint.setVisibility(View.GONE);
        page.addView(likesEmptyHint, new FrameLayout.LayoutParams(-1, -1));
        likesRefreshGap = new OverlayLoader(page, likesRecycler, () -> Integer.valueOf(likesRecycler.getPaddingTop()));
        return page;
    }

    /** A card near the end of the likes got the focus: the next page loads. */
    public static void loadMoreLikesIfNeeded(ProfileView view, Integer position) {
        if (position != null && view.likesHasMore && !view.likesLoading
                && position.intValue() >= view.likes.size() - view.likesAdapter.getColumns()) {
            view.loadLikes(false);
        }
    }

    /**
     * Loads a page of the account's liked videos on a thread; reset starts again from page 1. The
     * answer goes to ResultTask kind 1.
     */
    public final void loadLikes(boolean reset) {
        if (likesLoading) {
            return;
        }
        long mid = AccountStore.getActiveAccountId();
        if (mid <= 0 || !hasSession()) {
            likes.clear();
            if (likesAdapter != null) {
                likesAdapter.replaceItems(likes);
                likesEmptyHint.setText(getContext().getString(R.string.common_login_required));
                likesEmptyHint.setVisibility(View.VISIBLE);
            }
            return;
        }
        likesLoading = true;
        int page = reset ? 1 : likesPage;
        if (likesRefreshGap != null && reset) {
            likesRefreshGap.showIndicator();
        }
        new Thread(() -> {
            ArrayList loaded = new ArrayList();
            JSONObject data = BilibiliApi.getData(BilibiliApi.API + "x/space/like/video?vmid=" + mid + "&pn=" + page
                    + "&ps=" + LIKES_PAGE_SIZE, true);
            JSONArray list = data != null ? data.optJSONArray("list") : null;
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        loaded.add(Preconditions.parseVideoCard(item));
                    }
                }
            }
            handler.post(new ResultTask(this, reset, loaded, page));
        }).start();
    }

    /** The pages of the list tabs that are content pages, by tab key. */
    public final LinkedHashMap<String, ContentView> getTabPanels() {
        LinkedHashMap<String, ContentView> panels = new LinkedHashMap<>();
        for (Object entry : pages.entrySet()) {
            java.util.Map.Entry e = (java.util.Map.Entry) entry;
            if (e.getValue() instanceof ContentView) {
                panels.put((String) e.getKey(), (ContentView) e.getValue());
            }
        }
        return panels;
    }

    /** The info tab's page (account and login). */
    public final LinearLayout getProfilePanel() {
        return infoPage;
    }

    /** Left/right order of the header: the tabs, then the search button while it shows. */
    public final ArrayList<View> buildFocusableTabs() {
        ArrayList<View> views = new ArrayList<>(tabViews);
        if (profileHistorySearchButton.getVisibility() == View.VISIBLE) {
            views.add(profileHistorySearchButton);
        }
        return views;
    }

    /** An icon button of the header: accent pill while focused, thin ring otherwise. */
    public final void styleIconButton(ImageView view, boolean focused) {
        int accent = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
        view.setColorFilter(focused ? -167772161 : textColor(false));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(density * 999.0f);
        if (focused) {
            DrawableUtils.setArgbColor(accent, 179, android.graphics.Color.red(accent), android.graphics.Color.green(accent), drawable);
        } else {
            drawable.setColor(0);
            drawable.setStroke((int) density, textColor(false));
        }
        view.setBackground(drawable);
    }

    /** The tabs take their look again after a focus change. */
    public final void refreshFocusState() {
        styleTabs();
    }

    /** The profile section shown: the current tab's key. */
    public final String getSpaceSection() {
        return currentTab;
    }

    /** Shows the section key (a tab of the profile) unless it is already shown. */
    public final void selectSpaceSection(String key) {
        if (!key.equals(currentTab)) {
            switchTab(key);
        }
    }
}
