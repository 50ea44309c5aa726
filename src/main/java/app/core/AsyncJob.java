/*
 * Runs one of four background jobs, chosen by kind and each tied to a different screen: loading a
 * home tab's first page, reporting a live-player load error, fetching a QR login code, or loading
 * a user's collection list. The constructor overload picked by parameter types fixes kind, and
 * run() casts target back to the matching type, so kind and target always have to agree. The
 * fetching happens in run(), and most results are handed to the target's handler as a new
 * runnable, with the key passed along.
 */
package app.core;

import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elvetix.bt.LivePlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AsyncJob implements Runnable {
    /**
     * Selects the branch in run(): 0 is the home tab page, 1 the live-player error, 2 the QR code,
     * and any other value the collection list; only the constructors set it, to values 0 through
     * 3.
     */
    public final int kind;
    /**
     * Per-kind argument: the tab category for kind 0, the string resource of the error message for
     * kind 1, the QR tab for kind 2, and the first argument of getSpaceCollections for kind 3.
     */
    public final int option;
    /**
     * Declared as KeyEvent.Callback so one field can hold either a view or an activity; run()
     * casts it to the type its kind needs, so a mismatched pair would throw ClassCastException.
     */
    public final KeyEvent.Callback target;
    /**
     * Per-kind long: the load epoch for kind 0, the load index checked by isLoadCurrent for kind
     * 1, the request key forwarded with the QR result for kind 2, and the second argument of
     * getSpaceCollections for kind 3.
     */
    public final long key;

    /** Kind 0: loads the first page of the home tab at index option for load generation key. */
    public AsyncJob(HomeTabView target, int option, long key) {
        this.kind = 0;
        this.option = option;
        this.target = target;
        this.key = key;
    }

    /**
     * Kind 2 fetches a QR login code; option 1 picks the web endpoint and any other value picks
     * the TV one.
     */
    public AsyncJob(int option, ProfileView target, long key) {
        this.kind = 2;
        this.option = option;
        this.target = target;
        this.key = key;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0: {
                    HomeTabView obj = (HomeTabView) this.target;
                    long loadEpoch = this.key;
                    int category = this.option;
                    // Always asks for page 0 with a fresh empty set, so nothing from an earlier
                    // load is excluded; a null list skips the block filter and is posted as null.
                    List targetList = obj.fetchPage(category, 0, Long.valueOf(loadEpoch), true, new java.util.HashSet(), null);
                    List filtered = targetList != null ? obj.filterBlockedVideos(targetList) : null;
                    // The epoch goes with the filtered list to the main thread instead of being
                    // checked here.
                    obj.mainHandler.post(new CategoryLoadRunnable(loadEpoch, obj, category, filtered));
                    return;
                }
                case 1: {
                    LivePlayerActivity obj2 = (LivePlayerActivity) this.target;
                    long idx = this.key;
                    int errorMsgRes = this.option;
                    // A load that is still current for this index shows the long toast and closes
                    // the activity; an error from a superseded load is dropped without effect.
                    if (obj2.isLoadCurrent(idx)) {
                        Toast.makeText(obj2, obj2.getString(errorMsgRes), Toast.LENGTH_LONG).show();
                        obj2.finish();
                        return;
                    }
                    return;
                }
                case 2: {
                    ProfileView obj3 = (ProfileView) this.target;
                    int currentTab = this.option;
                    long requestKey = this.key;
                    String urlString;
                    String keyCopy = null;
                    String safeQrTypeFlag = "";
                    if (currentTab == 1) {
                        Map typeKeys;
                        try {
                            // The web endpoint takes no query, only the shared headers. A null
                            // response, a non-zero code or a missing data object all leave
                            // typeKeys null.
                            String response = AuthManager.httpGet(
                                    "https://passport.bilibili.com/x/passport-login/web/qrcode/generate",
                                    AuthManager.buildHeaders());
                            if (response != null) {
                                JSONObject json = new JSONObject(response);
                                if (json.optInt("code") == 0) {
                                    JSONObject data = json.optJSONObject("data");
                                    if (data != null) {
                                        String url = data.optString("url", "");
                                        SaveResult urlPair = new SaveResult("url", url);
                                        String qrcodeKey = data.optString("qrcode_key", "");
                                        typeKeys = MapHelpers.mapOf(urlPair, new SaveResult("qrcode_key", qrcodeKey));
                                    } else {
                                        typeKeys = null;
                                    }
                                } else {
                                    typeKeys = null;
                                }
                            } else {
                                typeKeys = null;
                            }
                        } catch (Exception e) {
                            Log.e("AuthManager", "generateWebQrCode error", e);
                            typeKeys = null;
                        }
                        // Every failure ends as empty strings: with typeKeys null, both urlString
                        // and safeQrTypeFlag stay empty, and optString's defaults give empty
                        // values when a field is absent.
                        urlString = (typeKeys != null ? (String) typeKeys.get("url") : null);
                        if (urlString == null) {
                            urlString = "";
                        }
                        if (typeKeys != null) {
                            keyCopy = (String) typeKeys.get("qrcode_key");
                        }
                        if (keyCopy != null) {
                            safeQrTypeFlag = keyCopy;
                        }
                    } else {
                        Map typeKeys2;
                        try {
                            // The TV endpoint needs a signed query: the single pair local_id=0
                            // goes through ApiSigner.sign, and the entries that come back are
                            // joined with '&' by EntryFormatter to form the query string.
                            String response = AuthManager.httpGet(
                                    "https://passport.bilibili.com/x/passport-tv-login/qrcode/auth_code?"
                                    + CollectionsKt.joinToString(ApiSigner.sign(AppContextHolder.toSingletonMap(new SaveResult("local_id", "0"))).entrySet(),
                                            "&", null, new EntryFormatter(1), 30));
                            if (response != null) {
                                JSONObject json = new JSONObject(response);
                                if (json.optInt("code") == 0) {
                                    JSONObject data = json.optJSONObject("data");
                                    if (data != null) {
                                        String url = data.optString("url", "");
                                        SaveResult urlPair = new SaveResult("url", url);
                                        String authCode = data.optString("auth_code", "");
                                        typeKeys2 = MapHelpers.mapOf(urlPair, new SaveResult("auth_code", authCode));
                                    } else {
                                        typeKeys2 = null;
                                    }
                                } else {
                                    typeKeys2 = null;
                                }
                            } else {
                                typeKeys2 = null;
                            }
                        } catch (Exception e) {
                            Log.e("AuthManager", "generateTvQrCode error", e);
                            typeKeys2 = null;
                        }
                        // Same fallback as the web branch, but the key is read from auth_code
                        // instead of qrcode_key.
                        urlString = (typeKeys2 != null ? (String) typeKeys2.get("url") : null);
                        if (urlString == null) {
                            urlString = "";
                        }
                        if (typeKeys2 != null) {
                            keyCopy = (String) typeKeys2.get("auth_code");
                        }
                        if (keyCopy != null) {
                            safeQrTypeFlag = keyCopy;
                        }
                    }
                    // Both branches reach this post, so the view always gets an answer for
                    // requestKey, which after a failure carries an empty url and key.
                    obj3.handler.post(new PlayerTask6(obj3, currentTab, requestKey, urlString, safeQrTypeFlag));
                    return;
                }
                // Handles every kind other than 0 to 2; only the ContentGridView constructor
                // builds one, with kind 3.
                default: {
                    ContentGridView detailCache = (ContentGridView) this.target;
                    long callbackRef = this.key;
                    JSONObject string = BilibiliApi.getSpaceCollections(this.option, callbackRef);
                    // Starts as the empty list, so a null response, or a response without
                    // items_lists, still posts an empty result.
                    List emptyList = EmptyList.INSTANCE;
                    if (string != null) {
                        List result3 = new ArrayList();
                        JSONObject itemsLists = string.optJSONObject("items_lists");
                        if (itemsLists != null) {
                            JSONArray normalizedUrl = itemsLists.optJSONArray("seasons_list");
                            if (normalizedUrl != null) {
                                int length = normalizedUrl.length();
                                for (int index = 0; index < length; index++) {
                                    // getJSONObject throws if an element is not an object, and
                                    // that aborts the whole job through the outer catch; an object
                                    // without meta is just skipped.
                                    JSONObject pageStr = normalizedUrl.getJSONObject(index).optJSONObject("meta");
                                    if (pageStr != null) {
                                        long id = pageStr.optLong("season_id");
                                        String s1 = pageStr.optString("name", "");
                                        UtilsKt.checkNotNullExpressionValue("optString(...)", s1);
                                        String s2 = pageStr.optString("cover", "");
                                        UtilsKt.checkNotNullExpressionValue("optString(...)", s2);
                                        String normalizedUrl2 = ContentGridView.normalizeUrl(s2);
                                        int total = pageStr.optInt("total", 0);
                                        // Seasons are added first with the flag true and series
                                        // follow with false, so each entry records which list it
                                        // came from. Example: two seasons and one series give
                                        // three entries, and only the last has false.
                                        result3.add(new CollectionInfo(id, s1, normalizedUrl2, total, true));
                                    }
                                }
                            }
                            JSONArray seriesList = itemsLists.optJSONArray("series_list");
                            if (seriesList != null) {
                                int length2 = seriesList.length();
                                for (int index2 = 0; index2 < length2; index2++) {
                                    JSONObject pageStr2 = seriesList.getJSONObject(index2).optJSONObject("meta");
                                    if (pageStr2 != null) {
                                        long id2 = pageStr2.optLong("series_id");
                                        String s12 = pageStr2.optString("name", "");
                                        UtilsKt.checkNotNullExpressionValue("optString(...)", s12);
                                        String s22 = pageStr2.optString("cover", "");
                                        UtilsKt.checkNotNullExpressionValue("optString(...)", s22);
                                        String normalizedUrl3 = ContentGridView.normalizeUrl(s22);
                                        int total2 = pageStr2.optInt("total", 0);
                                        result3.add(new CollectionInfo(id2, s12, normalizedUrl3, total2, false));
                                    }
                                }
                            }
                            // Set whenever items_lists exists, even when both arrays were missing
                            // and result3 is empty.
                            emptyList = result3;
                        }
                    }
                    // The list is handed back through the grid's main handler instead of being
                    // applied here.
                    detailCache.getMainHandler().post(new TaskDispatcher(detailCache, emptyList, 17));
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Kind 3 loads the collection list and passes option and key to getSpaceCollections.
     */
    public AsyncJob(long key, int option, ContentGridView target) {
        this.kind = 3;
        this.key = key;
        this.option = option;
        this.target = target;
    }

    /**
     * Kind 1 reports the error message resource given in option for the load index given in key.
     */
    public AsyncJob(LivePlayerActivity target, long key, int option) {
        this.kind = 1;
        this.target = target;
        this.key = key;
        this.option = option;
    }

    /** Rethrows any throwable, including checked ones, without wrapping it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
