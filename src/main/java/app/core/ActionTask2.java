/*
 * Runnable whose fixed mode picks one of three jobs for the target passed in. Mode 0 fetches one
 * page of followed seasons, turns each entry into a VideoItem and posts the list to the panel.
 * Mode 1 finishes startup on the main activity: it restores focus by a stored preference, shows a
 * banner and then the emergency notice. Any other mode fetches collections for an uploader's space
 * page and posts the raw JSON. Modes 0 and default hand their results to the target's mainHandler
 * inside a UiTask instead of changing views here.
 */
package app.core;

import android.os.Build;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.UpSpaceActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionTask2 implements Runnable {
    /**
     * Chooses the job; target must be the type that job casts to (VideoGridPanel for 0,
     * NativeMainActivity for 1, UpSpaceActivity otherwise), or run throws ClassCastException.
     */
    public final int mode;

    public final KeyEvent.Callback target;

    /**
     * Page number in modes 0 and default; tab index in mode 1.
     */
    public final int position;

    /**
     * Passed through to UiTask in modes 0 and default; in mode 1 it decides whether the
     * memory-saver banner shows on older systems.
     */
    public final boolean flag;

    public ActionTask2(KeyEvent.Callback target, int position, boolean flag, int mode) {
        this.mode = mode;
        this.target = target;
        this.position = position;
        this.flag = flag;
    }

    @Override
    public final void run() {
        
        // Any Throwable, including checked JSON exceptions from getJSONObject, is rethrown
        // unchanged rather than wrapped.
        try {
            JSONObject jSONObject;
            Object result = null;
            int i = this.mode;
            boolean z = this.flag;
            int i2 = this.position;
            KeyEvent.Callback callback = this.target;
            switch (i) {
                case 0:
                    {
                        VideoGridPanel videoGridPanel = (VideoGridPanel) callback;
                        BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                        // Fetches the given page at 15 entries per page; a null response leaves
                        // result null, and that null is still posted.
                        jSONObject = BilibiliApi.getPgcFollowList(videoGridPanel.pageType, i2, 15);
                        if (jSONObject != null) {
                            int optInt = jSONObject.optInt("total", 0);
                            JSONArray optJSONArray = jSONObject.optJSONArray("list");
                            // Without a "list" array, EmptyList.INSTANCE is posted, and hasMore and nextPage
                            // stay unchanged.
                            if (optJSONArray == null) {
                                result = EmptyList.INSTANCE;
                            } else {
                                String label;
                                // Example: page 2 with total 40 gives 30 < 40, so hasMore is true
                                // and nextPage becomes 3; with total 30, hasMore is false.
                                videoGridPanel.hasMore = i2 * 15 < optInt;
                                videoGridPanel.nextPage = i2 + 1;
                                // The three status labels are looked up once per page, not once
                                // per entry.
                                String string = videoGridPanel.getContext().getString(R.string.following_pgc_planned);
                                UtilsKt.checkNotNullParam("getString(...)", string);
                                String string2 = videoGridPanel.getContext().getString(R.string.following_pgc_watching);
                                UtilsKt.checkNotNullParam("getString(...)", string2);
                                String string3 = videoGridPanel.getContext().getString(R.string.following_pgc_finished);
                                UtilsKt.checkNotNullParam("getString(...)", string3);
                                ArrayList arrayList = new ArrayList();
                                int length = optJSONArray.length();
                                int i4 = 0;
                                while (true) {
                                    if (i4 >= length) {
                                        break;
                                    }
                                    JSONObject jSONObject2 = optJSONArray.getJSONObject(i4);
                                    AppPrefs.INSTANCE.getClass();
                                    long optLong = jSONObject2.optLong("season_id", 0L);
                                    String progress = jSONObject2.optString("progress", "");
                                    UtilsKt.checkNotNullParam("optString(...)", progress);
                                    // Each entry's progress text is saved under its season_id, 0
                                    // when missing, as a side effect of loading the page.
                                    AppPrefs.saveSeasonProgress(optLong, progress);
                                    long optLong2 = jSONObject2.optLong("season_id", 0L);
                                    String optString = jSONObject2.optString("cover", "");
                                    JSONObject optJSONObject = jSONObject2.optJSONObject("badge_info");
                                    // Badge text comes from badge_info.text when that object
                                    // exists, else from the plain badge field; an existing
                                    // badge_info without text gives an empty badge.
                                    if (optJSONObject != null) {
                                        label = optJSONObject.optString("text", "");
                                    } else {
                                        label = null;
                                    }
                                    String str;
                                    if (label == null) {
                                        str = jSONObject2.optString("badge", "");
                                    } else {
                                        str = label;
                                    }
                                    JSONObject optJSONObject2 = jSONObject2.optJSONObject("new_ep");
                                    // Newest-episode text, empty when new_ep is absent.
                                    if (optJSONObject2 != null) {
                                        label = optJSONObject2.optString("index_show", "");
                                    } else {
                                        label = null;
                                    }
                                    String str2;
                                    if (label == null) {
                                        str2 = "";
                                    } else {
                                        str2 = label;
                                    }
                                    label = jSONObject2.optString("progress", "");
                                    int followStatus = jSONObject2.optInt("follow_status", 0);
                                    String statusLabel;
                                    // follow_status 1, 2 and 3 map to the three preloaded labels;
                                    // any other value gives an empty label, which the join below
                                    // drops.
                                    if (followStatus == 1) {
                                        statusLabel = string;
                                    } else if (followStatus == 2) {
                                        statusLabel = string2;
                                    } else if (followStatus == 3) {
                                        statusLabel = string3;
                                    } else {
                                        statusLabel = "";
                                    }
                                    // Progress and status are joined with two spaces after empty
                                    // parts are dropped: progress "ep 5" with status 2 gives "ep
                                    // 5", two spaces, then the second label; if both are empty the
                                    // result is empty.
                                    Iterable listOf = ListUtils.asList(new String[]{label, statusLabel});
                                    ArrayList arrayList2 = new ArrayList();
                                    Iterator it = listOf.iterator();
                                    while (true) {
                                        if (!it.hasNext()) {
                                            break;
                                        }
                                        String str3 = (String) it.next();
                                        UtilsKt.checkNotNull(str3);
                                        if (str3.length() > 0) {
                                            arrayList2.add(str3);
                                        }
                                    }
                                    label = CollectionUtils.joinToString(arrayList2, "  ", null, null, 62);
                                    String concat = String.valueOf(optLong2);
                                    String optString2 = jSONObject2.optString("title", "");
                                    UtilsKt.checkNotNullParam("optString(...)", optString2);
                                    UtilsKt.checkNotNull(optString);
                                    // Protocol-relative cover URLs, which start with //, get an
                                    // https: prefix.
                                    if (StringUtils3.startsWith(optString, "//", false)) {
                                        optString = "https:".concat(optString);
                                    }
                                    // When neither progress nor status is present, the subtitle
                                    // falls back to the newest-episode text.
                                    if (label.length() == 0) {
                                        label = str2;
                                    }
                                    UtilsKt.checkNotNull(str);
                                    long optLong3 = jSONObject2.optLong("media_id", 0L);
                                    // The season id, as a string, is the item's first argument;
                                    // the other values read above are passed in alongside defaults
                                    // for the remaining fields.
                                    arrayList.add(new VideoItem(concat, optString2, optString, label, "", optLong2, 0L, 0L, 0, 0L, 0L, 0L, str, null, null, null, null, null, 0L, 0, 0, 0, null, null, 0, 0L, 0L, false, true, optLong3, str2, null, null, false, null, 0, null, null, 0L, null, 0, 0L, 0, null, null, null, null, false, false, false, 0, -1879053312, 4194303));
                                    i4++;
                                }
                                result = arrayList;
                            }
                        }
                        // Posted even when the response or list was missing, so the panel gets a
                        // result for every request, possibly null or empty.
                        videoGridPanel.mainHandler.post(new UiTask(videoGridPanel, result, z, 4));
                        return;
                    }
                case 1:
                    {
                        NativeMainActivity nativeMainActivity = (NativeMainActivity) callback;
                        // Focus handling runs only for a visible tab; the banner and notice steps
                        // below run either way.
                        if (NativeMainActivity.isTabVisible(i2)) {
                            FrameLayout[] frameLayoutArr = nativeMainActivity.sidebarItems;
                            if (frameLayoutArr == null) {
                                UtilsKt.throwUninitialized("sidebarItems");
                                throw null;
                            }
                            String str4 = "tab";
                            FrameLayout frameLayout = frameLayoutArr[i2];
                            frameLayout.requestFocus();
                            AppPrefs.INSTANCE.getClass();
                            // A null stored target, or one not among startupFocusLabels, falls
                            // back to sidebar, where focus stays on the sidebar item just focused.
                            String string4 = AppPrefs.getStringPref("startup_focus_target", "sidebar");
                            if (string4 == null) {
                                string4 = "sidebar";
                            }
                            if (!AppPrefs.startupFocusLabels().containsKey(string4)) {
                                string4 = "sidebar";
                            }
                            // "tab" reloads the current tab's content; "card" tries to move focus
                            // into the content.
                            if (string4.equals(str4)) {
                                nativeMainActivity.refreshCurrentTab(i2);
                            } else if (string4.equals("card")) {
                                OverlayLoader currentTabState = nativeMainActivity.getCurrentTabState();
                                // Focus goes straight to the tab's content only when the tab state
                                // is absent or hidden and focusTabContent succeeds; otherwise the
                                // general content focus is requested.
                                if ((currentTabState != null && currentTabState.visible) || !nativeMainActivity.focusTabContent(i2)) {
                                    // On success focus is restored later on the content container
                                    // with true; otherwise it is restored on the sidebar item with
                                    // false.
                                    if (nativeMainActivity.requestContentFocus()) {
                                        FrameLayout frameLayout2 = nativeMainActivity.contentContainer;
                                        if (frameLayout2 != null) {
                                            nativeMainActivity.scheduleFocusRestore(i2, frameLayout2, true);
                                        } else {
                                            UtilsKt.throwUninitialized("contentContainer");
                                            throw null;
                                        }
                                    } else {
                                        nativeMainActivity.scheduleFocusRestore(i2, frameLayout, false);
                                    }
                                }
                            }
                        }
                        // On API 22 and lower a 4-second banner shows only when flag is set; newer
                        // systems always get a 6-second banner that includes the OS release.
                        if (Build.VERSION.SDK_INT <= 22) {
                            if (z) {
                                BannerView bannerView = nativeMainActivity.updateBanner;
                                if (bannerView != null) {
                                    String string5 = nativeMainActivity.getString(R.string.main_banner_memory_saver_enabled);
                                    UtilsKt.checkNotNullParam("getString(...)", string5);
                                    BannerView.showNow(bannerView, string5, 4000L, 8);
                                } else {
                                    UtilsKt.throwUninitialized("updateBanner");
                                    throw null;
                                }
                            }
                        } else {
                            BannerView bannerView2 = nativeMainActivity.updateBanner;
                            if (bannerView2 != null) {
                                String string6 = nativeMainActivity.getString(R.string.main_banner_wrong_apk_flavor, Build.VERSION.RELEASE);
                                UtilsKt.checkNotNullParam("getString(...)", string6);
                                BannerView.showNow(bannerView2, string6, 6000L, 8);
                            } else {
                                UtilsKt.throwUninitialized("updateBanner");
                                throw null;
                            }
                        }
                        // Startup is marked done, then the dialog's static activity is set before
                        // the notice is shown, because the show call takes no activity.
                        nativeMainActivity.startupDone = true;
                        EmergencyNoticeDialog.activity = nativeMainActivity;
                        EmergencyNoticeDialog.showEmergencyNotice();
                        return;
                    }
                default:
                    {
                        UpSpaceActivity upSpaceActivity = (UpSpaceActivity) callback;
                        int instanceCount = UpSpaceActivity.defaultFlag;
                        BilibiliApi bilibiliApi2 = BilibiliApi.INSTANCE;
                        // Collections page for the uploader id upMid; the JSON, possibly null, is
                        // posted without parsing here.
                        jSONObject = BilibiliApi.getSpaceCollections(i2, upSpaceActivity.upMid);
                        upSpaceActivity.mainHandler.post(new UiTask(upSpaceActivity, jSONObject, z, 20));
                        return;
                    }
            }
        } catch (Throwable th) {
            Throwable th2 = th;
            throw rethrow$(th2);
        }
    }

    /**
     * The generic cast is unchecked and erased, so the original Throwable is thrown as is and run
     * needs no throws clause; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
        throw (T) th;
    }
}
