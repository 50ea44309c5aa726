/*
 * Shows one uploader's space on a remote- or gamepad-driven screen. The screen has a header with
 * avatar, stats and a row of focusable tabs, over a single grid list that listMode switches
 * between six lists: uploaded videos in three sort orders, collections and their videos, dynamics,
 * and saved lists and their items. Tab clicks go through onTabClick, which picks a switchTo… or
 * load… method. Each load method sets its loading flag and hands its page, offset or generation to
 * a helper runnable on a new thread or on the single worker executor. Caches keyed by sort key let
 * a sort tab show its last list and scroll position again without refetching. onCreate must run
 * first: it builds every view, reads the intent extras, then starts the profile fetches and the
 * first page of videos.
 */
package com.elvetix.bt;

import android.view.Gravity;
import androidx.recyclerview.widget.RecyclerView;
import app.core.UpSpaceFetchTask;
import app.core.ResultRunnable;
import app.core.Flag;
import app.core.GridRunnable;
import app.core.MediaUtils;
import app.core.MediaHelper;
import app.core.UpSpaceLoadTask;
import app.core.MutableInt;
import app.core.ActionCallback;
import app.core.FocusStyleListener;
import app.core.ListPageLoader;
import app.core.ViewUtils;
import app.core.UpSpaceLoader;
import app.core.CollectionInfo;
import app.core.DanmakuTask;
import app.core.SavedItem;
import app.core.HomeSwitchTask;
import app.core.ActionException;
import app.core.ItemSource;
import app.core.CardOptionsHelper;
import app.core.OverlayDismisser;
import app.core.PreferenceSupplier;
import app.core.Assertions;
import app.core.ClickDispatcher;
import app.core.TextFocusListener;
import app.core.ActionTask2;
import app.core.ValueTransform;
import app.core.CollectionsKt;
import app.core.UtilsKt;
import app.core.AppPrefs;
import app.core.SearchAdapterFactory;
import app.core.DeferredTask;
import app.core.Triple;
import app.core.StringUtils2;
import app.core.SearchScrollListener;
import app.core.PreDrawListener;
import app.core.BiliSpaceSearch;
import app.core.TabSource;
import app.core.KeyNavListener;
import app.core.UpSpaceAdapter;
import app.core.NumberParser;
import app.core.StringUtils3;
import app.core.FocusChangeHandler2;
import app.core.MultiTextWatcher;
import app.core.VideoAdapter;
import app.core.ListMode;
import app.core.RemoteInputServer;
import app.core.ScreenGridView;
import app.core.SwitchMapHolder2;
import app.core.EdgeDecoration;
import app.core.DynamicTimelineItem;
import app.core.AppContextHolder;
import app.core.SpacingDecoration;
import app.core.MediaHelper2;
import app.core.PageBar;
import app.core.SystemUiTouchFilter;
import app.core.LocaleUtils2;
import app.core.GamepadInput;
import app.core.MultiActionRunnable;
import app.core.ResultTask;
import app.core.DrawableUtils;
import app.core.MediaSource2;
import app.core.EditorActionListener;
import app.core.UiHelper;
import app.core.PlayUrlCache;
import app.core.Preconditions;
import app.core.VideoItem;
import app.core.SafeLazy;
import app.core.TabClickListener;
import app.core.UpSpaceCallback;
import app.core.DynamicContent;
import app.core.PageAction;
import app.core.DynamicType;
import app.core.EmptyList;
import app.core.UpSpaceTask;
import app.core.LoaderTask;
import app.core.FadingRecyclerView;
import app.core.UpSpaceTask2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpSpaceActivity extends Activity {
    public static final int defaultFlag = 0;

    /**
     * Not read or written by any method shown in this class.
     */
    public Map stateMap;
    /**
     * Whether the uploader is followed. It sets the follow button's label and accent in
     * refreshTabStyles and styleTab, and onTabClick(tabFollow) uses it to choose between an
     * unfollow confirmation and a follow request.
     */
    public boolean following;
    public boolean collectionVideosLoading;
    public int totalCount;
    public PageBar filterHeader;
    public boolean videosLoading;
    /**
     * Incremented by loadVideos, by the start of locate mode and by restoring a cached sort.
     * loadVideos passes the new value to its loader, so a loader started earlier holds a smaller
     * number than the current one.
     */
    public int requestSeq;
    public boolean savedListLoading;
    public boolean savedItemsLoading;
    public SavedItem currentSavedFolder;
    /**
     * True between a locate tab click and exitLocateMode. While it is set, loadVideos, sort tabs
     * and other modes call exitLocateMode first, and dispatchTouchEvent records drag gestures in
     * touchMoved.
     */
    public boolean locateMode;
    public int savedListScrollPos;
    /**
     * Set by an ACTION_MOVE touch during locate mode. loadLocateMore refuses to load newer or
     * older pages until it is true.
     */
    public boolean touchMoved;
    /**
     * Incremented whenever switchToSaved resets the saved list. The value is passed to each
     * UpSpaceLoader, so a loader from before a reset holds an older number.
     */
    public int savedListGeneration;
    public boolean canLoadNewer;
    public int savedItemsGeneration;
    public ImageView faceImage;
    public boolean canLoadOlder;
    public boolean newerLoading;
    public boolean olderLoading;
    /**
     * aid of the first shown video, set by updateLocateBounds. It is the anchor for loading newer
     * items in locate mode, and 0 means there is no anchor.
     */
    public long newerBound;
    /**
     * aid of the last shown video, the anchor for loading older items in locate mode. It is 0 when
     * the list is empty or after exitLocateMode.
     */
    public long olderBound;
    /**
     * Incremented by exitLocateMode and by each locate start. Locate loaders receive the value
     * they were started with.
     */
    public int locateGeneration;
    public boolean dynamicsLoading;
    public int dynamicsGeneration;
    public TextView followStat;
    public TextView followingStat;
    public TextView likesStat;
    public TextView videoCountStat;
    public TextView followerStat;
    public TextView signatureView;
    /**
     * Time in milliseconds of the last accepted reload by pressing the active sort tab again. It
     * is compared against sortDebounceMs.
     */
    public long lastSortClickTime;
    public OverlayDismisser confirmDialog;
    public BiliSpaceSearch searchPanel;
    public CardOptionsHelper cardOptions;
    public TextView sortNewestTab;
    public TextView locateTab;
    public TextView sortHottestTab;
    public TextView sortMostFavTab;
    public TextView collectionsTab;
    /**
     * Uploader id from the "up_mid" extra, 0 when the extra is absent. Locate mode starts only
     * when this is above 0.
     */
    public long upMid;
    public TextView dynamicsTab;
    public TextView favoritesTab;
    public TextView savedTab;
    public int themeColor;
    public ImageView searchIcon;
    /**
     * Video id from the "locate_aid" extra. The locate tab is created in onCreate only when this
     * is above 0, so locateTab stays null otherwise.
     */
    public long locateAid;
    public TextView followButton;
    public TextView chargeButton;
    public LinearLayout headerContainer;
    public ScreenGridView contentList;
    public ProgressBar loadingBar;
    public boolean collectionListLoading;
    public VideoAdapter videoAdapter;
    public CollectionInfo currentCollection;
    public UpSpaceAdapter dynamicsAdapter;
    public int collectionListScrollPos;
    public SpacingDecoration spacingDecoration;
    /**
     * Whether spacingDecoration is currently attached to contentList. The dynamics tab removes it
     * and applyGridLayout adds it back, and the flag keeps it from being added twice.
     */
    public boolean spacingApplied;
    /**
     * Lazily supplies a Number. getDensityScale reads its float value, and every scaled size in
     * this class multiplies that value by a length.
     */
    public final SafeLazy densityProvider = new SafeLazy(new PreferenceSupplier(20));
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so tasks submitted here run one after another in submission order.
     * onDestroy calls shutdownNow on it. Page loads use their own new Thread instead.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Attached to the decor view in onCreate and detached in onDestroy. dispatchTouchEvent passes
     * every touch through it before normal dispatch.
     */
    public final SystemUiTouchFilter touchFilter = new SystemUiTouchFilter();
    public String upName = "";
    public String upFace = "";
    public String locateBvid = "";
    /**
     * The list shown by videoAdapter in VIDEOS mode. showVideos refills this same instance rather
     * than replacing it, since the field is final.
     */
    public final ArrayList videoItems = new ArrayList<>();
    /**
     * One of "pubdate", "click" or "stow", matching the newest, hottest and most-favourited tabs.
     * It is also the key for the three per-sort caches.
     */
    public String sortKey = "pubdate";
    /**
     * The page count used throughout is ceil(totalCount / pageSize), with a floor of 1. For
     * example, totalCount 95 and pageSize 40 give (95 + 39) / 40 = 3 pages, and totalCount 0 gives
     * 1.
     */
    public int currentPage = 1;
    public int pageSize = 40;
    /**
     * Per-sort-key caches, all filled together when the user leaves a loaded sort. The first holds
     * page state as a Triple of (page, size, total), the second a copy of the items, and the third
     * the layout manager's saved scroll state, which may be null.
     */
    public final LinkedHashMap pageStateCache = new LinkedHashMap<>();
    public final LinkedHashMap listCache = new LinkedHashMap<>();
    public final LinkedHashMap scrollStateCache = new LinkedHashMap<>();
    /**
     * Tab ids passed to createTab, styleTab and onTabClick. Tab 0 is sort-by-newest and -1 is
     * locate. styleTab treats every id of tabFollow (8) or more as an outlined button, which among
     * the ids it receives covers follow and charge. tabFavorites and tabSaved double as
     * savedCollectionId values.
     */
    public final int tabHottest = 1;
    public final int tabMostFav = 2;
    public final int tabCollections = 3;
    public final int tabDynamics = 4;
    public final int tabFavorites = 5;
    public final int tabSaved = 6;
    public final int tabSearch = 7;
    public final int tabFollow = 8;
    public final int tabCharge = 9;
    /**
     * Selects which list currentItemCount, handleBack, focusCurrentTab and openVideo act on. The
     * switch statements use its ordinal: 0 is videos, 2 is a collection's videos, 3 is dynamics
     * and 5 is a saved list's items, matching the lists counted in currentItemCount.
     */
    public ListMode listMode = ListMode.VIDEOS;
    public final ArrayList collections = new ArrayList<>();
    public int collectionListPage = 1;
    public boolean collectionListHasMore = true;
    public final ArrayList collectionVideos = new ArrayList<>();
    public int collectionVideosPage = 1;
    public boolean collectionVideosHasMore = true;
    public final ArrayList savedList = new ArrayList<>();
    public final ArrayList savedItems = new ArrayList<>();
    /**
     * Either tabFavorites or tabSaved, that is, which of the two saved categories is showing. It
     * starts at 5, the favorites id.
     */
    public int savedCollectionId = 5;
    public int savedListPage = 1;
    public boolean savedListHasMore = true;
    public int savedItemsPage = 1;
    public boolean savedItemsHasMore = true;
    /**
     * Tokens returned by PlayUrlCache.cachePlayUrl in openVideo. onDestroy evicts each one, so
     * entries live only as long as this activity.
     */
    public final ArrayList sourceTokens = new ArrayList<>();
    public final ArrayList dynamicsList = new ArrayList<>();
    /**
     * Continuation offset for the next dynamics page. loadDynamics clears it on reset and sends it
     * unchanged when appending.
     */
    public String dynamicsOffset = "";
    public boolean dynamicsMore = true;
    /**
     * At most one reload by pressing the already active sort tab is accepted per this many
     * milliseconds.
     */
    public final long sortDebounceMs = 3000L;

    /**
     * Returns the "pic" string of the first element of data's "archives" array, or "" when that
     * array is missing or empty. A first element that is not an object makes getJSONObject throw
     * JSONException.
     */
    public static String firstArchiveCover(JSONObject data) throws JSONException {
        JSONArray archives = data.optJSONArray("archives");
        if (archives == null || archives.length() == 0) {
            return "";
        }
        return archives.getJSONObject(0).optString("pic", "");
    }

    // Forces https and swaps the archive image host for the CDN host
    public static String normalizeCoverUrl(String url) {
        // A protocol-relative URL such as "//host/a.jpg" gets the https scheme prepended.
        if (StringUtils3.startsWith(url, "//", false)) {
            url = "https:".concat(url);
        } else if (StringUtils3.startsWith(url, "http://", false)) {
            int start = StringUtils2.indexOf(url, "http://", 0, false, 2);
            if (start >= 0) {
                int end = 7 + start;
                if (end < start) {
                    throw new IndexOutOfBoundsException("End index (" + end + ") is less than start index (" + start + ").");
                }
                url = new StringBuilder().append(url, 0, start).append((CharSequence) "https://").append(url, end, url.length())
                        .toString();
            }
        }
        // The host swap runs after the scheme fix, so the result is an https URL on the other
        // host.
        return StringUtils2.contains(url, "archive.biliimg.com", false)
                ? StringUtils3.replace(url, "archive.biliimg.com", "i0.hdslb.com") : url;
    }

    /**
     * Turns data's "item" array into VideoItems owned by this activity's uploader (upName, upFace,
     * upMid). The aid comes from "param". A null data object or a missing array gives
     * EmptyList.INSTANCE. An element that is not an object throws, and rethrowUnchecked passes
     * that exception on unchecked, so one bad entry aborts the whole parse.
     */
    public final List parseItemList(JSONObject data) {
        try {
            if (data != null) {
                JSONArray items = data.optJSONArray("item");
                if (items != null) {
                    ArrayList list = new ArrayList<>();
                    int length = items.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = items.getJSONObject(i);
                        String cover = item.optString("cover", "");
                        if (StringUtils3.startsWith(cover, "//", false)) {
                            cover = "https:".concat(cover);
                        }
                        long aid = item.optLong("param", 0L);
                        // Only the first badge of an item is used. Its text, background and icon
                        // all fall back to "" when no such badge exists.
                        JSONArray badges = item.optJSONArray("badges");
                        JSONObject badge;
                        if (badges != null) {
                            badge = badges.optJSONObject(0);
                        } else {
                            badge = null;
                        }
                        String badgeText;
                        if (badge == null || (badgeText = badge.optString("text", "")) == null) {
                            badgeText = "";
                        }
                        String badgeBg;
                        if (badge == null || (badgeBg = badge.optString("bg_color", "")) == null) {
                            badgeBg = "";
                        }
                        int badgeColor;
                        // A colour is parsed only when it starts with "#" and has at least 7
                        // characters. For example, "#112233" is parsed, while "#123" or an empty
                        // string leaves badgeColor 0. A parse failure also leaves 0.
                        if (StringUtils3.startsWith(badgeBg, "#", false) && badgeBg.length() >= 7) {
                            badgeColor = 0;
                            try {
                                badgeColor = Color.parseColor(badgeBg);
                            } catch (Exception e) {
                                // An unparsable colour leaves the badge without background
                            }
                        } else {
                            badgeColor = 0;
                        }
                        String badgeIcon;
                        if (badge == null || (badgeIcon = badge.optString("icon", "")) == null) {
                            badgeIcon = "";
                        }
                        String bvid = item.optString("bvid", "");
                        String title = item.optString("title", "");
                        long play = item.optLong("play", 0L);
                        long danmaku = item.optLong("danmaku", 0L);
                        int duration = item.optInt("duration", 0);
                        long ctime = item.optLong("ctime", 0L);
                        // VideoItem is built positionally. Besides the owner fields, only bvid,
                        // title, cover, counts, duration, ctime, aid and the badge text, colour
                        // and icon slots come from the JSON. The other arguments are fixed values.
                        list.add(new VideoItem(bvid, title, cover, upName, upFace, upMid, play, danmaku, duration, ctime, 0L,
                                aid, badgeText, null, null, null, null, null, 0L, 0, 0, 0, null, null, 0, 0L, 0L, false, false,
                                0L, null, null, null, false, null, badgeColor, badgeIcon, null, 0L, null, 0, 0L, 0, null, null,
                                null, null, false, false, false, 0, -7168, 4194279));
                    }
                    return list;
                }
            }
            return EmptyList.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Restyles every tab that exists with its current focus state, so the selected and focused
     * looks follow listMode, sortKey, savedCollectionId and following. It also relabels the follow
     * button. Mode and sort changes call it after updating that state.
     */
    public final void refreshTabStyles() {
        if (locateTab != null) {
            styleTab(-1, locateTab, locateTab.hasFocus());
        }
        if (sortNewestTab != null) {
            styleTab(0, sortNewestTab, sortNewestTab.hasFocus());
        }
        if (sortHottestTab != null) {
            styleTab(tabHottest, sortHottestTab, sortHottestTab.hasFocus());
        }
        if (sortMostFavTab != null) {
            styleTab(tabMostFav, sortMostFavTab, sortMostFavTab.hasFocus());
        }
        if (collectionsTab != null) {
            styleTab(tabCollections, collectionsTab, collectionsTab.hasFocus());
        }
        if (dynamicsTab != null) {
            styleTab(tabDynamics, dynamicsTab, dynamicsTab.hasFocus());
        }
        if (favoritesTab != null) {
            styleTab(tabFavorites, favoritesTab, favoritesTab.hasFocus());
        }
        if (savedTab != null) {
            styleTab(tabSaved, savedTab, savedTab.hasFocus());
        }
        if (searchIcon != null) {
            styleIconButton(searchIcon, searchIcon.hasFocus());
        }
        if (followButton != null) {
            followButton.setText(getString(following ? R.string.common_follow_following
                    : R.string.up_space_follow_add));
            styleTab(tabFollow, followButton, followButton.hasFocus());
        }
        if (chargeButton != null) {
            styleTab(tabCharge, chargeButton, chargeButton.hasFocus());
        }
    }

    /**
     * Replaces the shown videos with items. When scrollState is given, the layout manager restores
     * that saved position. Otherwise the selection moves to the first row.
     */
    public final void showVideos(List items, Parcelable scrollState) {
        videoItems.clear();
        videoItems.addAll(items);
        if (videoAdapter != null) {
            videoAdapter.notifyChanged();
        }
        if (scrollState != null) {
            ScreenGridView list = contentList;
            if (list != null) {
                RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.onRestoreInstanceState(scrollState);
                    return;
                }
            }
        } else if (contentList != null) {
            contentList.setSelectedPosition(0);
        }
    }

    /** Brings the list back to its first row (after a sort or page change). */
    public final void scrollToTop() {
        if (contentList != null) {
            contentList.scrollToPosition(0);
        }
    }

    /**
     * In the collection list already, a second press reloads it from page 1. Otherwise the method
     * switches mode and reuses the collections already loaded, loading only when there are none.
     */
    public final void switchToCollections() {
        if (locateMode) {
            exitLocateMode();
        }
        // Read before listMode is overwritten, so it records whether the user is coming back from
        // one collection's videos.
        boolean fromCollectionVideos = listMode == ListMode.COLLECTION_VIDEOS;
        applyGridLayout();
        if (listMode == ListMode.COLLECTION_LIST) {
            loadCollectionList(true);
            return;
        }
        listMode = ListMode.COLLECTION_LIST;
        currentCollection = null;
        refreshTabStyles();
        if (!collections.isEmpty()) {
            if (videoAdapter != null) {
                videoAdapter.notifyChanged();
            }
            // Coming back from a collection reselects the row that was open
            // (collectionListScrollPos). Arriving from any other mode starts at the top.
            if (fromCollectionVideos) {
                if (contentList != null) {
                    contentList.selectPosition(collectionListScrollPos, false);
                    return;
                }
            } else if (contentList != null) {
                contentList.scrollToPosition(0);
            }
            return;
        }
        loadCollectionList(true);
    }

    /**
     * Shows the saved list for category (tabFavorites or tabSaved). The list already loaded is
     * reused only if the category is unchanged, forceReload is false and the list is not empty.
     * Tab clicks pass true and always reload, while handleBack passes false.
     */
    public final void switchToSaved(int category, boolean forceReload) {
        if (locateMode) {
            exitLocateMode();
        }
        applyGridLayout();
        ListMode previous = listMode;
        // True when returning from a folder's items within the same category. In that case the
        // previously open row, savedListScrollPos, is selected again.
        boolean fromSavedItems = previous == ListMode.SAVED_VIDEOS && savedCollectionId == category;
        // Computed before savedCollectionId and listMode are overwritten on the next lines, since
        // it compares against their old values.
        boolean unchanged = savedCollectionId == category && (previous == ListMode.SAVED_LIST || fromSavedItems);
        savedCollectionId = category;
        listMode = ListMode.SAVED_LIST;
        currentSavedFolder = null;
        refreshTabStyles();
        if (unchanged && !forceReload && !savedList.isEmpty()) {
            if (videoAdapter != null) {
                videoAdapter.notifyChanged();
            }
            if (fromSavedItems && contentList != null) {
                contentList.selectPosition(savedListScrollPos, false);
            }
            return;
        }
        // The reset path bumps the generation, clears paging and any in-progress flag, empties the
        // list and loads page 1. The loader receives the new generation.
        savedListGeneration++;
        savedListLoading = false;
        savedListPage = 1;
        savedListHasMore = true;
        savedList.clear();
        if (videoAdapter != null) {
            videoAdapter.notifyChanged();
        }
        if (contentList != null) {
            contentList.scrollToPosition(0);
        }
        loadSavedList(true);
    }

    /**
     * Does not reload. It restores the grid adapter, columns, spacing and padding through
     * applyGridLayout even when the mode is already VIDEOS, and shows whatever videoItems holds.
     */
    public final void switchToVideos() {
        applyGridLayout();
        if (listMode != ListMode.VIDEOS) {
            listMode = ListMode.VIDEOS;
            currentCollection = null;
            refreshTabStyles();
            if (videoAdapter != null) {
                videoAdapter.notifyChanged();
            }
            if (contentList != null) {
                contentList.scrollToPosition(0);
            }
        }
    }

    /**
     * Sets the locate anchors from the aids of the first and last shown videos. An empty list
     * gives 0 for both, which loadLocateMore treats as no anchor in either direction.
     */
    public final void updateLocateBounds() {
        VideoItem first = (VideoItem) CollectionsKt.firstOrNull(videoItems);
        newerBound = first != null ? first.aid : 0L;
        VideoItem last = (VideoItem) CollectionsKt.lastOrNull(videoItems);
        olderBound = last != null ? last.aid : 0L;
    }

    // Tab -1 is the "locate current" tab
    public final void styleTab(int tab, TextView view, boolean focused) {
        // Charge always uses its own fixed accent. Follow uses a grey accent when already
        // following and the theme colour otherwise. All other tabs use themeColor.
        int accent;
        if (tab == tabCharge) {
            accent = -23296;
        } else if (tab == tabFollow) {
            if (following) {
                accent = -7829368;
            } else {
                accent = themeColor;
            }
        } else {
            accent = themeColor;
        }
        boolean selected;
        // A sort tab is selected only in VIDEOS mode with its sort key. The collections tab covers
        // both collection modes. Favorites and saved tabs need a saved mode and a matching
        // savedCollectionId. Locate, follow and charge are never shown as selected.
        if (tab == 0) {
            selected = listMode == ListMode.VIDEOS && UtilsKt.areEqual(sortKey, "pubdate");
        } else if (tab == tabHottest) {
            selected = listMode == ListMode.VIDEOS && UtilsKt.areEqual(sortKey, "click");
        } else if (tab == tabMostFav) {
            selected = listMode == ListMode.VIDEOS && UtilsKt.areEqual(sortKey, "stow");
        } else if (tab == tabCollections) {
            selected = listMode == ListMode.COLLECTION_LIST || listMode == ListMode.COLLECTION_VIDEOS;
        } else if (tab == tabDynamics) {
            selected = listMode == ListMode.DYNAMICS;
        } else if (tab == tabFavorites || tab == tabSaved) {
            selected = (listMode == ListMode.SAVED_LIST || listMode == ListMode.SAVED_VIDEOS) && savedCollectionId == tab;
        } else {
            selected = false;
        }
        int textColor;
        // The locate tab's text is always the theme colour. Other tabs use a bright colour when
        // focused. When selected but unfocused they keep it, except in the light theme where a
        // dark colour is used. Otherwise they use a dimmed colour that depends on the theme.
        if (tab == -1) {
            textColor = themeColor;
        } else {
            textColor = -167772161;
            if (!focused) {
                if (selected) {
                    if (AppPrefs.isLightTheme()) {
                        textColor = -570425344;
                    }
                } else {
                    textColor = AppPrefs.isLightTheme() ? 1929379840 : -1375731713;
                }
            }
        }
        view.setTextColor(textColor);
        view.setTypeface(Typeface.create(Typeface.DEFAULT, selected ? 1 : 0));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(getDensityScale() * 6);
        // Background precedence is focused, then selected, then outlined follow and charge
        // buttons, then transparent. A focused tab therefore never shows the selected outline.
        if (focused) {
            DrawableUtils.setArgbColor(accent, 179, Color.red(accent), Color.green(accent), drawable);
        } else if (selected) {
            drawable.setColor(872415231);
            drawable.setStroke((int) (getDensityScale() * 1), AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        } else if (tab >= tabFollow) {
            DrawableUtils.setArgbColor(accent, 51, Color.red(accent), Color.green(accent), drawable);
            drawable.setStroke((int) (getDensityScale() * 1), accent);
        } else {
            drawable.setColor(0);
        }
        view.setBackground(drawable);
    }

    @Override
    public final void attachBaseContext(Context context) {
        // The locale wrapper is applied to the base context before the activity uses it, so
        // getString and the other resource lookups go through the wrapped context.
        super.attachBaseContext(LocaleUtils2.wrapContext(context));
    }

    /**
     * A corner radius of 999 scaled units is larger than half of any button height, so the
     * background is drawn as a pill. Focus switches between an accent fill and an outlined
     * transparent background, and swaps the icon tint.
     */
    public final void styleIconButton(ImageView view, boolean focused) {
        int accent = themeColor;
        int tint;
        if (focused) {
            tint = -167772161;
        } else {
            tint = AppPrefs.isLightTheme() ? 1929379840 : -1375731713;
        }
        view.setColorFilter(tint);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(getDensityScale() * 999.0F);
        if (focused) {
            DrawableUtils.setArgbColor(accent, 179, Color.red(accent), Color.green(accent), drawable);
        } else {
            drawable.setColor(0);
            drawable.setStroke((int) (getDensityScale() * 1), AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        }
        view.setBackground(drawable);
    }

    /**
     * Builds one header tab with 12 by 5 scaled padding. The click and focus listeners are given
     * the tab id, and the tab starts in its unfocused style. Text size follows the app font scale.
     */
    public final TextView createTab(String text, int tab) {
        TextView view = new TextView(this);
        view.setText(text);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), view);
        int horizontal = (int) (getDensityScale() * 12);
        int vertical = (int) (getDensityScale() * 5);
        view.setPadding(horizontal, vertical, horizontal, vertical);
        view.setGravity(Gravity.CENTER);
        view.setClickable(true);
        ViewUtils.makeFocusable(view);
        view.setOnClickListener(new TabClickListener(tab, 12, this));
        view.setOnFocusChangeListener(new FocusStyleListener(this, view, tab, 8));
        styleTab(tab, view, false);
        return view;
    }

    /**
     * The stat text is formatted with "--" until real numbers replace it.
     */
    public final TextView createStatView(int textRes) {
        TextView view = new TextView(this);
        view.setText(getString(textRes, "--"));
        view.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), view);
        return view;
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (GamepadInput.handleMotionEvent(this, event) || ViewUtils.handleGenericMotion(this, event)) {
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (GamepadInput.handleKeyEvent(this, event)) {
            return true;
        }
        if (cardOptions != null && cardOptions.isShowing()) {
            return cardOptions.handleKeyEvent(event);
        }
        if (confirmDialog == null) {
            if (searchPanel == null || !searchPanel.isPanelShowing()) {
                if (event.getAction() == 0 && (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)) {
                    handleBack();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Action 2 is ACTION_MOVE. The check runs before filtering, so even a filtered-out drag
        // still unlocks loadLocateMore.
        if (locateMode && event.getActionMasked() == 2) {
            touchMoved = true;
        }
        // A null result means the filter consumed the touch. A different event object is
        // dispatched in place of the original and recycled afterwards, while the original is left
        // alone.
        MotionEvent filtered = touchFilter.filterTouch(event);
        if (filtered == null) {
            return true;
        }
        boolean handled = super.dispatchTouchEvent(filtered);
        if (filtered != event) {
            filtered.recycle();
        }
        return handled;
    }

    /**
     * Clears every piece of locate state and hides the spinner, including videosLoading. Bumping
     * locateGeneration means locate loaders still running hold an older generation than the
     * current one.
     */
    public final void exitLocateMode() {
        locateMode = false;
        videosLoading = false;
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        touchMoved = false;
        canLoadNewer = false;
        canLoadOlder = false;
        newerLoading = false;
        olderLoading = false;
        newerBound = 0L;
        olderBound = 0L;
        locateGeneration++;
    }

    /**
     * Returns the size of the list that matches listMode's ordinal. Any ordinal outside 0 to 5
     * throws ActionException.
     */
    public final int currentItemCount() {
        switch (listMode.ordinal()) {
            case 0:
                return videoItems.size();
            case 1:
                return collections.size();
            case 2:
                return collectionVideos.size();
            case 3:
                return dynamicsList.size();
            case 4:
                return savedList.size();
            case 5:
                return savedItems.size();
            default:
                throw new ActionException(1, false);
        }
    }

    /**
     * Puts contentList back into the video grid state used by every mode except dynamics. The
     * steps are the video adapter, the column preference, the spacing decoration (re-added only if
     * the dynamics tab removed it) and 30-unit side padding. The top padding is kept because it
     * reserves the space under the header.
     */
    public final void applyGridLayout() {
        ScreenGridView list = contentList;
        if (!UiHelper.isUsable(list)) {
            list = null;
        }
        if (list == null) {
            return;
        }
        if (list.getAdapter() != videoAdapter) {
            list.setAdapter(videoAdapter);
        }
        list.setColumns(AppPrefs.videoGridColumns());
        if (spacingDecoration != null && !spacingApplied) {
            list.addItemDecoration(spacingDecoration);
            spacingApplied = true;
        }
        int paddingTop = list.getPaddingTop();
        float side = 30;
        list.setPadding((int) (getDensityScale() * side), paddingTop, (int) (getDensityScale() * side),
                (int) (getDensityScale() * 80));
    }

    /**
     * Moves focus to the tab for the current mode. Sort modes go to their sort tab, and saved
     * modes (ordinals 4 and 5) go to savedCollectionId, which is the favorites or saved tab id.
     * Ordinals 1 and 2 and any others go to the collections tab. It returns false when that tab is
     * null or refuses focus, and handleBack then goes on to its mode handling.
     */
    public final boolean focusCurrentTab() {
        int tab;
        switch (listMode.ordinal()) {
            case 0:
                if (UtilsKt.areEqual(sortKey, "click")) {
                    tab = tabHottest;
                } else if (UtilsKt.areEqual(sortKey, "stow")) {
                    tab = tabMostFav;
                } else {
                    tab = 0;
                }
                break;
            case 3:
                tab = tabDynamics;
                break;
            case 4:
            case 5:
                tab = savedCollectionId;
                break;
            default:
                tab = tabCollections;
                break;
        }
        View target;
        if (tab == tabHottest) {
            target = sortHottestTab;
        } else if (tab == tabMostFav) {
            target = sortMostFavTab;
        } else if (tab == tabDynamics) {
            target = dynamicsTab;
        } else if (tab == tabCollections) {
            target = collectionsTab;
        } else if (tab == tabFavorites) {
            target = favoritesTab;
        } else if (tab == tabSaved) {
            target = savedTab;
        } else {
            target = sortNewestTab;
        }
        if (target != null) {
            return target.requestFocus();
        }
        return false;
    }

    /**
     * Does nothing while the current list is empty. Otherwise the focus work is posted, so it runs
     * on a later pass of the main thread.
     */
    public final void focusList() {
        ScreenGridView list = contentList;
        if (list == null || currentItemCount() == 0) {
            return;
        }
        list.post(new GridRunnable(list, 2));
    }

    /**
     * Examples: 123456 is formatted as "12.3" with the wan resource, 250000000 as "2.5" with the
     * yi resource, and 9999 stays "9999". String.format uses the default locale, so the decimal
     * separator can differ between devices.
     */
    public final String formatCount(long count) {
        if (count >= 100000000L) {
            return getString(R.string.common_count_yi, String.format("%.1f", (double) count / 1E08));
        }
        if (count >= 10000L) {
            return getString(R.string.common_count_wan, String.format("%.1f", (double) count / 10000.0));
        }
        return String.valueOf(count);
    }

    public final float getDensityScale() {
        return ((Number) densityProvider.getValue()).floatValue();
    }

    /**
     * With the list focused, the first back press only returns focus to the current tab. Otherwise
     * a collection's videos (ordinal 2) go back to the collection list, and a saved folder's items
     * (ordinal 5) go back to its list without forcing a reload. Any other mode closes the
     * activity.
     */
    public final void handleBack() {
        if (contentList != null && contentList.hasFocus() && focusCurrentTab()) {
            return;
        }
        switch (listMode.ordinal()) {
            case 2:
                switchToCollections();
                return;
            case 5:
                switchToSaved(savedCollectionId, false);
                return;
            default:
                finish();
        }
    }

    /**
     * True only for a normal, non-locate video list that has items.
     */
    public final boolean isVideoListReady() {
        return listMode == ListMode.VIDEOS && !locateMode && !videoItems.isEmpty();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setupWindow(this);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The first-seen density, dpi and width are stored only while screenWidthPx is still 0.
        // The width in particular is read from widthPixels, which the lines below leave unchanged.
        if (AppContextHolder.screenWidthPx == 0) {
            AppContextHolder.screenDensity = displayMetrics.density;
            AppContextHolder.densityDpi = displayMetrics.densityDpi;
            AppContextHolder.screenWidthPx = displayMetrics.widthPixels;
        }
        // Lay the screen out as if it were 960dp wide
        float scaleDensity = AppContextHolder.screenWidthPx / 960.0F;
        // For example, a screen 1920 pixels wide gives density 2.0 and densityDpi 320. Every
        // dp-based resource then sizes as if the screen were 960 dp wide.
        displayMetrics.density = scaleDensity;
        displayMetrics.scaledDensity = scaleDensity;
        displayMetrics.densityDpi = (int) (scaleDensity * 160);
        ViewUtils.applyDensity(this);
        // In the light theme the theme colour is darkened. This single value then tints the tabs,
        // icons and spinner.
        themeColor = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
        upMid = getIntent().getLongExtra("up_mid", 0L);
        String nameExtra = getIntent().getStringExtra("up_name");
        upName = nameExtra == null ? "" : nameExtra;
        String faceExtra = getIntent().getStringExtra("up_face");
        upFace = faceExtra == null ? "" : faceExtra;
        locateAid = getIntent().getLongExtra("locate_aid", 0L);
        String bvidExtra = getIntent().getStringExtra("locate_bvid");
        locateBvid = bvidExtra != null ? bvidExtra : "";
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(AppPrefs.isLightTheme() ? -920844 : AppPrefs.mainBackgroundColor());
        int columns = AppPrefs.videoGridColumns();
        ScreenGridView screenGridView = new ScreenGridView(this);
        screenGridView.setColumns(columns);
        screenGridView.setHasFixedSize(true);
        screenGridView.setItemAnimator(null);
        // The spacing decoration is added here once and spacingApplied is set, so the later
        // applyGridLayout calls do not add it a second time.
        int spacingH = (int) (getDensityScale() * 20);
        float gap = 10;
        int spacingV = (int) (getDensityScale() * gap);
        screenGridView.addItemDecoration(spacingDecoration = new SpacingDecoration(spacingH, spacingV, columns));
        spacingApplied = true;
        // The top padding is the 108-unit header height plus a 10-unit gap. The header is laid
        // over the list's top edge, and setClipToPadding(false) lets rows scroll into that area.
        float headerHeight = getDensityScale() * 108.0F;
        int topPadding = (int) (getDensityScale() * gap + headerHeight);
        float side = 30;
        screenGridView.setPadding((int) (getDensityScale() * side), topPadding, (int) (getDensityScale() * side),
                (int) (getDensityScale() * 80));
        screenGridView.setClipToPadding(false);
        // These edge and navigation hooks are given numbered PageAction and DanmakuTask objects
        // bound to this activity. The number picks which action each one runs.
        screenGridView.setOnLeftEdge(new PageAction(this, 6));
        screenGridView.setOnTopEdge(new PageAction(this, 7));
        screenGridView.setOnNavigate(new PageAction(this, 8));
        screenGridView.setNavigationItemCount(new PageAction(this, 9));
        screenGridView.setOnBottomEdge(new DanmakuTask(this, screenGridView, 10));
        contentList = screenGridView;
        // filterHeader holds page numbers. Restoring a cached sort in onTabClick updates it with
        // the current page, page count and total.
        PageBar pageBar = new PageBar(this, new UpSpaceCallback(this, 0), new PageAction(this, 0),
                new UpSpaceCallback(this, 1), new PageAction(this, 1));
        pageBar.setLayoutParams(new RecyclerView.LayoutParams(-1, (int) (getDensityScale() * 42)));
        filterHeader = pageBar;
        videoAdapter = new VideoAdapter(this);
        // videoAdapter serves the videos, collection and saved modes. dynamicsAdapter is swapped
        // in only by the dynamics tab, which also switches the grid to one column.
        dynamicsAdapter = new UpSpaceAdapter(this);
        contentList.setAdapter(videoAdapter);
        contentList.addOnScrollListener(new EdgeDecoration(this, columns));
        frameLayout.addView(contentList, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        linearLayout.setBackgroundColor(AppPrefs.isLightTheme() ? -920844 : AppPrefs.mainBackgroundColor());
        int sidePadding = (int) (getDensityScale() * side);
        float rowGap = 12;
        linearLayout.setPadding(sidePadding, (int) (getDensityScale() * rowGap), sidePadding, (int) (3 * getDensityScale()));
        headerContainer = linearLayout;

        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(0);
        linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
        float rowHeight = 48;
        linearLayout2.setMinimumHeight((int) (getDensityScale() * rowHeight));
        int avatarSize = (int) (72 * getDensityScale());
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GradientDrawable avatarBackground = new GradientDrawable();
        avatarBackground.setShape(1);
        avatarBackground.setColor(AppPrefs.isLightTheme() ? -2104859 : -13816531);
        imageView.setBackground(avatarBackground);
        faceImage = imageView;
        // The avatar loads from the "up_face" extra at 96 scaled pixels and is shown in a 72-unit
        // circle.
        MediaHelper.loadAvatar(imageView, upFace, (int) (96 * getDensityScale()));
        linearLayout2.addView(imageView, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        linearLayout2.addView(new View(this), new LinearLayout.LayoutParams((int) (getDensityScale() * rowGap), 1));

        LinearLayout linearLayout3 = new LinearLayout(this);
        linearLayout3.setOrientation(1);
        linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout linearLayout4 = new LinearLayout(this);
        linearLayout4.setOrientation(0);
        linearLayout4.setGravity(80);
        TextView textView = new TextView(this);
        textView.setText(upName);
        textView.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
        ViewUtils.setTextSizeSp((float) (24.0 * AppPrefs.appFontScale()), textView);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setMaxLines(1);
        linearLayout4.addView(textView);

        TextView textView2 = new TextView(this);
        textView2.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        double smallTextSize = 14.0;
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * smallTextSize), textView2);
        textView2.setVisibility(View.GONE);
        textView2.setMaxLines(1);
        // Created hidden. Only the field reference is kept, for code that fills and shows it.
        followerStat = textView2;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        float smallGap = 8;
        lp.leftMargin = (int) (getDensityScale() * smallGap);
        linearLayout4.addView(textView2, lp);
        linearLayout3.addView(linearLayout4, new LinearLayout.LayoutParams(-2, -2));

        TextView textView3 = new TextView(this);
        textView3.setTextSize(2, (float) UiHelper.setTextColorAndGetScaledSize(textView3,
                AppPrefs.isLightTheme() ? 1929379840 : -1375731713, smallTextSize));
        textView3.setMaxLines(1);
        textView3.setEllipsize(TextUtils.TruncateAt.END);
        textView3.setPadding(0, (int) (getDensityScale() * 2), 0, 0);
        textView3.setVisibility(View.GONE);
        // The signature line starts hidden and is ellipsised to one line.
        signatureView = textView3;
        linearLayout3.addView(textView3);

        LinearLayout linearLayout5 = new LinearLayout(this);
        linearLayout5.setOrientation(0);
        float tinyGap = 4;
        linearLayout5.setPadding(0, (int) (getDensityScale() * tinyGap), 0, 0);
        linearLayout5.addView(followingStat = createStatView(R.string.up_space_stat_following));
        float statGap = 14;
        linearLayout5.addView(new View(this), new LinearLayout.LayoutParams((int) (getDensityScale() * statGap), 1));
        linearLayout5.addView(followStat = createStatView(R.string.up_space_stat_fans));
        linearLayout5.addView(new View(this), new LinearLayout.LayoutParams((int) (getDensityScale() * statGap), 1));
        linearLayout5.addView(likesStat = createStatView(R.string.up_space_stat_likes));
        linearLayout5.addView(new View(this), new LinearLayout.LayoutParams((int) (getDensityScale() * statGap), 1));
        linearLayout5.addView(videoCountStat = createStatView(R.string.up_space_stat_archives));
        linearLayout3.addView(linearLayout5);

        linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(0, -2, 1.0F));
        linearLayout.addView(linearLayout2);
        linearLayout.addView(new View(this), new LinearLayout.LayoutParams(-1, (int) (getDensityScale() * 6)));

        LinearLayout linearLayout6 = new LinearLayout(this);
        linearLayout6.setOrientation(0);
        linearLayout6.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout6.setMinimumHeight((int) (getDensityScale() * 32));

        // The locate tab and its spacer exist only when a locate video was passed in. Everything
        // that touches locateTab checks it for null.
        if (locateAid > 0L) {
            linearLayout6.addView(locateTab = createTab(getString(R.string.up_space_locate_current), -1));
            linearLayout6.addView(new View(this), new LinearLayout.LayoutParams((int) (getDensityScale() * gap), 1));
        }

        linearLayout6.addView(sortNewestTab = createTab(getString(R.string.up_space_sort_newest), 0));
        linearLayout6.addView(new View(this), new LinearLayout.LayoutParams((int) (getDensityScale() * gap), 1));

        linearLayout6.addView(sortHottestTab = createTab(getString(R.string.up_space_sort_hottest), tabHottest));
        linearLayout6.addView(new View(this), new LinearLayout.LayoutParams((int) (getDensityScale() * gap), 1));

        linearLayout6.addView(sortMostFavTab = createTab(getString(R.string.up_space_sort_most_fav), tabMostFav));
        linearLayout6.addView(new View(this), new LinearLayout.LayoutParams((int) (getDensityScale() * gap), 1));

        linearLayout6.addView(collectionsTab = createTab(getString(R.string.up_space_collections), tabCollections));
        linearLayout6.addView(new View(this), new LinearLayout.LayoutParams((int) (getDensityScale() * gap), 1));

        linearLayout6.addView(dynamicsTab = createTab(getString(R.string.up_space_dynamics), tabDynamics));
        linearLayout6.addView(new View(this), new LinearLayout.LayoutParams((int) (getDensityScale() * gap), 1));

        linearLayout6.addView(favoritesTab = createTab(getString(R.string.up_space_favorites), tabFavorites));
        linearLayout6.addView(new View(this), new LinearLayout.LayoutParams((int) (getDensityScale() * gap), 1));

        linearLayout6.addView(savedTab = createTab(getString(R.string.up_space_saved), tabSaved));
        linearLayout6.addView(new View(this), new LinearLayout.LayoutParams((int) (getDensityScale() * gap), 1));

        ImageView imageView2 = new ImageView(this);
        imageView2.setImageResource(R.drawable.ic_sidebar_search);
        imageView2.setScaleType(ImageView.ScaleType.FIT_END);
        int iconPad = (int) (getDensityScale() * tinyGap);
        imageView2.setPadding((int) (getDensityScale() * gap), iconPad, (int) (getDensityScale() * smallGap), iconPad);
        imageView2.setClickable(true);
        ViewUtils.makeFocusable(imageView2);
        imageView2.setOnClickListener(new ClickDispatcher(4, this));
        imageView2.setOnFocusChangeListener(new FocusChangeHandler2(this, imageView2, 15));
        styleIconButton(imageView2, false);
        imageView2.setLayoutParams(new LinearLayout.LayoutParams((int) (getDensityScale() * 52), (int) (getDensityScale() * 28)));
        searchIcon = imageView2;
        linearLayout6.addView(imageView2);

        // This weight-1 spacer takes all spare width, pushing the follow and charge buttons to the
        // right edge.
        linearLayout6.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1.0F));

        // following is still false at this point, so the button starts with the add label.
        // refreshTabStyles relabels it once the state changes.
        linearLayout6.addView(followButton = createTab(getString(following ? R.string.common_follow_following
                : R.string.up_space_follow_add), tabFollow));
        linearLayout6.addView(new View(this), new LinearLayout.LayoutParams((int) (getDensityScale() * gap), 1));

        linearLayout6.addView(chargeButton = createTab(getString(R.string.up_space_charge), tabCharge));

        linearLayout.addView(linearLayout6);

        // listOfNotNull drops a missing locate tab, so the focus row links only the tabs that
        // exist, from left to right.
        Assertions.linkFocusRow(UtilsKt.listOfNotNull(new View[]{locateTab, sortNewestTab, sortHottestTab, sortMostFavTab,
                collectionsTab, dynamicsTab, favoritesTab, savedTab, searchIcon, followButton, chargeButton}),
                new PageAction(this, 2), new UpSpaceCallback(this, 3), new UpSpaceCallback(this, 4));

        // Gravity 48 is TOP. The header sits over the list's padded top area.
        frameLayout.addView(headerContainer, new FrameLayout.LayoutParams(-1, -2, 48));
        headerContainer.post(new UpSpaceTask(this, 0));

        ProgressBar progressBar = new ProgressBar(this);
        Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
        if (indeterminateDrawable != null) {
            // The spinner is tinted with the theme colour and centred (gravity 17). Loads show and
            // hide it through loadingBar.
            indeterminateDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        loadingBar = progressBar;
        frameLayout.addView(progressBar, new FrameLayout.LayoutParams((int) (getDensityScale() * rowHeight),
                (int) (getDensityScale() * rowHeight), 17));

        setContentView(frameLayout);
        ViewUtils.setupFocusRoot(frameLayout, null);
        cardOptions = new CardOptionsHelper(frameLayout, null, null, 6);
        try {
            // System UI flags are applied here. A failure is swallowed and the defaults stay.
            getWindow().getDecorView().setSystemUiVisibility(MediaUtils.systemUiFlags(this));
        } catch (Exception e) {
            // Keep the default system UI if the flags cannot be applied
        }
        View decorView = getWindow().getDecorView();
        touchFilter.attach(decorView, null);
        // Both profile tasks go on the single worker, so the second one queued when combinedFetch
        // is off starts only after the first finishes. The first page of videos is fetched at the
        // same time on its own thread.
        boolean combinedFetch = AppPrefs.useCombinedFetch();
        worker.execute(new UpSpaceTask2(combinedFetch, this, 0));
        if (!combinedFetch) {
            worker.execute(new UpSpaceTask(this, 1));
        }
        // Forced, so it skips the page-range check. totalCount is still 0 here, which would
        // otherwise allow only page 1.
        loadVideos(1, true);
        if (sortNewestTab != null) {
            sortNewestTab.post(new UpSpaceTask(this, 2));
        }
    }

    @Override
    public final void onDestroy() {
        // The touch filter is detached from the decor view before super.onDestroy. Pending
        // main-thread callbacks are then dropped, and shutdownNow interrupts the worker.
        View decorView = getWindow().getDecorView();
        touchFilter.detach(decorView);
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        worker.shutdownNow();
        int size = sourceTokens.size();
        // Every play source this screen registered in openVideo is removed from the cache.
        for (int i = 0; i < size; i++) {
            PlayUrlCache.evict((String) sourceTokens.get(i));
        }
        sourceTokens.clear();
    }

    /**
     * Dispatches a tab click by id. Every branch ends with the final refreshTabStyles call, so tab
     * looks always reflect the state the branch left behind.
     */
    public final void onTabClick(int tab) {
        String sort = "pubdate";
        // Locate needs both a locate aid and an uploader id. It moves to the newest-first video
        // grid and bumps requestSeq, so a page load already running holds an older sequence. It
        // then starts a ListPageLoader with the new locate generation, with the spinner shown.
        if (tab == -1) {
            if (locateAid > 0L && upMid > 0L) {
                switchToVideos();
                sortKey = "pubdate";
                refreshTabStyles();
                requestSeq++;
                int generation = ++locateGeneration;
                locateMode = true;
                if (videoAdapter != null) {
                    videoAdapter.notifyChanged();
                }
                touchMoved = false;
                videosLoading = true;
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
                new Thread(new ListPageLoader(this, generation, 0)).start();
            }
        } else if (tab != 0 && tab != tabHottest && tab != tabMostFav) {
            if (tab == tabCollections) {
                switchToCollections();
            } else if (tab == tabDynamics) {
                // Dynamics uses a single column with 48-unit side padding and no spacing
                // decoration. The spacingApplied flag records the removal so applyGridLayout can
                // add the decoration back. Top padding is kept for the header.
                if (locateMode) {
                    exitLocateMode();
                }
                ScreenGridView list = contentList;
                if (list != null) {
                    if (spacingDecoration != null && spacingApplied) {
                        list.removeItemDecoration(spacingDecoration);
                        spacingApplied = false;
                    }
                    if (list.getAdapter() != dynamicsAdapter) {
                        list.setAdapter(dynamicsAdapter);
                    }
                    list.setColumns(1);
                    int paddingTop = list.getPaddingTop();
                    float side = 48;
                    list.setPadding((int) (getDensityScale() * side), paddingTop, (int) (getDensityScale() * side),
                            (int) (getDensityScale() * 80));
                }
                Log.w("UpSpaceActivity",
                        "switchToDynamics currentMode=" + listMode + " items=" + dynamicsList.size() + " loading="
                        + dynamicsLoading + " hasMore=" + dynamicsMore + " offset='" + dynamicsOffset + "'");
                // A second press while already in dynamics reloads from the start. Otherwise the
                // cached dynamics are shown again from the top, and a load starts only if there
                // are none.
                if (listMode == ListMode.DYNAMICS) {
                    loadDynamics(true);
                } else {
                    listMode = ListMode.DYNAMICS;
                    currentCollection = null;
                    refreshTabStyles();
                    if (!dynamicsList.isEmpty()) {
                        if (dynamicsAdapter != null) {
                            dynamicsAdapter.notifyDataSetChanged();
                        }
                        if (contentList != null) {
                            contentList.scrollToPosition(0);
                        }
                    } else {
                        loadDynamics(true);
                    }
                }
            } else if (tab != tabFavorites && tab != tabSaved) {
                // A new search panel is built only when none is open. The left column (weight 35)
                // holds the input, three action buttons and an on-screen keyboard. The right
                // column (weight 65) holds video and dynamics result tabs over a three-column
                // results grid.
                if (tab == tabSearch) {
                    BiliSpaceSearch current = searchPanel;
                    if (current == null || !current.isPanelShowing()) {
                        BiliSpaceSearch search = new BiliSpaceSearch(this);
                        if (!search.isPanelShowing()) {
                            LinearLayout panel = new LinearLayout(this);
                            panel.setOrientation(1);
                            panel.setClickable(true);
                            GradientDrawable panelBackground = new GradientDrawable();
                            panelBackground.setColor(AppPrefs.isLightTheme() ? -1 : -14737633);
                            float corner = 16;
                            panelBackground.setCornerRadius(getDensityScale() * corner);
                            float stroke = 1;
                            panelBackground.setStroke((int) (getDensityScale() * stroke),
                                    AppPrefs.isLightTheme() ? 520093696 : 872415231);
                            panel.setBackground(panelBackground);
                            float paddingH = 20;
                            int panelPaddingH = (int) (getDensityScale() * paddingH);
                            float paddingV = 10;
                            int panelPaddingV = (int) (getDensityScale() * paddingV);
                            panel.setPadding(panelPaddingH, panelPaddingV, panelPaddingH, panelPaddingV);
                            TextView titleView = new TextView(this);
                            titleView.setText(getString(R.string.up_space_search_title, upName));
                            titleView.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                            double titleSize = 18.0;
                            ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * titleSize), titleView);
                            Typeface bold = Typeface.DEFAULT_BOLD;
                            titleView.setTypeface(bold);
                            titleView.setMaxLines(1);
                            titleView.setEllipsize(TextUtils.TruncateAt.END);
                            titleView.setPadding(0, 0, (int) (90 * getDensityScale()), 0);
                            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
                            titleParams.bottomMargin = (int) (6 * getDensityScale());
                            panel.addView(titleView, titleParams);
                            LinearLayout body = new LinearLayout(this);
                            body.setOrientation(0);
                            LinearLayout inputColumn = new LinearLayout(this);
                            inputColumn.setOrientation(1);
                            EditText input = new EditText(this);
                            input.setText("");
                            input.setHint(getString(R.string.up_space_search_remote_placeholder));
                            input.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                            input.setHintTextColor(AppPrefs.isLightTheme() ? 1627389952 : -2046820353);
                            ViewUtils.setTextSizeSp((float) (24.0 * AppPrefs.appFontScale()), input);
                            input.setTypeface(bold);
                            float inputPadding = 14;
                            input.setPadding((int) (getDensityScale() * inputPadding), 0,
                                    (int) (getDensityScale() * inputPadding), 0);
                            input.setSingleLine(true);
                            input.setGravity(Gravity.CENTER_VERTICAL);
                            // IME option 3 is IME_ACTION_SEARCH, so the keyboard's action key
                            // raises a search action that the editor-action listener receives.
                            input.setImeOptions(3);
                            input.setFocusable(true);
                            input.setFocusableInTouchMode(true);
                            GradientDrawable inputBackground = new GradientDrawable();
                            inputBackground.setCornerRadius(8.0F * getDensityScale());
                            inputBackground.setColor(AppPrefs.isLightTheme() ? 218103808 : 654311423);
                            inputBackground.setStroke((int) (getDensityScale() * stroke),
                                    AppPrefs.isLightTheme() ? 520093696 : 872415231);
                            input.setBackground(inputBackground);
                            input.setOnFocusChangeListener(new FocusChangeHandler2(input, this, 17));
                            input.setOnEditorActionListener(new EditorActionListener(5, search));
                            input.addTextChangedListener(new MultiTextWatcher(4, search));
                            input.setOnKeyListener(new KeyNavListener(input, search, 14));
                            search.searchInput = input;
                            LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(-1,
                                    (int) (getDensityScale() * 48));
                            float itemGap = 8;
                            inputParams.bottomMargin = (int) (getDensityScale() * itemGap);
                            inputColumn.addView(input, inputParams);
                            LinearLayout actionRow = new LinearLayout(this);
                            actionRow.setOrientation(0);
                            float buttonHeight = 40;
                            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0,
                                    (int) (getDensityScale() * buttonHeight), 1.0F);
                            float buttonMargin = 2;
                            buttonParams.setMargins((int) (getDensityScale() * buttonMargin), 0,
                                    (int) (buttonMargin * getDensityScale()), 0);
                            actionRow.addView(search.createKeyButton(getString(R.string.up_space_search_clear),
                                    new HomeSwitchTask(search, 3)), buttonParams);
                            actionRow.addView(search.createKeyButton(getString(R.string.up_space_search_backspace),
                                    new HomeSwitchTask(search, 4)), new LinearLayout.LayoutParams(buttonParams));
                            actionRow.addView(search.createKeyButton(getString(R.string.search_action_search),
                                    new HomeSwitchTask(search, 5)), new LinearLayout.LayoutParams(buttonParams));
                            LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(-1, -2);
                            actionParams.bottomMargin = (int) (getDensityScale() * itemGap);
                            inputColumn.addView(actionRow, actionParams);
                            // On-screen keyboard, six keys per row
                            List keys = search.letters;
                            // Integer division, so only whole rows of six keys are built. For
                            // example, 36 letters give 6 rows, and with 38 letters the last 2
                            // would have no key.
                            int rows = keys.size() / 6;
                            LinearLayout keyboard = new LinearLayout(this);
                            keyboard.setOrientation(1);
                            for (int row = 0; row < rows; row++) {
                                LinearLayout keyRow = new LinearLayout(this);
                                keyRow.setOrientation(0);
                                for (int col = 0; col < 6; col++) {
                                    String key = (String) keys.get(row * 6 + col);
                                    DanmakuTask onKey = new DanmakuTask(search, key, 11);
                                    TextView keyView = new TextView(this);
                                    keyView.setText(key);
                                    keyView.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                                    ViewUtils.setTextSizeSp((float) (20.0 * AppPrefs.appFontScale()), keyView);
                                    keyView.setTypeface(Typeface.DEFAULT_BOLD);
                                    keyView.setGravity(Gravity.CENTER);
                                    ViewUtils.makeFocusable(keyView);
                                    keyView.setClickable(true);
                                    GradientDrawable keyBackground = new GradientDrawable();
                                    keyBackground.setCornerRadius(getDensityScale() * 4.0F);
                                    keyBackground.setColor(AppPrefs.isLightTheme() ? 218103808 : 654311423);
                                    keyView.setBackground(keyBackground);
                                    keyView.setOnClickListener(new ClickDispatcher(5, onKey));
                                    keyView.setOnFocusChangeListener(new TextFocusListener(keyView, this, 0));
                                    // The top-left key is kept on the search object.
                                    if (row == 0 && col == 0) {
                                        search.firstKey = keyView;
                                    }
                                    ViewGroup.MarginLayoutParams keyParams = new LinearLayout.LayoutParams(0, -1, 1.0F);
                                    int keyMargin = (int) (getDensityScale() * 3);
                                    keyParams.setMargins(keyMargin, keyMargin, keyMargin, keyMargin);
                                    keyRow.addView(keyView, keyParams);
                                }
                                keyboard.addView(keyRow, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                            }
                            inputColumn.addView(keyboard, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                            body.addView(inputColumn, new LinearLayout.LayoutParams(0, -1, 35.0F));
                            body.addView(new View(this), new LinearLayout.LayoutParams((int) (getDensityScale() * corner), 1));
                            LinearLayout resultColumn = new LinearLayout(this);
                            resultColumn.setOrientation(1);
                            LinearLayout modeRow = new LinearLayout(this);
                            modeRow.setOrientation(0);
                            HomeSwitchTask onVideos = new HomeSwitchTask(search, 1);
                            search.videosTab = search.createTabButton(TabSource.VIDEOS, onVideos);
                            HomeSwitchTask onDynamics = new HomeSwitchTask(search, 2);
                            search.dynamicsTab = search.createTabButton(TabSource.DYNAMICS, onDynamics);
                            float modeHeight = 32;
                            LinearLayout.LayoutParams modeParams = new LinearLayout.LayoutParams(-2,
                                    (int) (getDensityScale() * modeHeight));
                            modeParams.rightMargin = (int) (getDensityScale() * itemGap);
                            modeRow.addView(search.videosTab, modeParams);
                            modeRow.addView(search.dynamicsTab, new LinearLayout.LayoutParams(modeParams));
                            LinearLayout.LayoutParams modeRowParams = new LinearLayout.LayoutParams(-1, -2);
                            modeRowParams.bottomMargin = (int) (getDensityScale() * itemGap);
                            resultColumn.addView(modeRow, modeRowParams);
                            ViewGroup resultFrame = new FrameLayout(this);
                            search.videoAdapter = new SearchAdapterFactory(search, 1);
                            search.dynamicsAdapter = new SearchAdapterFactory(search, 0);
                            FadingRecyclerView results = new FadingRecyclerView(this);
                            results.setBackgroundColor(0);
                            results.setClipToPadding(false);
                            results.setFocusable(false);
                            // 262144 is FOCUS_AFTER_DESCENDANTS, so result cards take focus before
                            // the non-focusable grid itself.
                            results.setDescendantFocusability(262144);
                            results.setLayoutManager(new GridLayoutManager(this, 3));
                            results.setAdapter(search.videoAdapter);
                            results.addOnScrollListener(new SearchScrollListener(search, results, 0));
                            search.resultsView = results;
                            resultFrame.addView(results, new FrameLayout.LayoutParams(-1, -1));
                            ProgressBar progress = new ProgressBar(this);
                            progress.setVisibility(View.GONE);
                            search.loadingView = progress;
                            resultFrame.addView(progress, new FrameLayout.LayoutParams((int) (getDensityScale() * buttonHeight),
                                    (int) (getDensityScale() * buttonHeight), 17));
                            TextView emptyView = new TextView(this);
                            emptyView.setText(getString(R.string.up_space_search_empty));
                            ViewUtils.setTextSizeSp((float) UiHelper.setTextColorAndGetScaledSize(emptyView,
                                    AppPrefs.isLightTheme() ? 1627389952 : -2046820353, titleSize), emptyView);
                            emptyView.setGravity(Gravity.CENTER);
                            search.emptyView = emptyView;
                            resultFrame.addView(emptyView, new FrameLayout.LayoutParams(-1, -1));
                            resultColumn.addView(resultFrame, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                            search.refreshTabs();
                            body.addView(resultColumn, new LinearLayout.LayoutParams(0, -1, 65.0F));
                            panel.addView(body, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                            FrameLayout overlay = new FrameLayout(this);
                            overlay.setClickable(true);
                            overlay.addView(panel, new FrameLayout.LayoutParams(-1, -1));
                            // QR code for typing the query on another device
                            String remoteUrl = RemoteInputServer.inputUrl();
                            ImageView qrView;
                            Bitmap bitmap;
                            // The QR view is added only when the remote-input URL exists and a
                            // bitmap could be made. It is placed top-right (gravity TOP|END,
                            // 8388661) inside the panel's padding.
                            if (remoteUrl != null
                                    && (bitmap = RemoteInputServer.qrBitmap(remoteUrl, (int) (getDensityScale() * 70))) != null) {
                                qrView = new ImageView(this);
                                qrView.setImageBitmap(bitmap);
                                qrView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                int qrPadding = (int) (getDensityScale() * 3);
                                qrView.setPadding(qrPadding, qrPadding, qrPadding, qrPadding);
                                qrView.setBackgroundColor(-1);
                            } else {
                                qrView = null;
                            }
                            if (qrView != null) {
                                int qrSize = (int) (getDensityScale() * 70);
                                ViewGroup.MarginLayoutParams qrParams = new FrameLayout.LayoutParams(qrSize, qrSize, 8388661);
                                qrParams.setMargins(0, (int) (getDensityScale() * paddingV), (int) (getDensityScale() * paddingH), 0);
                                overlay.addView(qrView, qrParams);
                            }
                            FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(-1, -1);
                            // The whole overlay is inset by 32 scaled units on every side.
                            int overlayMargin = (int) (search.activity.getDensityScale() * modeHeight);
                            overlayParams.setMargins(overlayMargin, overlayMargin, overlayMargin, overlayMargin);
                            search.overlay = MediaHelper2.showOverlay(this, overlay, overlayParams, 0.0F, true, null,
                                    new HomeSwitchTask(search, 0), null, 360);
                            RemoteInputServer.register(search.keyboardView);
                            overlay.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(overlay, search));
                        }
                        // Kept so dispatchKeyEvent and later clicks can check whether the panel is
                        // showing.
                        searchPanel = search;
                    }
                } else if (tab == tabFollow) {
                    // Unfollowing asks for confirmation first. Following runs straight away as a
                    // task on the worker thread.
                    if (following) {
                        String title = getString(R.string.up_space_unfollow_title);
                        String message = getString(R.string.up_space_unfollow_message, upName);
                        confirmDialog = ViewUtils.showConfirmDialog(this, title, message, null, new PageAction(this, 5), null,
                                new PageAction(this, 4), 104);
                    } else {
                        worker.execute(new UpSpaceTask(this, 5));
                    }
                } else if (tab == tabCharge) {
                    Toast.makeText(this, getString(R.string.up_space_charge_use_phone), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Favorites and saved tab clicks always force a reload of that category's list.
                switchToSaved(tab, true);
            }
        } else {
            // Pressing the active sort again while already in VIDEOS reloads page 1. This is
            // allowed at most once per 3000 ms, and locate mode always passes. For example,
            // presses at t and t+2000 reload only at t, while t+3500 reloads again.
            if (tab == tabHottest) {
                sort = "click";
            } else if (tab == tabMostFav) {
                sort = "stow";
            }
            boolean sameSort = listMode == ListMode.VIDEOS && UtilsKt.areEqual(sortKey, sort);
            switchToVideos();
            if (sameSort) {
                // Pressing the active sort again reloads it, at most once per debounce window
                long now = System.currentTimeMillis();
                boolean wasLocating = locateMode;
                if (wasLocating || now - lastSortClickTime >= sortDebounceMs) {
                    lastSortClickTime = now;
                    if (wasLocating) {
                        exitLocateMode();
                    }
                    sortKey = sort;
                    // The per-sort caches are dropped so that later switching back to this sort
                    // cannot restore the stale list.
                    listCache.remove(sort);
                    pageStateCache.remove(sort);
                    scrollStateCache.remove(sort);
                    refreshTabStyles();
                    loadVideos(1, true);
                }
            } else {
                // Reached after leaving another mode, or when changing sort. If the sort is
                // unchanged and locate is off, the list is kept and reloaded only if it is empty
                // with no load running.
                boolean wasLocating = locateMode;
                boolean sameKey = UtilsKt.areEqual(sortKey, sort);
                if (sameKey && !wasLocating) {
                    if (videoItems.isEmpty() && !videosLoading) {
                        loadVideos(1, true);
                    }
                } else {
                    if (wasLocating) {
                        exitLocateMode();
                    }
                    // The outgoing sort is cached only when it is a normal, fully loaded,
                    // non-empty list. It keeps a copy of the items, its page state and its scroll
                    // position.
                    if (!wasLocating && !videosLoading && !videoItems.isEmpty()) {
                        listCache.put(sortKey, new ArrayList<>(videoItems));
                        pageStateCache.put(sortKey, new Triple(currentPage, pageSize, totalCount));
                        String previousSort = sortKey;
                        ScreenGridView list = contentList;
                        RecyclerView.LayoutManager layoutManager;
                        Parcelable scrollState;
                        if (list != null && (layoutManager = list.getLayoutManager()) != null) {
                            scrollState = layoutManager.onSaveInstanceState();
                        } else {
                            scrollState = null;
                        }
                        scrollStateCache.put(previousSort, scrollState);
                    }
                    sortKey = sort;
                    refreshTabStyles();
                    List cached = (List) listCache.get(sort);
                    if (cached != null) {
                        // Restoring from cache bumps requestSeq, so a load still running for
                        // another sort holds an older sequence. It restores page state, redraws
                        // the page bar with ceil(totalCount / pageSize) pages, and then shows the
                        // items at their saved scroll.
                        requestSeq++;
                        Triple pageState = (Triple) pageStateCache.get(sort);
                        if (pageState != null) {
                            int page = ((Number) pageState.first).intValue();
                            int size = pageState.second.intValue();
                            int total = ((Number) pageState.third).intValue();
                            currentPage = page;
                            pageSize = size;
                            totalCount = total;
                        }
                        if (filterHeader != null) {
                            filterHeader.update(currentPage,
                                    totalCount <= 0 ? 1 : (totalCount + pageSize - 1) / pageSize, totalCount);
                        }
                        showVideos(cached, (Parcelable) scrollStateCache.get(sort));
                        videosLoading = false;
                        if (loadingBar != null) {
                            loadingBar.setVisibility(View.GONE);
                        }
                    } else {
                        // With no cache for this sort, the list is cleared at once and page 1 is
                        // fetched.
                        currentPage = 1;
                        totalCount = 0;
                        showVideos(EmptyList.INSTANCE, null);
                        loadVideos(1, true);
                    }
                }
            }
        }
        refreshTabStyles();
    }

    /**
     * Loads collectionVideosPage of currentCollection on a new thread. While a load is running, or
     * when no collection is open, the callback receives false and nothing starts. In the
     * no-collection case the loading flag is released first.
     */
    public final void loadCollectionVideos(boolean showProgress, ValueTransform callback) {
        if (collectionVideosLoading) {
            if (callback != null) {
                callback.invoke(Boolean.FALSE);
                return;
            }
        } else {
            collectionVideosLoading = true;
            if (showProgress) {
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
            CollectionInfo collection = currentCollection;
            if (collection != null) {
                new Thread(new MultiActionRunnable(collection, this, collectionVideosPage, callback, showProgress)).start();
                return;
            }
            collectionVideosLoading = false;
            if (callback != null) {
                callback.invoke(Boolean.FALSE);
            }
        }
    }

    /**
     * Ignored while a load runs. reset goes back to page 1 and shows the spinner. Otherwise the
     * current collectionListPage is requested as it stands.
     */
    public final void loadCollectionList(boolean reset) {
        if (collectionListLoading) {
            return;
        }
        collectionListLoading = true;
        if (reset) {
            collectionListPage = 1;
            collectionListHasMore = true;
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
        new Thread(new ActionTask2(this, collectionListPage, reset, 2)).start();
    }

    /**
     * A reset clears the offset, re-enables paging and bumps dynamicsGeneration before the
     * generation is captured. An append keeps the generation and sends the stored offset. Calls
     * made while a load runs are only logged.
     */
    public final void loadDynamics(boolean reset) {
        if (dynamicsLoading) {
            Log.w("UpSpaceActivity",
                    "loadDynamics skipped: already loading reset=" + reset + " mid=" + upMid + " offset=" + dynamicsOffset
                    + " items=" + dynamicsList.size());
            return;
        }
        dynamicsLoading = true;
        String requestOffset = "";
        if (reset) {
            dynamicsOffset = "";
            dynamicsMore = true;
            dynamicsGeneration++;
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
        int generation = dynamicsGeneration;
        if (!reset) {
            requestOffset = dynamicsOffset;
        }
        Log.w("UpSpaceActivity",
                "loadDynamics start reset=" + reset + " gen=" + generation + " mid=" + upMid + " requestOffset='"
                + requestOffset + "' currentItems=" + dynamicsList.size());
        new Thread(new ResultTask(this, requestOffset, reset, generation)).start();
    }

    /**
     * Loads in locate mode only after the user has dragged, in one direction at a time. Newer
     * pages use newerBound and older pages use olderBound as the anchor. The direction must be
     * allowed, not already loading, and have an anchor above 0, or the callback gets false. The
     * current locateGeneration goes along with the request.
     */
    public final void loadLocateMore(boolean newer, ValueTransform callback) {
        if (locateMode && touchMoved) {
            if (newer) {
                if (!canLoadNewer || newerLoading || newerBound <= 0L) {
                    if (callback != null) {
                        callback.invoke(Boolean.FALSE);
                    }
                    return;
                }
                newerLoading = true;
            } else {
                if (!canLoadOlder || olderLoading || olderBound <= 0L) {
                    if (callback != null) {
                        callback.invoke(Boolean.FALSE);
                    }
                    return;
                }
                olderLoading = true;
            }
            int generation = locateGeneration;
            long anchor = newer ? newerBound : olderBound;
            new Thread(new ResultRunnable(this, anchor, newer, generation, callback)).start();
            return;
        }
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }
    }

    /**
     * Starts the next page of the current saved category only when no load runs and more pages
     * remain. Unlike loadSavedItems it takes no callback.
     */
    public final void loadSavedList(boolean showProgress) {
        if (!savedListLoading && savedListHasMore) {
            savedListLoading = true;
            if (showProgress) {
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
            new Thread(new UpSpaceLoader(savedCollectionId, this, savedListPage, savedListGeneration)).start();
        }
    }

    /**
     * Starts savedItemsPage of the open folder. Every path that does not start a load gives the
     * callback false: already loading, no more pages, or no folder open.
     */
    public final void loadSavedItems(boolean showProgress, ValueTransform callback) {
        if (!savedItemsLoading && savedItemsHasMore) {
            SavedItem folder = currentSavedFolder;
            if (folder != null) {
                savedItemsLoading = true;
                if (showProgress) {
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                }
                new Thread(new UpSpaceFetchTask(folder, savedItemsPage, this, savedItemsGeneration, callback,
                        showProgress)).start();
                return;
            }
            if (callback != null) {
                callback.invoke(Boolean.FALSE);
            }
        } else if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }
    }

    /**
     * force skips every check. Otherwise the page must differ from currentPage, no load may be
     * running, and the page must be in 1..ceil(totalCount / pageSize). For example, with 95 items
     * at 40 per page, page 4 is refused. An accepted call leaves locate mode and starts a
     * DeferredTask with the page, sort key and a new requestSeq.
     */
    public final void loadVideos(int page, boolean force) {
        if (force || !videosLoading && page != currentPage) {
            if (!force) {
                if (1 > page) {
                    return;
                }
                int pages = totalCount <= 0 ? 1 : (totalCount + pageSize - 1) / pageSize;
                if (page > pages) {
                    return;
                }
            }
            if (locateMode) {
                exitLocateMode();
            }
            videosLoading = true;
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
            int seq = ++requestSeq;
            new Thread(new DeferredTask(this, page, sortKey, seq, 4)).start();
        }
    }

    /**
     * Picks the content to open: the dynamic's own content unless it is locked or unknown, or is
     * word content forwarding a video. Otherwise it uses the forwarded original if that is not
     * locked or unknown. With neither, it shows the locked toast. For example, a word post that
     * forwards a video opens the forwarded video.
     */
    public final void openDynamic(DynamicTimelineItem item) {
        DynamicContent content = item.content;
        String authorName = item.authorName;
        DynamicContent playable = null;
        // Prefer the dynamic's own content, then the forwarded original, skipping locked or unknown ones
        pick: {
            if (content != null) {
                DynamicType type = content.kind;
                // A forward's own text gives way to the video it forwards.
                DynamicContent forwarded = item.originalContent;
                if (type == DynamicType.LOCKED || type == DynamicType.UNKNOWN
                        || type == DynamicType.WORD && forwarded != null && forwarded.kind == DynamicType.VIDEO) {
                    content = null;
                }
                if (content != null) {
                    playable = content;
                    break pick;
                }
            }
            DynamicContent origin = item.originalContent;
            if (origin != null) {
                DynamicType type = origin.kind;
                if (type != DynamicType.LOCKED && type != DynamicType.UNKNOWN) {
                    playable = origin;
                }
            }
        }
        if (playable == null) {
            Toast.makeText(this, getString(R.string.up_space_dynamic_locked_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        String title = playable.title;
        DynamicType type = playable.kind;
        // Ordinal 0 plays as a video with the dynamic's author as owner. Ordinals 1 to 3 open a
        // detail screen. Ordinal 4 asks the user to use a phone, ordinals 5 and 6 show the locked
        // toast, and anything else throws.
        switch (type.ordinal()) {
            case 0:
                openVideo(new VideoItem(playable.bvid, title, playable.cover, authorName, item.authorFace, item.authorMid,
                        playable.view, playable.danmaku, playable.duration, item.pubTs, 0L, playable.aid, null, null, null,
                        null, null, null, 0L, 0, 0, 0, null, null, 0, 0L, 0L, false, false, 0L, null, null, null, false,
                        null, 0, null, null, 0L, null, 0, 0L, 0, null, null, null, null, false, false, false, 0, -3072,
                        4194303));
                return;
            case 1:
            case 2:
            case 3:
                {
                    int commentType;
                    // A type that the switch map sends to case 4 always uses comment type 12.
                    // Other types use the content's own comment type, or the item's when that is
                    // 0.
                    switch (SwitchMapHolder2.$SwitchMap$a$aR[type.ordinal()]) {
                        case 4:
                            commentType = 12;
                            break;
                        default:
                            commentType = playable.commentType;
                            if (commentType != 0) {
                                break;
                            }
                            commentType = item.commentType;
                            break;
                    }
                    long commentOid;
                    // Articles use their articleId as the comment object when it is above 0.
                    // Otherwise the content's commentOid is used, then the item's.
                    if (type != DynamicType.ARTICLE || (commentOid = playable.articleId) <= 0L) {
                        commentOid = playable.commentOid;
                        if (commentOid <= 0L) {
                            commentOid = item.commentOid;
                        }
                    }
                    Intent intent = new Intent(this, DynamicDetailActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("author_name", authorName);
                    intent.putExtra("author_face", item.authorFace);
                    intent.putExtra("desc", playable.desc);
                    // The images are copied into an ArrayList, the type that
                    // putStringArrayListExtra requires.
                    intent.putStringArrayListExtra("images", new ArrayList<>(playable.images));
                    intent.putExtra("pubdate", Preconditions.formatRelativeTime(item.pubTs));
                    intent.putExtra("pub_location", item.pubLocation);
                    intent.putExtra("like_text", formatCount(item.likeCount));
                    intent.putExtra("comment_text", String.valueOf(item.commentCount));
                    intent.putExtra("comment_oid", commentOid);
                    intent.putExtra("comment_type", commentType);
                    intent.putExtra("image_width", playable.imageWidth);
                    intent.putExtra("image_height", playable.imageHeight);
                    intent.putExtra("dynamic_id", playable.dynamicId);
                    startActivity(intent);
                    return;
                }
            case 4:
                Toast.makeText(this, getString(R.string.up_space_dynamic_open_on_phone), Toast.LENGTH_SHORT).show();
                return;
            case 5:
            case 6:
                Toast.makeText(this, getString(R.string.up_space_dynamic_locked_toast), Toast.LENGTH_SHORT).show();
                return;
            default:
                throw new ActionException(1, false);
        }
    }

    /**
     * Before opening a video, registers the current list as a play source, but only for videos
     * (ordinal 0), a collection's videos (2) and a saved folder's items (5). Other modes register
     * nothing, so the intent carries no source_token. Each token is kept for eviction in
     * onDestroy.
     */
    public final void openVideo(VideoItem video) {
        int mode = listMode.ordinal();
        String token = null;
        // Register the current list as the player's source so it can continue through it
        register: {
            String sourceTitle;
            ItemSource source;
            ValueTransform next;
            if (mode == 0) {
                boolean wasLocating = locateMode;
                String sort = sortKey;
                // The video source takes a snapshot copy of the items plus its own page counter
                // and flags. Later changes to videoItems or currentPage do not affect it. hasMore
                // starts true when the current page is below the page count, for example page 2 of
                // 3.
                ArrayList snapshot = CollectionsKt.toArrayList(videoItems);
                MutableInt page = new MutableInt();
                int current = page.value = currentPage;
                Flag loadingFlag = new Flag();
                Flag hasMoreFlag = new Flag();
                hasMoreFlag.value = current < (totalCount <= 0 ? 1 : (totalCount + pageSize - 1) / pageSize);
                sourceTitle = upName;
                source = new LoaderTask(wasLocating, this, snapshot, 3);
                next = new UpSpaceLoadTask(this, wasLocating, loadingFlag, hasMoreFlag, page, sort, snapshot);
            } else if (mode == 2) {
                CollectionInfo collection = currentCollection;
                String collectionTitle = collection != null ? collection.name : null;
                // Collection and folder sources are titled "uploader · name". A missing name gives
                // "uploader · " with nothing after the separator.
                sourceTitle = DrawableUtils.concat(upName, " \u00b7 ", collectionTitle != null ? collectionTitle : "");
                source = new PageAction(this, 3);
                next = new UpSpaceCallback(this, 5);
            } else if (mode == 5) {
                SavedItem folder = currentSavedFolder;
                String folderTitle = folder != null ? folder.title : null;
                sourceTitle = DrawableUtils.concat(upName, " \u00b7 ", folderTitle != null ? folderTitle : "");
                source = new DanmakuTask(this, folder, 9);
                next = new ActionCallback(this, folder, 0);
            } else {
                break register;
            }
            token = PlayUrlCache.cachePlayUrl(new MediaSource2(sourceTitle, source, next));
            sourceTokens.add(token);
        }
        Intent intent;
        // A preference decides between the detail screen, which gets the full card fields, and the
        // player directly, which gets only bvid, cid and the token.
        if (AppPrefs.isVideoDetailBeforePlay()) {
            intent = new Intent(this, VideoDetailActivity.class);
            intent.putExtra("bvid", video.bvid);
            intent.putExtra("title", video.title);
            intent.putExtra("pic", video.pic);
            intent.putExtra("owner_name", video.ownerName);
            intent.putExtra("owner_face", video.ownerFace);
            intent.putExtra("owner_mid", video.ownerMid);
            intent.putExtra("view", video.view);
            intent.putExtra("danmaku", video.danmaku);
            intent.putExtra("duration", video.duration);
            if (token != null) {
                intent.putExtra("source_token", token);
            }
        } else {
            intent = new Intent(this, NativePlayerActivity.class);
            intent.putExtra("bvid", video.bvid);
            intent.putExtra("cid", video.cid);
            if (token != null) {
                intent.putExtra("source_token", token);
            }
        }
        startActivity(intent);
    }

    /**
     * Turns data's "list.vlist" array into VideoItems owned by this uploader. A null data object
     * or a missing object or array gives EmptyList.INSTANCE. Errors are rethrown unchecked, as in
     * parseItemList.
     */
    public final List parseArchiveList(JSONObject data) {
        try {
            if (data != null) {
                JSONObject listObject = data.optJSONObject("list");
                if (listObject != null) {
                    JSONArray vlist = listObject.optJSONArray("vlist");
                    if (vlist != null) {
                        ArrayList list = new ArrayList<>();
                        int length = vlist.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = vlist.getJSONObject(i);
                            String badgeText = "";
                            String rawTitle = item.optString("title", "");
                            // Strip highlight markup from the title
                            Pattern pattern = Pattern.compile("<[^>]*>");
                            String title = pattern.matcher(rawTitle).replaceAll("");
                            String pic = item.optString("pic", "");
                            if (StringUtils3.startsWith(pic, "//", false)) {
                                pic = "https:".concat(pic);
                            }
                            String bvid = item.optString("bvid", "");
                            long play = item.optLong("play", 0L);
                            // This parser takes the danmaku count from "video_review", not from a
                            // "danmaku" key.
                            long danmaku = item.optLong("video_review", 0L);
                            String lengthText = item.optString("length", "");
                            List parts = StringUtils2.split(lengthText, new String[]{":"}, 6);
                            int size = parts.size();
                            int duration;
                            // "length" is read as m:ss or h:mm:ss. For example, "12:34" gives 754
                            // seconds and "1:02:03" gives 3723. Any other number of parts gives 0,
                            // and a part that does not parse counts as 0.
                            if (size != 2) {
                                if (size != 3) {
                                    duration = 0;
                                } else {
                                    Integer hours = NumberParser.toIntOrNull((String) parts.get(0));
                                    int hourSeconds = (hours != null ? hours.intValue() : 0) * 3600;
                                    Integer minutes = NumberParser.toIntOrNull((String) parts.get(1));
                                    int minuteSeconds = (minutes != null ? minutes.intValue() : 0) * 60 + hourSeconds;
                                    Integer seconds = NumberParser.toIntOrNull((String) parts.get(2));
                                    duration = (seconds != null ? seconds.intValue() : 0) + minuteSeconds;
                                }
                            } else {
                                Integer minutes = NumberParser.toIntOrNull((String) parts.get(0));
                                int minuteSeconds = (minutes != null ? minutes.intValue() : 0) * 60;
                                Integer seconds = NumberParser.toIntOrNull((String) parts.get(1));
                                duration = minuteSeconds + (seconds != null ? seconds.intValue() : 0);
                            }
                            long created = item.optLong("created", 0L);
                            long aid = item.optLong("aid", 0L);
                            // A charging-only archive gets a fixed badge text and badge colour.
                            // Other archives get an empty badge and colour 0.
                            if (item.optBoolean("is_charging_arc", false)) {
                                badgeText = "\u5145\u7535\u4e13\u5c5e";
                            }
                            int badgeColor = item.optBoolean("is_charging_arc", false) ? -298343 : 0;
                            list.add(new VideoItem(bvid, title, pic, upName, upFace, upMid, play, danmaku, duration, created,
                                    0L, aid, badgeText, null, null, null, null, null, 0L, 0, 0, 0, null, null, 0, 0L, 0L,
                                    false, false, 0L, null, null, null, false, null, badgeColor, null, null, 0L, null, 0,
                                    0L, 0, null, null, null, null, false, false, false, 0, -7168, 4194295));
                        }
                        return list;
                    }
                }
            }
            return EmptyList.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked JSON exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is erased at runtime, so the cast is not checked and the original exception, checked
        // or not, is thrown unchanged. The caller's throw of the return value is never reached.
        throw (T) thrown;
    }
}
