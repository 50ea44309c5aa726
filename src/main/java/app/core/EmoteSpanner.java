package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows "[name]" emote tokens of comment, message and feed-post text as inline images. The emote
 * map holds, per token, an object with the image "url". Images load in the background and are
 * cached; a text view gets its spans once they are in, unless it was given other text (or
 * cleared, as recycled rows are) meanwhile.
 */
public final class EmoteSpanner {
    public static final Pattern TOKEN = Pattern.compile("\\[[^\\[\\]]{1,32}\\]");
    public static final LruCache<String, Bitmap> cache = new LruCache<>(128);
    public static final ExecutorService loader = Executors.newFixedThreadPool(2);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The text each view waits to have spanned; a view missing here takes no late spans. */
    public static final Map<TextView, CharSequence> pending = Collections.synchronizedMap(new WeakHashMap<>());
    public static final Set<String> loading = Collections.synchronizedSet(new HashSet<>());

    private EmoteSpanner() {
    }

    /**
     * Sets {@code text} on {@code view} with its emote tokens as images {@code sizePx} high (null:
     * 1.2 times the text size). Tokens not in the map, or without a url, stay as text.
     */
    public static void setSpannedText(TextView view, Integer sizePx, CharSequence text, JSONObject emotes) {
        pending.remove(view);
        if (emotes == null || text == null || text.length() == 0) {
            view.setText(text);
            return;
        }
        int size = sizePx != null ? sizePx : (int) (view.getTextSize() * 1.2f);
        SpannableStringBuilder spanned = new SpannableStringBuilder(text);
        boolean waiting = false;
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            JSONObject emote = emotes.optJSONObject(matcher.group());
            String url = emote != null ? emote.optString("url", "") : "";
            if (url.length() == 0) continue;
            Bitmap bitmap = cache.get(url);
            if (bitmap == null) {
                waiting = true;
                load(url, view, text, sizePx, emotes);
                continue;
            }
            BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
            int width = bitmap.getHeight() > 0 ? size * bitmap.getWidth() / bitmap.getHeight() : size;
            drawable.setBounds(0, 0, width, size);
            spanned.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spanned);
        if (waiting) {
            pending.put(view, text);
        }
    }

    public static void load(String url, TextView view, CharSequence text, Integer sizePx, JSONObject emotes) {
        if (!loading.add(url)) {
            retryWhenLoaded(url, view, text, sizePx, emotes);
            return;
        }
        loader.execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("//") ? "https:" + url : url).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.w("EmoteSpanner", "emote load failed: " + url, e);
            }
            Bitmap loaded = bitmap;
            mainHandler.post(() -> {
                loading.remove(url);
                if (loaded == null) return;
                cache.put(url, loaded);
                respan(view, text, sizePx, emotes);
            });
        });
    }

    /** A second view waiting for an image already on its way asks again once that load is done. */
    public static void retryWhenLoaded(String url, TextView view, CharSequence text, Integer sizePx, JSONObject emotes) {
        mainHandler.postDelayed(() -> {
            if (cache.get(url) != null) {
                respan(view, text, sizePx, emotes);
            } else if (loading.contains(url)) {
                retryWhenLoaded(url, view, text, sizePx, emotes);
            }
        }, 100L);
    }

    public static void respan(TextView view, CharSequence text, Integer sizePx, JSONObject emotes) {
        if (pending.get(view) == text) {
            setSpannedText(view, sizePx, text, emotes);
        }
    }

    /** Stops late spans for a text view, or for every text view inside a layout or list. */
    public static void clearSpans(View view) {
        if (view instanceof TextView) {
            pending.remove(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearSpans(group.getChildAt(i));
            }
        }
    }
}
