/*
 * Carries the arguments for one deferred job and dispatches on kind in run: applying a loaded
 * search page to a VideoGridPanel, turning an SVG data URI into a mask bitmap for a DanmakuView,
 * storing that bitmap in the view's cache, showing a player banner, fetching space videos for
 * UpSpaceActivity, or reloading BiliSpaceSearch results. The SVG job never writes the cache
 * itself; it posts a kind 2 task to the DanmakuView, so the cache update runs through the view's
 * own queue. The fields are reused per kind, so index and token mean different things in each
 * branch.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.UpSpaceActivity;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class DeferredTask implements Runnable {

    /**
     * Selects the branch in run: 0 grid page, 1 SVG decode, 2 bitmap store, 3 banner, 4 space
     * search; any other value falls through to BiliSpaceSearch.
     */
    public final int kind;

    /**
     * Receiver of the job, cast in run to the type its kind expects, so a kind paired with the
     * wrong target throws ClassCastException.
     */
    public final Object target;

    /**
     * Request id checked against the panel for kind 0, frame index for kinds 1 and 2, season id
     * for 3, page for 4, and the first loadResults argument otherwise.
     */
    public final int index;

    /**
     * Per-kind payload: SearchPage, SVG data string, Bitmap (null allowed), url part, sort order,
     * or the loadResults string.
     */
    public final Object data;

    /**
     * Page number for kind 0, load generation for kinds 1 and 2, episode id for 3, request id for
     * 4, next page otherwise.
     */
    public final int token;

    /**
     * General constructor for kinds whose data is a String; kind is passed explicitly.
     */
    public DeferredTask(Object target, int index, String data, int nextPage, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.data = data;
        this.token = nextPage;
    }


    /**
     * Kind 0: index must still equal the panel's requestId when run, or the page is discarded.
     */
    public DeferredTask(int index, VideoGridPanel target, SearchPage data, int requestId) {
        super();

        this.kind = 0;
        this.index = index;
        this.target = target;
        this.data = data;
        this.token = requestId;
    }

    /**
     * Kind 2, built by the kind 1 branch; bitmap is null when decoding produced nothing.
     */
    public DeferredTask(DanmakuView target, int index, int requestId, Bitmap bitmap) {
        super();

        this.kind = 2;
        this.target = target;
        this.index = index;
        this.token = requestId;
        this.data = bitmap;
    }


    /**
     * Kind 3; url fills the first placeholder of the banner endpoint string.
     */
    public DeferredTask(NativePlayerActivity target, String url, int seasonId, int epId) {
        super();

        this.kind = 3;
        this.target = target;
        this.data = url;
        this.index = seasonId;
        this.token = epId;
    }

    @Override
    public void run() {

        switch (kind) {
            case 0: {
                int index = this.index;
                VideoGridPanel target = (VideoGridPanel) this.target;
                SearchPage data = (SearchPage) this.data;
                int requestId = this.token;
                ScreenGridView rv = target.gridView;
                List videos = target.cachedItems;
                // A newer request has replaced this one, so a stale page must not touch loading
                // state or items.
                if (index != target.requestId) {
                    return;
                }
                // Loading state is reset even when the view is detached or the load failed, so the
                // spinner never stays up.
                target.loading = false;
                target.loadingBar.setVisibility(View.GONE);
                target.state.finishLoading(true);
                // The listener fires at most once per load because it is cleared right after.
                ItemSource cb = target.completionListener;
                if (cb != null) {
                    cb.invoke();
                }
                target.completionListener = null;
                // A detached panel keeps its old items; nothing below runs.
                if (!target.isAttachedToWindow()) {
                    return;
                }
                // A null page means the request failed; only a toast is shown and the old items
                // stay.
                if (data == null) {
                    Toast.makeText(target.getContext(), R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Focus is read before the items are replaced; if the grid had it, exitListener is
                // called first and a ViewActionTask is posted at the end.
                boolean hadFocus = rv.hasFocus();
                if (hadFocus) {
                    target.exitListener.invoke();
                }
                target.useCachedItems = true;
                target.nextPage = requestId;
                int total = data.total;
                target.totalCount = total;
                // Pages hold 20 items: page 3 with total 55 gives 60 < 55, so hasMore is false,
                // and the header shows (55 + 19) / 20 = 3 pages; a total of 0 still shows 1 page.
                target.hasMore = requestId * 20 < total;
                PageBar header = target.header;
                if (header != null) {
                    header.update(requestId, total > 0 ? ((total + 19) / 20) : 1, total);
                }
                // cachedItems is cleared and refilled in place, keeping the same list object the
                // panel holds.
                videos.clear();
                videos.addAll(data.items);
                target.gridAdapter.replaceItems(CollectionsKt.toList(videos));
                rv.scrollToPosition(0);
                // Posted instead of run inline so it runs after this pass returns; skipped when
                // the page came back empty.
                if (hadFocus && !videos.isEmpty()) {
                    rv.post(new ViewActionTask(target, 2));
                    return;
                }
                return;
            }
            case 1: {
                DanmakuView target = (DanmakuView) this.target;
                int index = this.index;
                String data = (String) this.data;
                int requestId = this.token;


                Bitmap bitmap = null;
                // Frames more than 8 from the current frame are not decoded and no kind 2 result
                // is posted: with currentFrame 100, index 110 is skipped; a negative currentFrame
                // disables the check.
                if (target.currentFrame >= 0 && Math.abs(index - target.currentFrame) > 8) {
                    target.post(new TaskRunnable4(index, 8, target));
                    return;
                }
                // An empty string, a missing prefix or any exception leaves bitmap null; the kind
                // 2 task is still posted so the index leaves pendingBitmaps.
                if (data.length() != 0) {
                    try {
                        String DATA_URI_PREFIX = "data:image/svg+xml;base64,";
                        int prefixIdx = StringUtils2.indexOf(data, DATA_URI_PREFIX, 0, false, 6);
                        if (prefixIdx >= 0) {
                            String b64 = data.substring(prefixIdx + DATA_URI_PREFIX.length());
                            UtilsKt.checkNotNullParam("substring(...)", b64);
                            // Whitespace is trimmed before decoding with Base64 DEFAULT flags, and
                            // the bytes are read as UTF-8.
                            byte[] decoded = Base64.decode(StringUtils2.trim(b64).toString(), 0);
                            UtilsKt.checkNotNull(decoded);
                            Charset charset = TextCharsets.utf8;
                            String svg = new String(decoded, charset);
                            // Captures the third and fourth viewBox numbers as width and height;
                            // signs and exponents do not match, leaving the 320 by 180 defaults.
                            Pattern compile = Pattern.compile("viewBox=\"[\\d.]+ [\\d.]+ ([\\d.]+) ([\\d.]+)\"");
                            UtilsKt.checkNotNullParam("compile(...)", compile);
                            Matcher matcher = compile.matcher(svg);
                            UtilsKt.checkNotNullParam("matcher(...)", matcher);
                            RegexMatch mr = MediaUtils.findMatch(matcher, 0, svg);
                            String vbWs = mr == null ? null : (String) ((ReversibleMatchList) mr.getGroups()).get(1);
                            int vbW = 320, vbH = 180;
                            if (vbWs != null) {
                                Float amw = NumberParsing.toFloatOrNull(vbWs);
                                if (amw != null) {
                                    vbW = (int) amw.floatValue();
                                }
                            }
                            String vbHs = mr == null ? null : (String) ((ReversibleMatchList) mr.getGroups()).get(2);
                            if (vbHs != null) {
                                Float amh = NumberParsing.toFloatOrNull(vbHs);
                                if (amh != null) {
                                    vbH = (int) amh.floatValue();
                                }
                            }
                            // Sizes are truncated to int and clamped to 1..1920: a viewBox of 0 0
                            // 2560 1440 gives a 1920 by 1440 bitmap.
                            int bmpW = UtilsKt.coerceInInt(vbW, 1, 1920);
                            int bmpH = UtilsKt.coerceInInt(vbH, 1, 1920);

                            Path combined = new Path();
                            boolean hasPaths = false;
                            // Every d attribute is parsed on its own; those parsePath rejects are
                            // skipped, and with none left no bitmap is made.
                            Matcher paths = Pattern.compile("d=\"([^\"]+)\"").matcher(svg);
                            while (paths.find()) {
                                Path p = DanmakuView.parsePath(paths.group(1));
                                if (p != null) {
                                    combined.addPath(p);
                                    hasPaths = true;
                                }
                            }
                            if (hasPaths) {
                                Bitmap bmp = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888);
                                UtilsKt.checkNotNullParam("createBitmap(...)", bmp);
                                Canvas canvas = new Canvas(bmp);
                                // Translating by the height and scaling by 0.1 with y negated
                                // flips the axis: path point (1000, 500) lands at (100, bmpH -
                                // 50).
                                canvas.translate(0.0f, (float) bmpH);
                                float scale = 0.1f;
                                canvas.scale(scale, -scale);
                                canvas.drawPath(combined, target.whitePaint);

                                // Invert the alpha channel into a white mask; masks with almost no opaque pixels are dropped.
                                int totalPixels = bmp.getWidth() * bmp.getHeight();
                                int[] pixels = new int[totalPixels];
                                bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
                                int nonTransparent = 0;
                                for (int p = 0; p < totalPixels; p++) {
                                    // After inversion, drawn areas become transparent and undrawn
                                    // areas opaque white; only alpha above 128 is counted.
                                    int alpha = 255 - (pixels[p] >>> 24 & 0xFF);
                                    pixels[p] = (alpha << 24) | 0xFFFFFF;
                                    if (alpha > 128) {
                                        nonTransparent++;
                                    }
                                }

                                // At least 1% must be counted: a 320 by 180 mask needs 576 such
                                // pixels, otherwise the bitmap is recycled and null is sent.
                                if (nonTransparent < totalPixels / 100) {
                                    bmp.recycle();
                                } else {
                                    bmp.setPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
                                    bitmap = bmp;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Hands the result to the view's queue as kind 2 with the same index and
                // generation.
                target.post(new DeferredTask(target, index, requestId, bitmap));

                return;
            }

            case 2: {

                DanmakuView target = (DanmakuView) this.target;
                int index = this.index;
                int requestId = this.token;
                Bitmap data = (Bitmap) this.data;
                HashSet loading = target.pendingBitmaps;
                HashMap bitmaps = target.bitmapCache;
                // The index stops being pending before the generation check, so even a discarded
                // result clears it.
                loading.remove(index);
                // A result from an older generation is recycled and dropped.
                if (requestId != target.loadGeneration) {
                    if (data != null) data.recycle();
                    return;
                }
                // Above 60 entries, bitmaps keyed more than 8 below this index are recycled and
                // removed, except lastBitmap: for index 100, keys up to 91 go and later keys stay.
                if (bitmaps.size() > 60) {
                    Iterator iter = bitmaps.entrySet().iterator();
                    while (iter.hasNext()) {
                        Object next = iter.next();
                        UtilsKt.checkNotNullParam("next(...)", next);
                        Map.Entry e = (Map.Entry) next;
                        if (((Number) e.getKey()).intValue() < index - 8 && e.getValue() != target.lastBitmap) {
                            Bitmap b = (Bitmap) e.getValue();
                            if (b != null) {
                                b.recycle();
                            }
                            iter.remove();
                        }
                    }
                }
                // A null result is stored too, so the index is present with no bitmap.
                bitmaps.put(index, data);
                target.invalidate();
                return;
            }
            case 3: {
                NativePlayerActivity target = (NativePlayerActivity) this.target;
                String data = (String) this.data;
                int seasonId = this.index;
                int epId = this.token;
                WeakReference weakReference = NativePlayerActivity.instanceRef;

                // The endpoint string resource takes the url, season id and episode id as format
                // arguments.
                String url = target.getString(R.string.player_banner_bg_endpoint, data, Integer.valueOf(seasonId), Integer.valueOf(epId));
                UtilsKt.checkNotNullParam("getString(...)", url);
                target.showBanner(url);

                return;
            }
            case 4: {
                UpSpaceActivity target = (UpSpaceActivity) this.target;
                int page = this.index;
                String order = (String) this.data;
                int requestId = this.token;

                int requestCode = UpSpaceActivity.defaultFlag;
                // Blocking API call on whichever thread runs this task, with an empty second
                // argument and page size 40; the result goes to mainHandler together with the
                // request id and order.
                JSONObject result = BilibiliApi.INSTANCE.searchSpaceVideos(target.upMid, "", page, order, 40);
                target.mainHandler.post(new TaskRunnable5(target, requestId, order, result, 11));
                return;
            }
            default:
                break;
        }

        // Kinds other than 0 to 4 reach here and reload BiliSpaceSearch results for its current
        // tab, passing true as the last flag.
        BiliSpaceSearch target = (BiliSpaceSearch) this.target;
        int index = this.index;
        String data = (String) this.data;
        int nextPage = this.token;
        target.loadResults(index, data, target.currentTab, nextPage, true);


    }
}
