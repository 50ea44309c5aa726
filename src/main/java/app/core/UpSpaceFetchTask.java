/*
 * Fetches one page of up to 20 videos for a saved folder or collection and turns the JSON items
 * into VideoItem objects. The result is posted to the activity's main handler through a
 * PageResultApplier. The request's type picks the API call, while the page, sourceType, callback
 * and append flag pass through unchanged to the applier. The raw response goes along with the
 * items; when the response is null, the value held in BilibiliApi.requestContext goes instead.
 */
package app.core;

import android.os.Handler;

import com.elvetix.bt.UpSpaceActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UpSpaceFetchTask implements Runnable {
    public final ValueTransform callback;
    public final UpSpaceActivity activity;
    public final boolean append;
    public final int page;
    public final SavedItem request;
    public final int sourceType;

    public UpSpaceFetchTask(SavedItem savedItem, int i, UpSpaceActivity upSpaceActivity, int i2, ValueTransform valueTransform, boolean z) {
        this.request = savedItem;
        this.page = i;
        this.activity = upSpaceActivity;
        this.sourceType = i2;
        this.callback = valueTransform;
        this.append = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            JSONObject jSONObject;
            int i = this.request.type;
            int i2 = this.page;
            // Type 11 reads a folder's videos, and any other type is treated as a season
            // collection. Both calls ask for a page size of 20.
            if (i == 11) {
                BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                jSONObject = BilibiliApi.getFolderVideos(this.request.id, i2, 20, null, this.request.ownerMid, 8);
            } else {
                jSONObject = BilibiliApi.INSTANCE.getUgcSeasonFavoriteVideos(i2, 20, this.request.id, this.request.ownerMid);
            }
            String str = null;
            if (jSONObject == null) {
                BilibiliApi bilibiliApi3 = BilibiliApi.INSTANCE;
                // When no response comes back, the value in requestContext at that moment is
                // captured and passed to the applier. Otherwise str stays null.
                str = (String) BilibiliApi.requestContext.get();
            }
            JSONArray optJSONArray = jSONObject != null ? jSONObject.optJSONArray("medias") : null;
            // The item list is read from medias, or from archives when medias is missing. With
            // neither, no items are built, but the result is still posted.
            JSONArray optJSONArray2 = optJSONArray == null ? jSONObject != null ? jSONObject.optJSONArray("archives") : null : optJSONArray;
            ArrayList arrayList = new ArrayList();
            if (optJSONArray2 != null) {
                int length = optJSONArray2.length();
                for (int i3 = 0; i3 < length; i3++) {
                    JSONObject jSONObject2 = optJSONArray2.getJSONObject(i3);
                    JSONObject optJSONObject = jSONObject2.optJSONObject("upper");
                    JSONObject optJSONObject2 = jSONObject2.optJSONObject("cnt_info");
                    // Counts come from cnt_info, or from stat when cnt_info is absent. With
                    // neither, the play and danmaku counts are 0.
                    if (optJSONObject2 == null) {
                        optJSONObject2 = jSONObject2.optJSONObject("stat");
                    }
                    String optString = jSONObject2.optString("bvid");
                    // The id is read from bvid, then from bv_id; an item with neither is skipped.
                    if (optString.length() == 0) {
                        optString = jSONObject2.optString("bv_id");
                    }
                    String str2 = optString;
                    UtilsKt.checkNotNull(str2);
                    if (str2.length() != 0) {
                        String optString2 = jSONObject2.optString("title");
                        UtilsKt.checkNotNullParam("optString(...)", optString2);
                        // The cover falls back to pic. Both the cover and the owner's face are
                        // passed through withHttpsScheme.
                        String optString3 = jSONObject2.optString("cover", jSONObject2.optString("pic"));
                        UtilsKt.checkNotNullParam("optString(...)", optString3);
                        String coverUrl = BilibiliApi.withHttpsScheme(optString3);
                        String upperName = optJSONObject != null ? optJSONObject.optString("name") : null;
                        if (upperName == null) {
                            upperName = "";
                        }
                        String upperFace = optJSONObject != null ? optJSONObject.optString("face") : null;
                        if (upperFace == null) {
                            upperFace = "";
                        }
                        // Fallbacks: the owner mid comes from the request when upper is missing,
                        // the play count from view, the publish time from pubdate, and the numeric
                        // id from aid. The remaining arguments are fixed values.
                        arrayList.add(new VideoItem(str2, optString2, coverUrl, upperName, BilibiliApi.withHttpsScheme(upperFace), optJSONObject != null ? optJSONObject.optLong("mid") : this.request.ownerMid, optJSONObject2 != null ? optJSONObject2.optLong("play", optJSONObject2.optLong("view")) : 0L, optJSONObject2 != null ? optJSONObject2.optLong("danmaku") : 0L, jSONObject2.optInt("duration"), jSONObject2.optLong("pubtime", jSONObject2.optLong("pubdate")), 0L, jSONObject2.optLong("id", jSONObject2.optLong("aid")), null, null, null, null, null, null, 0L, 0, 0, 0, null, null, 0, 0L, 0L, false, false, 0L, null, null, null, false, null, 0, null, null, 0L, null, 0, 0L, 0, null, null, null, null, false, false, false, 0, -3072, 4194303));
                    }
                }
            }
            UpSpaceActivity upSpaceActivity = this.activity;
            Handler handler = upSpaceActivity.mainHandler;
            int i4 = this.sourceType;
            ValueTransform callback = this.callback;
            boolean z = this.append;
            // Every result, including an empty list, is delivered through the main handler rather
            // than by calling the callback here.
            handler.post(new PageResultApplier(upSpaceActivity, i4, callback, jSONObject, str, z, arrayList, this.request, i2));
        } catch (Throwable throwable) {
            // This lets the checked JSONException from getJSONObject escape run, which cannot
            // declare it. The throw keyword only satisfies the compiler, because rethrow never
            // returns.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so it does not fail at runtime and the original
        // throwable propagates as is.
        throw (T) throwable;
    }
}
