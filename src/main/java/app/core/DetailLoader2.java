/*
 * Runs one loading step for a detail screen, chosen by mode, on whatever thread executes it.
 * Background steps fetch JSON over HTTP, extract text from the reply and post the result back
 * through activity.mainHandler, either as a new DetailLoader2 in mode 2 or as an ArticleTask
 * carrying a ValueHolder. Mode 0 posts mode 2 after trying to measure, so the layout build always
 * follows the measurement attempt. Network and parse failures are logged or swallowed rather than
 * thrown; the one exception that escapes is a module entry that is not a JSON object in mode 1.
 */
package app.core;

import android.graphics.Bitmap;
import android.util.Log;

import com.elvetix.bt.DynamicDetailActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work steps of {@link DynamicDetailActivity}, chosen by {@code mode}:
 * 0 measures the first image, 1 loads the dynamic's description,
 * 2 refreshes the screen, anything else loads the opus or article content.
 */
public final class DetailLoader2 implements Runnable {
    /**
     * Screen whose state the steps share: mode 0 writes imageWidth, mode 1 reads dynamicId, the
     * default step reads opusId and commentOid, and mode 2 calls buildLayout.
     */
    public final DynamicDetailActivity activity;
    public final int mode;

    public DetailLoader2(DynamicDetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // content starts empty and is shared by all branches, so any step that finds nothing
        // carries an empty string forward.
        int mode = this.mode;
        String content = "";
        DynamicDetailActivity activity = this.activity;
        switch (mode) {
            case 0: {
                try {
                    // An empty images list throws here; the catch below absorbs it, imageWidth is
                    // left unchanged and the layout step is still posted.
                    String coverUrl = (String) ((List) activity.images).get(0);
                    ImageRequest2 request = com.bumptech.glide.Glide.with(activity.getApplicationContext()).asBitmap()
                            .load(DynamicDetailActivity.withImageSize(coverUrl, 32));
                    // Both dimensions are Integer.MIN_VALUE, the value Glide's
                    // Target.SIZE_ORIGINAL holds.
                    BitmapFutureTarget sizeTarget = new BitmapFutureTarget(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    request.into(sizeTarget, sizeTarget, request, Closer.DIRECT_EXECUTOR);
                    try {
                        // Blocks until the bitmap is loaded
                        Bitmap bitmap = (Bitmap) sizeTarget.get();
                        activity.imageWidth = bitmap.getWidth();
                        bitmap.getHeight();
                    } finally {
                        // Releases the target whether or not its width could be read.
                        com.bumptech.glide.Glide.with(activity.getApplicationContext()).clear(sizeTarget);
                    }
                } catch (Exception e) {
                }
                // Posted outside the try so that a failed download or decode still builds the
                // layout on the main thread.
                activity.mainHandler.post(new DetailLoader2(activity, 2));
                return;
            }
            case 1: {
                String dynamicId = activity.dynamicId;
                JSONObject desktopItem;
                try {
                    // A null body, a non-zero code, or a missing data or item object leaves
                    // desktopItem null, as does a logged network or parse exception; every one of
                    // these ends the step without posting anything.
                    String body = BilibiliApi.httpGet(10000,
                            "https://api.bilibili.com/x/polymer/web-dynamic/desktop/v1/detail?id="
                                    .concat(BilibiliApi.urlEncode(dynamicId)),
                            HttpHeaders.build(true, false));
                    if (body != null) {
                        JSONObject response = new JSONObject(body);
                        if (response.optInt("code") == 0) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                desktopItem = data.optJSONObject("item");
                            } else {
                                desktopItem = null;
                            }
                        } else {
                            desktopItem = null;
                        }
                    } else {
                        desktopItem = null;
                    }
                } catch (Exception e2) {
                    Log.e("BilibiliApi", "getDynamicDetailDesktop error", e2);
                    desktopItem = null;
                }
                if (desktopItem != null) {
                    JSONArray modules = desktopItem.optJSONArray("modules");
                    if (modules != null) {
                        ValueHolder holder = new ValueHolder();
                        holder.value = "";
                        int length = modules.length();
                        int index = 0;
                        // Take the text of the first module that has a description
                        while (index < length) {
                            JSONObject module;
                            try {
                                module = modules.getJSONObject(index);
                            } catch (JSONException e) {
                                // getJSONObject throws when the entry is not an object;
                                // sneakyThrow rethrows it unchecked, so it escapes run instead of
                                // being logged.
                                throw sneakyThrow(e);
                            }
                            // Modules without the key are skipped; for example [{module_author},
                            // {module_desc:{text:"hi"}}] skips index 0 and yields "hi" at index 1.
                            if (!module.has("module_desc")) {
                                index++;
                                continue;
                            }
                            // A module_desc that is not an object, or has no text, still stops the
                            // loop with an empty result, so later modules are never searched.
                            JSONObject moduleDesc = module.optJSONObject("module_desc");
                            if (moduleDesc != null) {
                                String text = moduleDesc.optString("text", "");
                                if (text != null) {
                                    content = text;
                                }
                            }
                            holder.value = content;
                            break;
                        }
                        // An empty description posts nothing and leaves the screen as it is.
                        if (((CharSequence) holder.value).length() == 0) {
                            return;
                        }
                        activity.mainHandler.post(new ArticleTask(activity, holder, 0));
                        return;
                    }
                }
                return;
            }
            case 2: {
                // Building is skipped once the activity is finishing, because this posted runnable
                // can run after the screen has been closed.
                if (!activity.isFinishing()) {
                    activity.buildLayout();
                }
                return;
            }
            default: {
                ValueHolder holder2 = new ValueHolder();
                String opusContent = "";
                // The opus request runs only when an opus id is set; otherwise opusContent stays
                // empty and the article fallback decides the result.
                if (activity.opusId.length() > 0) {
                    String opusId = activity.opusId;
                    try {
                        LinkedHashMap params = MapUtils.linkedMapOfPairs(new SaveResult("id", opusId),
                                new SaveResult("timezone_offset", "-480"), new SaveResult("platform", "web"),
                                new SaveResult("web_location", "333.999"),
                                new SaveResult("features", "itemOpusStyle"));
                        WbiSigner wbiSigner = WbiSigner.INSTANCE;
                        // A null result from signWbiParams skips the request and leaves
                        // opusContent empty.
                        LinkedHashMap signedParams = wbiSigner.signWbiParams(params, true);
                        if (signedParams != null) {
                            String url = "https://api.bilibili.com/x/polymer/web-dynamic/v1/opus/detail?"
                                    + CollectionUtils.joinTransformed(signedParams.entrySet(), "&", (CharSequence) null,
                                            new LabelFormatter(8), 30);
                            LinkedHashMap baseHeaders = HttpHeaders.build(true, false);
                            // The headers are copied into a new map so that Referer and Origin can
                            // be added without changing the map HttpHeaders.build returned.
                            Map headers = new LinkedHashMap<>(baseHeaders);
                            headers.put("Referer", "https://www.bilibili.com/opus/".concat(opusId));
                            headers.put("Origin", "https://www.bilibili.com");
                            String body = BilibiliApi.httpGet(10000, url, headers);
                            if (body != null) {
                                JSONObject response = new JSONObject(body);
                                int optInt = response.optInt("code");
                                // A non-zero code is logged with the server's message and leaves
                                // opusContent empty.
                                if (optInt != 0) {
                                    Log.w("BilibiliApi", "getOpusDetail id=" + opusId + " code=" + optInt + " msg='" + response.optString("message") + "'");
                                } else {
                                    JSONObject data = response.optJSONObject("data");
                                    if (data != null) {
                                        JSONArray paragraphs = BilibiliApi.findParagraphs(data);
                                        if (paragraphs == null || paragraphs.length() == 0) {
                                            Log.w("BilibiliApi", "getOpusDetail id=" + opusId + " no paragraphs found in response");
                                        } else {
                                            // The paragraphs are rewrapped as
                                            // {"content":{"paragraphs":[...]}} before being passed
                                            // to parseArticleHtml.
                                            JSONObject wrapper = new JSONObject();
                                            JSONObject contentObject = new JSONObject();
                                            contentObject.put("paragraphs", paragraphs);
                                            wrapper.put("content", contentObject);
                                            opusContent = BilibiliApi.parseArticleHtml(wrapper);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e3) {
                        // Resetting to empty means any failure falls through to the article
                        // request.
                        Log.e("BilibiliApi", "getOpusDetail error", e3);
                        opusContent = "";
                    }
                }
                holder2.value = opusContent;
                // Fall back to the article endpoint when the opus gave nothing
                if (opusContent.length() == 0) {
                    long articleId = activity.commentOid; // an article opus is commented under its cv id
                    // A non-positive id skips the fallback, so holder2 keeps the empty opus
                    // result.
                    if (articleId > 0L) {
                        int id = (int) articleId;
                        try {
                            String body = BilibiliApi.httpGet(10000, "https://api.bilibili.com/x/article/view?id=" + id, HttpHeaders.build(true, false));
                            if (body != null) {
                                JSONObject response = new JSONObject(body);
                                if (response.optInt("code") == 0) {
                                    JSONObject data = response.optJSONObject("data");
                                    if (data != null) {
                                        JSONObject opus = data.optJSONObject("opus");
                                        String html;
                                        // The opus object's HTML is used when it is non-empty;
                                        // otherwise the article's own content field is used, which
                                        // defaults to empty.
                                        if (opus != null && (html = BilibiliApi.parseArticleHtml(opus)).length() > 0) {
                                            content = html;
                                        } else {
                                            content = data.optString("content", "");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e4) {
                            Log.e("BilibiliApi", "getArticleContent error", e4);
                        }
                        // content is still empty here if the request failed, returned a null body
                        // or a non-zero code, or had no data.
                        holder2.value = content;
                    }
                }
                // Unlike mode 1, this step posts even when both sources produced nothing.
                activity.mainHandler.post(new ArticleTask(activity, holder2, 1));
                return;
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of type erasure the cast is unchecked, so a checked exception is thrown without
        // being declared. The RuntimeException return type lets callers write throw
        // sneakyThrow(e), which tells the compiler that the branch never completes normally.
        throw (T) thrown;
    }
}
