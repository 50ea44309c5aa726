/*
 * Runs a search inside one uploader's space with two tabs, videos and dynamics, and keeps a result
 * list, a page counter and an optional total for each tab. startSearch resets that state,
 * increments searchGeneration and queues two SearchTasks on a single-thread executor. loadResults
 * makes the blocking request for one tab and page, then posts a ResultsRunnable to the activity's
 * main handler. refreshTabs, styleTab, applyLayout and updateEmptyState repaint the tab buttons,
 * swap the RecyclerView's layout manager and adapter, and show or hide the empty message from
 * these shared fields. setKeyword keeps keyword and the input field in step.
 */
package app.core;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.R;
import com.elvetix.bt.UpSpaceActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class BiliSpaceSearch {

    public final UpSpaceActivity activity;
    public EditText searchInput;
    /**
     * True only while setKeyword itself is writing keyword into searchInput.
     */
    public boolean updatingText;
    public TabSource currentTab = TabSource.VIDEOS;
    public String keyword = "";
    /**
     * Result lists for the two tabs; startSearch clears both before a new query, and applyLayout
     * checks whether the current tab's list is empty to decide on the empty message.
     */
    public final ArrayList videoItems = new ArrayList();
    public final ArrayList dynamicsItems = new ArrayList();
    public TextView videosTab;
    public TextView dynamicsTab;
    public FadingRecyclerView resultsView;
    public ProgressBar loadingView;
    public SearchPanel panel;
    public TextView emptyView;
    public SearchAdapterFactory videoAdapter;
    public SearchAdapterFactory dynamicsAdapter;
    /**
     * Pages count from 1; loadResults compares the total with page * 30 to decide whether more
     * video pages remain.
     */
    public int videoPage = 1;
    public int dynamicsPage = 1;
    public boolean videosDone;
    public boolean dynamicsDone;
    public boolean searching;
    /**
     * Incremented by each startSearch that passes the blank check and handed to both SearchTasks;
     * loadResults passes its generation argument on to ResultsRunnable with the results.
     */
    public int searchGeneration;
    /**
     * Null means the count is unknown, and getTabLabel then shows the bare label; startSearch
     * resets both to null.
     */
    public Integer videoTotal;
    public Integer dynamicsTotal;
    public TextView countView;
    /** The on-screen keyboard's first key (the panel moves the focus into the keyboard there). */
    public TextView firstKey;
    /** The search panel's overlay while it is shown. */
    public OverlayDismisser overlay;
    /**
     * A single thread, so the two searches queued by startSearch run one after the other, never at
     * the same time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * 36 keys: the letters A to Z, then the digits 1 to 9 and 0.
     */
    public final List letters = ListUtils.asList(new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"});
    public final SearchSubmitAction keyboardView;

    public BiliSpaceSearch(UpSpaceActivity activity) {
        this.activity = activity;
        this.keyboardView = new SearchSubmitAction(activity, this);
    }

    /**
     * Focus takes priority: a focused tab always gets 0xF5FFFFFF text and a glow in the activity's
     * theme colour. An unfocused active tab keeps that text colour on the dark theme, or
     * 0xDE000000 on the light one, and gets a translucent fill with a 1 dp outline. An unfocused
     * inactive tab gets a muted colour and a transparent background. Bold follows only the active
     * state, whether focused or not. A null view is ignored, so this can run before the tabs
     * exist.
     */
    public final void styleTab(TextView v, boolean active) {
        if (v == null) {
            return;
        }
        boolean focused = v.hasFocus();
        int inactiveColor = 0xADFFFFFF;
        int textColor = 0xF5FFFFFF;
        if (!focused) {
            if (active) {
                if (AppPrefs.isLightTheme()) {
                    textColor = 0xDE000000;
                }
            } else {
                textColor = AppPrefs.isLightTheme() ? 0x73000000 : 0xADFFFFFF;
            }
        }
        v.setTextColor(textColor);
        // Style 1 is Typeface.BOLD.
        v.setTypeface(active ? Typeface.create(Typeface.DEFAULT, 1) : Typeface.DEFAULT);
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        // 8 dp converted to pixels with the activity's density scale.
        bg.setCornerRadius(8 * activity.getDensityScale());
        if (focused) {
            DrawableUtils.applyFocusGlow(activity.themeColor, 179, Color.red(activity.themeColor), Color.green(activity.themeColor), bg);
        } else if (active) {
            bg.setColor(0x33FFFFFF);
            bg.setStroke((int) (1 * activity.getDensityScale()), AppPrefs.isLightTheme() ? 0x73000000 : inactiveColor);
        } else {
            bg.setColor(0);
        }
        v.setBackground(bg);
    }

    /**
     * Both tabs are restyled together, because changing currentTab changes which one counts as
     * active.
     */
    public final void refreshTabs() {
        styleTab(videosTab, this.currentTab == TabSource.VIDEOS);
        styleTab(dynamicsTab, this.currentTab == TabSource.DYNAMICS);
    }

    /**
     * Makes one blocking request for the given tab and page, then posts a ResultsRunnable carrying
     * both result lists, with EmptyList for the tab not asked for. The runnable also carries
     * whether more pages remain and the total, which stays null when the response gives none. On
     * the dynamics path, failures end as null data, so the runnable is still posted with whatever
     * DynamicsParser makes of null and with hasMore false.
     */
    public final void loadResults(int generation, String query, TabSource tab, int page, boolean append) {
        TabSource videos = TabSource.VIDEOS;
        EmptyList empty = EmptyList.INSTANCE;
        UpSpaceActivity activity = this.activity;
        Integer total;
        List videoResults;
        boolean hasMore;
        List dynamicResults;
        if (tab == videos) {
            // Page size 30, matching the page * 30 check below.
            JSONObject response = BilibiliApi.INSTANCE.searchSpaceVideos(activity.upMid, query, page, "pubdate", 30);
            videoResults = activity.parseArchiveList(response);
            JSONObject pageInfo;
            if (response != null && (pageInfo = response.optJSONObject("page")) != null) {
                total = pageInfo.optInt("count", 0);
            } else {
                total = null;
            }
            // More pages remain only if the total exceeds what pages 1 to page have covered and
            // this page was not empty. With total 75, page 2 gives true (75 > 60) and page 3 gives
            // false (75 > 90 fails). A missing total counts as 0, which gives false.
            hasMore = (total != null ? total.intValue() : 0) > page * 30 && !videoResults.isEmpty();
            dynamicResults = empty;
        } else {
            BilibiliApi api = BilibiliApi.INSTANCE;
            long mid = activity.upMid;
            String cookie = "";
            JSONObject data;
            try {
                Map params = MapHelpers.mapOf(new SaveResult("host_mid", String.valueOf(mid)), new SaveResult("keyword", query),
                        new SaveResult("page", String.valueOf(page)), new SaveResult("offset", ""),
                        new SaveResult("features",
                        "itemOpusStyle,listOnlyfans,opusBigCover,onlyfansVote,forwardListHidden,decorationCard"),
                        new SaveResult("platform", "web"), new SaveResult("web_location", "333.1387"), new SaveResult("dm_img_switch", "0"));
                // Falls back to the unsigned parameters when signing gives nothing.
                Map signedParams = WbiSigner.INSTANCE.sign(params, true);
                String url = "https://api.bilibili.com/x/polymer/web-dynamic/v1/feed/space/search?"
                        + CollectionUtils.joinTransformed((signedParams != null ? signedParams : params).entrySet(), "&", null, new EntryFormatter(3), 30);
                LinkedHashMap defaultHeaders = HttpHeaders.build(true, true);
                LinkedHashMap headers = new LinkedHashMap<>(defaultHeaders);
                String extraCookie = api.getCookie();
                String existingCookie = (String) headers.get("Cookie");
                if (existingCookie != null) {
                    cookie = existingCookie;
                }
                // The API's cookie is appended to any Cookie the default headers already carry:
                // "a=1" plus "b=2" becomes "a=1; b=2". With no default Cookie, only the API's
                // cookie is sent.
                headers.put("Cookie", cookie.length() != 0 ? cookie + "; " + extraCookie : extraCookie);
                headers.put("Referer", "https://space.bilibili.com/" + mid + "/dynamic");
                headers.put("Origin", "https://space.bilibili.com");
                headers.put("x-bili-device-req-json", "{\"platform\":\"web\",\"device\":\"pc\"}");
                headers.put("x-bili-web-req-json", "{\"spm_id\":\"333.1387\"}");
                String body = BilibiliApi.httpGet(10000, url, headers);
                // A null body, a nonzero code or any exception thrown while building, fetching or
                // parsing all leave data null.
                if (body != null) {
                    JSONObject json = new JSONObject(body);
                    int code = json.optInt("code");
                    if (code == 0) {
                        data = json.optJSONObject("data");
                    } else {
                        Log.w("BilibiliApi",
                                "searchSpaceDynamics code=" + code + " msg='" + json.optString("message")
                                + "' snippet=" + StringUtils.take(body, 200));
                        data = null;
                    }
                } else {
                    data = null;
                }
            } catch (Exception e) {
                Log.e("BilibiliApi", "searchSpaceDynamics error", e);
                data = null;
            }
            dynamicResults = DynamicsParser.parse(activity, data, activity.upName, activity.upFace, activity.upMid);
            if (data != null) {
                // A missing or negative total becomes null rather than 0, so the tab label shows
                // no count.
                int reportedTotal = data.optInt("total", -1);
                total = reportedTotal;
                if (reportedTotal < 0) {
                    total = null;
                }
            } else {
                total = null;
            }
            hasMore = data != null ? data.optBoolean("has_more", false) : false;
            videoResults = empty;
        }
        // Hands the lists and counts to the main thread; this method touches no views itself.
        activity.mainHandler.post(new ResultsRunnable(generation, this, tab, append, videoResults, page, hasMore, total, dynamicResults));
    }

    /**
     * True when either the overlay or the panel's sheet is showing; a null panel, sheet or overlay
     * counts as not showing.
     */
    public final boolean isPanelShowing() {
        SearchPanel panel = this.panel;
        OverlayDismisser overlay = this.overlay;
        return (overlay != null && overlay.isShowing()) || (panel != null && panel.sheet != null && panel.sheet.isShowing());
    }

    /**
     * Builds one keyboard key with text size 18 times the app font scale, theme-dependent text and
     * fill colours, and 8 dp rounded corners; the key is focusable and clickable, and clicks go to
     * action.
     */
    public final TextView createKeyButton(String text, Action action) {
        UpSpaceActivity activity = this.activity;
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF);
        ViewUtils.setTextSize((float) (AppPrefs.appFontScale() * 18.0), view);
        view.setGravity(Gravity.CENTER);
        ViewUtils.makeFocusable(view);
        view.setClickable(true);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(activity.getDensityScale() * 8.0F);
        drawable.setColor(AppPrefs.isLightTheme() ? 0x0D000000 : 0x26FFFFFF);
        view.setBackground(drawable);
        view.setOnClickListener(new ClickDispatcher4(action, 0));
        view.setOnFocusChangeListener(new TextFocusListener(view, activity, 1));
        return view;
    }

    /**
     * Unlike createKeyButton it sets no colours or background, which styleTab supplies. Horizontal
     * padding is 14 dp on each side, and the label includes the current total if one is known.
     */
    public final TextView createTabButton(TabSource tab, Action action) {
        UpSpaceActivity activity = this.activity;
        TextView view = new TextView(activity);
        view.setText(getTabLabel(tab));
        ViewUtils.setTextSize((float) (AppPrefs.appFontScale() * 18.0), view);
        view.setGravity(Gravity.CENTER);
        float padding = 14;
        view.setPadding((int) (activity.getDensityScale() * padding), 0, (int) (activity.getDensityScale() * padding), 0);
        ViewUtils.makeFocusable(view);
        view.setClickable(true);
        view.setOnClickListener(new ClickDispatcher4(action, 0));
        view.setOnFocusChangeListener(new TabFocusListener(action, this, 16));
        return view;
    }

    /**
     * A blank trimmed keyword returns at once and leaves the old results and state untouched.
     * Otherwise the old results are dropped and both adapters notified before any request, so
     * stale rows never show beside the new query. The tabs are relabelled without counts, because
     * both totals are now null.
     */
    public final void startSearch() {
        Executor executor = this.executor;
        String q = StringUtils.trim(this.keyword).toString();
        if (StringUtils.isBlank(q)) {
            return;
        }
        int generation = this.searchGeneration + 1;
        this.searchGeneration = generation;
        this.searching = true;
        this.videoPage = 1;
        this.dynamicsPage = 1;
        this.videoTotal = null;
        this.dynamicsTotal = null;
        this.videoItems.clear();
        this.dynamicsItems.clear();
        ObservableAdapter observableAdapter = this.videoAdapter;
        if (observableAdapter != null) {
            observableAdapter.notifyDataSetChanged();
        }
        ObservableAdapter observableAdapter2 = this.dynamicsAdapter;
        if (observableAdapter2 != null) {
            observableAdapter2.notifyDataSetChanged();
        }
        if (this.videosTab != null) {
            this.videosTab.setText(getTabLabel(TabSource.VIDEOS));
        }
        if (this.dynamicsTab != null) {
            this.dynamicsTab.setText(getTabLabel(TabSource.DYNAMICS));
        }
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
        }
        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.GONE);
        }
        // If the executor refuses a task, for example after shutdown, the search is marked
        // finished and the spinner hidden; if only the second task is refused, the first is
        // already queued.
        try {
            executor.execute(new SearchTask(this, generation, q, 0));
            executor.execute(new SearchTask(this, generation, q, 1));
        } catch (Exception e) {
            this.searching = false;
            if (this.loadingView != null) {
                this.loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * keyword is always stored; the field is rewritten only when its text differs, and then the
     * cursor goes after the last character.
     */
    public final void setKeyword(String keyword) {
        this.keyword = keyword;
        EditText input = this.searchInput;
        if (input != null) {
            Editable text = input.getText();
            if (!Objects.equals(text != null ? text.toString() : null, keyword)) {
                // Marks the following text change as made by code.
                this.updatingText = true;
                try {
                    input.setText(keyword);
                    input.setSelection(keyword.length());
                } finally {
                    this.updatingText = false;
                }
            }
        }
    }

    /**
     * With videoTotal 42 the videos tab reads its string followed by " (42)"; with null it reads
     * only the string.
     */
    public final String getTabLabel(TabSource tab) {
        int resId = (tab == TabSource.VIDEOS) ? R.string.up_space_search_videos : R.string.up_space_search_dynamics;
        String label = this.activity.getString(resId);
        Integer total = (tab == TabSource.VIDEOS) ? this.videoTotal : this.dynamicsTotal;
        if (total != null) {
            return label + " (" + total + ")";
        }
        return label;
    }

    /**
     * Each call installs a fresh layout manager: a 3-column grid for videos, or a vertical,
     * non-reversed list for dynamics. It then attaches that tab's adapter, refreshes it and
     * updates the empty message. With no resultsView, only the tabs are restyled.
     */
    public final void applyLayout() {
        refreshTabs();
        RecyclerView recyclerView = this.resultsView;
        if (recyclerView == null) {
            return;
        }
        if (this.currentTab == TabSource.VIDEOS) {
            recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 3));
            this.resultsView.setAdapter(this.videoAdapter);
            ObservableAdapter observableAdapter = this.videoAdapter;
            if (observableAdapter != null) {
                observableAdapter.notifyDataSetChanged();
            }
            updateEmptyState(this.videoItems.isEmpty());
            return;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, 1, false));
        this.resultsView.setAdapter(this.dynamicsAdapter);
        ObservableAdapter observableAdapter2 = this.dynamicsAdapter;
        if (observableAdapter2 != null) {
            observableAdapter2.notifyDataSetChanged();
        }
        updateEmptyState(this.dynamicsItems.isEmpty());
    }

    /**
     * Shown (0, VISIBLE) only when the list is empty and no search is running, and hidden (8,
     * GONE) otherwise. The text asks for a query when the keyword is blank and reports no results
     * when it is not.
     */
    public final void updateEmptyState(boolean empty) {
        if (this.emptyView != null) {
            this.emptyView.setVisibility((empty && !this.searching) ? 0 : 8);
        }
        TextView text = this.emptyView;
        if (text != null) {
            text.setText(StringUtils.isBlank(this.keyword)
                    ? this.activity.getString(R.string.up_space_search_empty)
                    : this.activity.getString(R.string.up_space_search_no_results));
        }
    }

}
