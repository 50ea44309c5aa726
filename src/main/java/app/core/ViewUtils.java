package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.JsonWriter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared view helpers (text sizes in sp, focusability, backgrounds) and small general pieces:
 * hash spreading, {@code %s} message formatting, JSON copying, grid navigation.
 */
public class ViewUtils {
    protected ViewUtils() {
    }

    // ---- text size in scaled pixels (sp) ----

    public static void setTextSize(float sizeSp, TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public static void setTextSizeSp(float sizeSp, TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    // ---- D-pad focus: the view can take focus ----

    public static void makeFocusable(View view) {
        view.setFocusable(true);
    }

    public static void applyFocusStyle(View view) {
        view.setFocusable(true);
    }

    public static void applyDefaultStyle(View view) {
        view.setFocusable(true);
    }

    public static void applyTypeface(View view) {
        view.setFocusable(true);
    }

    public static void setRipple(View view) {
        view.setFocusable(true);
    }

    public static void decorate(View view) {
        view.setFocusable(true);
    }

    public static void prepareButton(View view) {
        view.setFocusable(true);
    }

    public static void prepareItemView(View view) {
        view.setFocusable(true);
    }

    public static void styleButton(View view) {
        view.setFocusable(true);
    }

    public static void setupFocus(View view) {
        view.setFocusable(true);
    }

    public static void enableFocus(View view) {
        view.setFocusable(true);
    }

    public static void setupFocusable(View view) {
        view.setFocusable(true);
    }

    public static void setFocusableStyle(View view) {
        view.setFocusable(true);
    }

    public static void markFocusable(View view) {
        view.setFocusable(true);
    }

    public static void applyDefaults(View view) {
        view.setFocusable(true);
    }

    public static void applyTextStyle(View view) {
        view.setFocusable(true);
    }

    public static void setupTab(View view) {
        view.setFocusable(true);
    }

    public static void styleCard(View view) {
        view.setFocusable(true);
    }

    /** Sets the fill to the colour's blue with the given alpha, red and green. */
    public static void setArgbColor(int color, int alpha, int red, int green, GradientDrawable drawable) {
        drawable.setColor(Color.argb(alpha, red, green, Color.blue(color)));
    }

    /** Sets the padding and returns a new background drawable for the caller to style and set. */
    public static GradientDrawable setPaddingWithBackground(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
        return new GradientDrawable();
    }

    public static TextView newTextView(Activity activity, CharSequence text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        return textView;
    }

    /**
     * The index one row below {@code position} in a grid of {@code columns}: the same column,
     * or the last item when the row below is shorter; null on the last row.
     */
    public static Integer indexBelow(int position, int columns, int size) {
        int target = position + columns;
        if (target < size) {
            return Integer.valueOf(target);
        }
        if (columns > 0 && position / columns < (size - 1) / columns) {
            return Integer.valueOf(size - 1);
        }
        return null;
    }

    /** Same as {@link #indexBelow}. */
    public static Integer belowIndex(int position, int columns, int size) {
        return indexBelow(position, columns, size);
    }

    // ---- hash spreading for open-addressed tables ----

    /** Spreads the bits of a hash code (the multiply-rotate-multiply step of murmur3). */
    public static int smear(int hashCode) {
        return (int) (0x1b873593L * Integer.rotateLeft((int) (hashCode * 0xcc9e2d51L), 15));
    }

    public static int smearHash(int hashCode) {
        return smear(hashCode);
    }

    public static int spreadHash(int hashCode) {
        return smear(hashCode);
    }

    /** The spread hash of the object, 0 for null. */
    public static int spreadHash(Object value) {
        return smear(value == null ? 0 : value.hashCode());
    }

    // ---- messages ----

    /**
     * The template with each {@code %s} replaced by the next argument; arguments left over are
     * appended in square brackets. It never throws on a mismatch.
     */
    public static String lenientFormat(String template, Object... args) {
        template = String.valueOf(template);
        if (args == null) {
            args = new Object[]{"(Object[])null"};
        }
        StringBuilder sb = new StringBuilder(template.length() + 16 * args.length);
        int start = 0;
        int i = 0;
        while (i < args.length) {
            int placeholder = template.indexOf("%s", start);
            if (placeholder == -1) {
                break;
            }
            sb.append(template, start, placeholder);
            sb.append(args[i++]);
            start = placeholder + 2;
        }
        sb.append(template, start, template.length());
        if (i < args.length) {
            sb.append(" [");
            sb.append(args[i++]);
            while (i < args.length) {
                sb.append(", ");
                sb.append(args[i++]);
            }
            sb.append(']');
        }
        return sb.toString();
    }

    /** Same as {@link #lenientFormat}. */
    public static String format(String template, Object... args) {
        return lenientFormat(template, args);
    }

    // ---- JSON and streams ----

    /** Writes the object, with nested objects and arrays, to the writer. */
    public static void writeJsonObject(JsonWriter writer, JSONObject object) throws IOException, JSONException {
        writer.beginObject();
        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            writer.name(key);
            writeJsonValue(writer, object.opt(key));
        }
        writer.endObject();
    }

    private static void writeJsonValue(JsonWriter writer, Object value) throws IOException, JSONException {
        if (value == null || value == JSONObject.NULL) {
            writer.nullValue();
        } else if (value instanceof JSONObject) {
            writeJsonObject(writer, (JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            writer.beginArray();
            for (int i = 0; i < array.length(); i++) {
                writeJsonValue(writer, array.opt(i));
            }
            writer.endArray();
        } else if (value instanceof Boolean) {
            writer.value(((Boolean) value).booleanValue());
        } else if (value instanceof Number) {
            writer.value((Number) value);
        } else {
            writer.value(String.valueOf(value));
        }
    }

    /** Closes the source, ignoring a failure to close. */
    public static void closeQuietly(ByteCountingDataSource source) {
        if (source == null) {
            return;
        }
        try {
            source.close();
        } catch (Exception ignored) {
            // Nothing to do: the source is being let go.
        }
    }

    // ---- every activity's window: orientation, system bars, the 960-unit density ----

    /**
     * Sets up an activity's window before its content is built: the orientation the settings
     * ask for, and full screen unless the system bars are to stay (developer setting).
     */
    public static void setupWindow(Activity activity) {
        applyOrientation(activity);
        android.view.Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        if (AppPrefs.isKeepSystemBars()) {
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Same as {@link #setupWindow}. */
    public static void prepareActivity(Activity activity) {
        setupWindow(activity);
    }

    /**
     * The orientation setting {@code screen_orientation_mode}: 0 follows the device (the
     * default), 1 landscape, 2 portrait, 3 turns with the sensor in every direction.
     */
    public static void applyOrientation(Activity activity) {
        int mode = AppPrefs.getIntPref("screen_orientation_mode", 0);
        int orientation;
        switch (mode) {
            case 1:
                orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case 2:
                orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case 3:
                orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
            default:
                orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                break;
        }
        if (activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * Called after the activity scaled its display metrics to the 960-unit width: the
     * configuration and the application's metrics get the same density, so resources and views
     * made from the application context are laid out alike.
     */
    public static void applyDensity(Activity activity) {
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        activity.getResources().getConfiguration().densityDpi = metrics.densityDpi;
        android.util.DisplayMetrics appMetrics = activity.getApplicationContext().getResources().getDisplayMetrics();
        if (appMetrics != metrics) {
            appMetrics.density = metrics.density;
            appMetrics.scaledDensity = metrics.scaledDensity;
            appMetrics.densityDpi = metrics.densityDpi;
        }
    }

    /** Same as {@link #applyDensity}. */
    public static void applyActivityDensity(Activity activity) {
        applyDensity(activity);
    }

    /** Same as {@link #applyDensity}. */
    public static void applyWindowFlags(Activity activity) {
        applyDensity(activity);
    }

    /**
     * A mouse wheel or touchpad scroll moves the focus like the D-pad: one up or down press per
     * scroll step (left or right for a horizontal scroll). Other motion is not handled here.
     */
    public static boolean handleGenericMotion(Activity activity, android.view.MotionEvent event) {
        if (event.getAction() != android.view.MotionEvent.ACTION_SCROLL
                || (event.getSource() & android.view.InputDevice.SOURCE_CLASS_POINTER) == 0) {
            return false;
        }
        float vertical = event.getAxisValue(android.view.MotionEvent.AXIS_VSCROLL);
        float horizontal = event.getAxisValue(android.view.MotionEvent.AXIS_HSCROLL);
        int keyCode;
        if (vertical != 0f) {
            keyCode = vertical > 0f ? android.view.KeyEvent.KEYCODE_DPAD_UP : android.view.KeyEvent.KEYCODE_DPAD_DOWN;
        } else if (horizontal != 0f) {
            keyCode = horizontal > 0f ? android.view.KeyEvent.KEYCODE_DPAD_RIGHT : android.view.KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            return false;
        }
        long now = android.os.SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_DOWN, keyCode, 0));
        activity.dispatchKeyEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_UP, keyCode, 0));
        return true;
    }

    /** Same as {@link #handleGenericMotion}. */
    public static boolean handleMotionEvent(Activity activity, android.view.MotionEvent event) {
        return handleGenericMotion(activity, event);
    }

    /**
     * Keeps the screen's root clear of a display cutout on phones: its padding grows by the
     * cutout's safe insets, or, where the cutout is only partial, views block the cutout's areas
     * ({@link WindowInsetsHandler}); {@code onCutout} (may be null) gets those areas. TVs keep the
     * plain padding.
     */
    public static void setupFocusRoot(android.widget.FrameLayout root, ValueTransform onCutout) {
        int[] padding = {root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom()};
        Reflection.applyToTree(root, new WindowInsetsHandler(new java.util.ArrayList(), onCutout, padding, root));
        Reflection.requestInsets(root);
    }

    /** Same as {@link #setupFocusRoot}. */
    public static void setupRootView(android.widget.FrameLayout root, ValueTransform onCutout) {
        setupFocusRoot(root, onCutout);
    }

    // ---- the video grids of the main screen's tabs ----

    /**
     * Sizes the grid's pool of recycled card views to whole rows of {@code columns} cards: three
     * rows under the alternating tab-switch policy, five otherwise, as the fixed two-column
     * result grids keep 3 or 5 cards.
     */
    public static void setupGrid(androidx.recyclerview.widget.RecyclerView grid, int columns) {
        int rows = AppPrefs.isTabSwitchAlternate() ? 3 : 5;
        grid.getRecycledViewPool().setMaxRecycledViews(0, rows * Math.max(columns, 1));
    }

    /** Same as {@link #setupGrid}. */
    public static void applyColumns(androidx.recyclerview.widget.RecyclerView grid, int columns) {
        setupGrid(grid, columns);
    }

    /** Same as {@link #setupGrid}. */
    public static void configureGrid(androidx.recyclerview.widget.RecyclerView grid, int columns) {
        setupGrid(grid, columns);
    }

    /** Same as {@link #setupGrid}. */
    public static void configureAdaptiveGrid(androidx.recyclerview.widget.RecyclerView grid, int columns) {
        setupGrid(grid, columns);
    }

    /** Same as {@link #setupGrid}. */
    public static void applyGridLayout(androidx.recyclerview.widget.RecyclerView grid, int columns) {
        setupGrid(grid, columns);
    }

    // ---- focus fills of rows and chips ----

    /** The theme colour used for focus fills: darkened in the light theme. */
    private static int focusColor() {
        return AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
    }

    /** The alpha of focus fills: 0.88 in the light theme, else the card theme alpha. */
    private static int focusAlpha() {
        return (int) ((AppPrefs.isLightTheme() ? 0.88 : AppPrefs.videoCardThemeAlpha()) * 255);
    }

    /**
     * Fills the view's rounded background with the theme colour while it has focus and clears
     * it otherwise. {@code style} 0 is the plain row fill.
     */
    /** A tab of a row of tabs (the child at index of row) in its focused or resting look. */
    public static void applyTabFocus(int index, android.widget.LinearLayout row, boolean hasFocus) {
        View tab = row.getChildAt(index);
        if (tab == null) {
            return;
        }
        updateFocusState(0, tab, hasFocus);
        if (tab instanceof android.widget.TextView) {
            ((android.widget.TextView) tab).setTextColor(hasFocus ? 0xF5FFFFFF
                    : AppPrefs.isLightTheme() ? 0x73000000 : 0xADFFFFFF);
        }
    }

    public static void updateFocusState(int style, View view, boolean hasFocus) {
        GradientDrawable background = view.getBackground() instanceof GradientDrawable
                ? (GradientDrawable) view.getBackground() : null;
        if (background == null) {
            return;
        }
        if (hasFocus) {
            int color = focusColor();
            background.setColor(Color.argb(focusAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
        } else {
            background.setColor(Color.TRANSPARENT);
        }
    }

    /**
     * A chip's focus look: filled with the theme colour and without border while focused;
     * transparent with a thin border of {@code baseColor} otherwise.
     */
    public static void applyFocusTint(int baseColor, View view, boolean hasFocus) {
        GradientDrawable background = view.getBackground() instanceof GradientDrawable
                ? (GradientDrawable) view.getBackground() : null;
        if (background == null) {
            return;
        }
        if (hasFocus) {
            int color = focusColor();
            background.setColor(Color.argb(focusAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
            background.setStroke(0, Color.TRANSPARENT);
        } else {
            background.setColor(Color.TRANSPARENT);
            float density = view.getResources().getDisplayMetrics().density;
            background.setStroke(Math.max(1, (int) density), baseColor);
        }
    }

    // ---- video ids: the numeric aid and the 12-character "BV" id name the same video ----

    private static final String BV_ALPHABET = "FcwAPNKTMug3GV5Lj7EJnHpWsx4tb8haYeviqBz6rkCy12mUSDQX9RdoZf";
    private static final long BV_XOR = 23442827791579L;
    private static final long BV_MASK = 2251799813685247L;
    private static final long BV_MAX_AID = 1L << 51;

    /** The aid of a "BV" id; 0 when the text is not a BV id. */
    public static long bvidToAid(String bvid) {
        if (bvid == null || bvid.length() != 12 || !bvid.regionMatches(true, 0, "BV1", 0, 3)) {
            return 0L;
        }
        char[] chars = bvid.toCharArray();
        swap(chars, 3, 9);
        swap(chars, 4, 7);
        long value = 0;
        for (int i = 3; i < chars.length; i++) {
            int digit = BV_ALPHABET.indexOf(chars[i]);
            if (digit < 0) {
                return 0L;
            }
            value = value * 58 + digit;
        }
        return (value & BV_MASK) ^ BV_XOR;
    }

    /** The "BV" id of an aid; empty for an aid of 0 or less. */
    public static String aidToBvid(long aid) {
        if (aid <= 0) {
            return "";
        }
        char[] chars = {'B', 'V', '1', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
        long value = (BV_MAX_AID | aid) ^ BV_XOR;
        for (int i = 11; i >= 3 && value > 0; i--) {
            chars[i] = BV_ALPHABET.charAt((int) (value % 58));
            value /= 58;
        }
        swap(chars, 3, 9);
        swap(chars, 4, 7);
        return new String(chars);
    }

    private static void swap(char[] chars, int a, int b) {
        char c = chars[a];
        chars[a] = chars[b];
        chars[b] = c;
    }

    // ---- media container types (media3's FileTypes numbers; -1 unknown) ----

    /** The container type a Content-Type names; -1 for none or an unknown one. */
    public static int detectFromMime(String mimeType) {
        return androidx.media3.common.FileTypes.inferFileTypeFromMimeType(mimeType);
    }

    /** The container type the URI's file extension names; -1 when it names none. */
    public static int detectFromUri(android.net.Uri uri) {
        return androidx.media3.common.FileTypes.inferFileTypeFromUri(uri);
    }

    // ---- the local watch-history store (WatchHistoryDb), shared by the app ----

    /** The open helper of the history database, made by {@link #initHistory}. */
    public static volatile android.database.sqlite.SQLiteOpenHelper historyHelper;

    /** Held while reading or writing the history tables. */
    public static final Object dbLock = new Object();

    /** Held while the helper is made. */
    public static final Object initLock = new Object();

    /** Makes the history database helper once, on the application context. */
    public static void initHistory(android.content.Context context) {
        if (historyHelper == null) {
            synchronized (initLock) {
                if (historyHelper == null) {
                    historyHelper = new WatchHistoryDb(context.getApplicationContext());
                }
            }
        }
    }

    /** Same as {@link #initHistory} (the history store is readied before local history changes). */
    public static void initTextStyle(android.content.Context context) {
        initHistory(context);
    }

    /** The number of stored history rows of all accounts. */
    public static long historyCount(android.content.Context context) {
        initHistory(context);
        synchronized (dbLock) {
            android.database.Cursor cursor = writableDatabase().rawQuery("SELECT COUNT(*) FROM history_entries", null);
            try {
                return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
            } finally {
                cursor.close();
            }
        }
    }

    /** The item's history kind: as stored, else "live", "pgc" (an episode) or "archive". */
    private static String historyBusiness(VideoItem item) {
        String business = item.historyBusiness;
        if (business != null && business.length() > 0) {
            return business;
        }
        return item.isLive ? "live" : item.epId > 0 ? "pgc" : "archive";
    }

    /**
     * The key of the item's history row: its kind and id, e.g. "archive:12345" for a video; a
     * series uses its history id and a live room its room number.
     */
    public static String recordKey(VideoItem item) {
        String business = historyBusiness(item);
        long kid;
        if (business.equals("pgc")) {
            kid = item.historyKid;
        } else if (item.isLive) {
            Long room = null;
            try {
                room = Long.valueOf(Long.parseLong(item.bvid));
            } catch (NumberFormatException e) {
                // Not a room number.
            }
            kid = room != null ? room.longValue() : 0L;
        } else {
            kid = item.aid;
        }
        return business + ":" + kid;
    }

    /**
     * The history row of the item for the account: key, kind, view time and the item as the
     * site's history entry (title, cover, author, progress, the "history" ids), the form the
     * rows are read back in.
     */
    public static android.content.ContentValues toContentValues(long accountMid, VideoItem item) {
        JSONObject payload = new JSONObject();
        JSONObject history = new JSONObject();
        try {
            String business = historyBusiness(item);
            history.put("business", business);
            history.put("bvid", item.bvid);
            history.put("cid", item.cid);
            history.put("oid", item.aid);
            history.put("epid", item.epId);
            payload.put("history", history);
            payload.put("title", item.title);
            payload.put("cover", item.pic);
            payload.put("author_name", item.ownerName);
            payload.put("author_face", item.ownerFace);
            payload.put("author_mid", item.ownerMid);
            payload.put("duration", item.duration);
            payload.put("badge", item.badge);
            payload.put("progress", item.progress);
            payload.put("view_at", item.viewAt);
            payload.put("kid", item.historyKid);
            payload.put("show_title", item.pgcShowTitle);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("account_mid", Long.valueOf(accountMid));
        values.put("record_key", recordKey(item));
        values.put("business", historyBusiness(item));
        values.put("view_at", Long.valueOf(item.viewAt));
        values.put("payload", payload.toString());
        return values;
    }

    /** Removes the item's history row of the account from the local store. */
    public static void markPlayStarted(long accountMid, VideoItem item) {
        synchronized (dbLock) {
            writableDatabase().delete("history_entries", "account_mid=? AND record_key=?",
                    new String[]{String.valueOf(accountMid), recordKey(item)});
        }
    }

    /** Same as {@link #initHistory}. */
    public static void initHistoryStore(android.content.Context context) {
        initHistory(context);
    }

    /** Same as {@link #initHistory}. */
    public static void init(android.content.Context context) {
        initHistory(context);
    }

    /** The history database for writing; {@link #initHistory} must have run. */
    public static android.database.sqlite.SQLiteDatabase writableDatabase() {
        android.database.sqlite.SQLiteOpenHelper helper = historyHelper;
        if (helper == null) {
            throw new IllegalStateException("HistoryStore.init(context) must be called first");
        }
        return helper.getWritableDatabase();
    }

    /** The history store, made on the application context when nothing made it yet. */
    private static android.database.sqlite.SQLiteDatabase historyDatabase() {
        if (historyHelper == null && AppContextHolder.appContext != null) {
            initHistory(AppContextHolder.appContext);
        }
        return writableDatabase();
    }

    /** The local history state of the account: cached once its first full sync has finished. */
    public static SyncResult cacheState(long accountId) {
        boolean complete = false;
        synchronized (dbLock) {
            android.database.Cursor cursor = historyDatabase().rawQuery(
                    "SELECT bootstrap_complete FROM history_sync WHERE account_mid=?", new String[]{String.valueOf(accountId)});
            try {
                complete = cursor.moveToFirst() && cursor.getInt(0) == 1;
            } finally {
                cursor.close();
            }
        }
        return new SyncResult(complete, false, false, 0);
    }

    /**
     * The account's stored history, newest first (same view time: higher key first). A non-null
     * business keeps only that kind ("archive", "pgc", "live").
     */
    public static java.util.List cachedHistory(long accountId, String business) {
        ArrayList items = new ArrayList();
        synchronized (dbLock) {
            android.database.Cursor cursor = business == null
                    ? historyDatabase().rawQuery("SELECT payload FROM history_entries WHERE account_mid=? ORDER BY view_at DESC, record_key DESC",
                            new String[]{String.valueOf(accountId)})
                    : historyDatabase().rawQuery("SELECT payload FROM history_entries WHERE account_mid=? AND business=? ORDER BY view_at DESC, record_key DESC",
                            new String[]{String.valueOf(accountId), business});
            try {
                while (cursor.moveToNext()) {
                    try {
                        items.add(Preconditions.parseHistoryItem(new JSONObject(cursor.getString(0))));
                    } catch (JSONException e) {
                        // A damaged row is skipped.
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Brings the account's local history up to date with the site's, 30 entries a page, newest
     * first. Before the first full sync every page is stored (the first page also goes to
     * onFirstBatch, the running count to onProgress) until the site has no more; afterwards only
     * the entries newer than the newest stored one. Stops, keeping what was stored, when isCurrent
     * answers false; a page the site does not answer ends the step as failed.
     */
    public static SyncResult syncHistory(long accountId, ItemSource isCurrent, ValueTransform onFirstBatch, ValueTransform onProgress) {
        if (accountId <= 0) {
            return new SyncResult(false, false, true, 0);
        }
        String[] accountArg = {String.valueOf(accountId)};
        boolean complete = false;
        long newest = 0L;
        synchronized (dbLock) {
            android.database.Cursor cursor = historyDatabase().rawQuery(
                    "SELECT bootstrap_complete, newest_view_at FROM history_sync WHERE account_mid=?", accountArg);
            try {
                if (cursor.moveToFirst()) {
                    complete = cursor.getInt(0) == 1;
                    newest = cursor.getLong(1);
                }
            } finally {
                cursor.close();
            }
        }
        int added = 0;
        long maxViewAt = newest;
        for (int pn = 1; pn <= 200; pn++) {
            if (!((Boolean) isCurrent.invoke()).booleanValue()) {
                return new SyncResult(complete, false, false, added);
            }
            JSONObject data = BilibiliApi.getHistory(pn, 30, "all");
            if (data == null) {
                return new SyncResult(complete, false, true, added);
            }
            JSONArray list = data.optJSONArray("list");
            if (list == null || list.length() == 0) {
                break;
            }
            ArrayList page = new ArrayList();
            boolean reachedStored = false;
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.optJSONObject(i);
                if (entry == null) {
                    continue;
                }
                long viewAt = entry.optLong("view_at", 0L);
                if (complete && viewAt <= newest) {
                    reachedStored = true;
                    break;
                }
                page.add(Preconditions.parseHistoryItem(entry));
                maxViewAt = Math.max(maxViewAt, viewAt);
            }
            synchronized (dbLock) {
                android.database.sqlite.SQLiteDatabase db = historyDatabase();
                db.beginTransaction();
                try {
                    for (Object item : page) {
                        db.insertWithOnConflict("history_entries", null, toContentValues(accountId, (VideoItem) item),
                                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            added += page.size();
            if (!complete) {
                if (pn == 1 && onFirstBatch != null) {
                    onFirstBatch.invoke(page);
                }
                if (onProgress != null) {
                    onProgress.invoke(Integer.valueOf(added));
                }
            }
            if (reachedStored) {
                break;
            }
        }
        android.content.ContentValues state = new android.content.ContentValues();
        state.put("account_mid", Long.valueOf(accountId));
        state.put("bootstrap_complete", Integer.valueOf(1));
        state.put("cursor_view_at", Long.valueOf(0L));
        state.put("cursor_max", Long.valueOf(0L));
        state.put("newest_view_at", Long.valueOf(maxViewAt));
        synchronized (dbLock) {
            historyDatabase().insertWithOnConflict("history_sync", null, state, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        }
        return new SyncResult(true, !complete, false, added);
    }

    /** The history database; {@link #initHistory} must have run. */
    public static android.database.sqlite.SQLiteDatabase getDatabase() {
        return writableDatabase();
    }

    /**
     * The size in bytes of the stream at {@code url}, from a HEAD request with the site's request
     * headers; 0 (unknown) when the server gives no length or cannot be reached.
     */
    public static long fetchContentLength(String url) {
        java.net.HttpURLConnection conn = null;
        try {
            conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setInstanceFollowRedirects(true);
            for (Object o : HttpHeaders.build(false, false).entrySet()) {
                java.util.Map.Entry e = (java.util.Map.Entry) o;
                conn.setRequestProperty((String) e.getKey(), (String) e.getValue());
            }
            int code = conn.getResponseCode();
            long length = code >= 200 && code < 300 ? conn.getContentLengthLong() : -1L;
            return Math.max(length, 0L);
        } catch (Exception e) {
            return 0L;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads a card back from {@link VideoItem#toJson()}. Fields toJson leaves out get their empty
     * values, and a missing bvid reads as empty.
     */
    public static VideoItem parseVideoItem(JSONObject json) {
        JSONArray images = json.optJSONArray("dynamicImages");
        ArrayList<String> imageList = new ArrayList<>();
        if (images != null) {
            for (int index = 0; index < images.length(); index++) {
                imageList.add(images.optString(index, ""));
            }
        }
        return new VideoItem(json.optString("bvid"), json.optString("title", ""), json.optString("pic", ""),
                json.optString("ownerName", ""), json.optString("ownerFace", ""), json.optLong("ownerMid", 0L),
                json.optLong("view", 0L), json.optLong("danmaku", 0L), json.optInt("duration", 0),
                json.optLong("pubdate", 0L), json.optLong("cid", 0L), json.optLong("aid", 0L),
                json.optString("badge", ""), "", "", "", json.optString("dynamicDesc", ""), imageList,
                json.optLong("dynamicCommentOid", 0L), json.optInt("dynamicCommentType", 0),
                json.optInt("dynamicImageWidth", 0), json.optInt("dynamicImageHeight", 0),
                json.optString("dynamicEmoteMap", ""), json.optString("dynamicForwardVideoTitle", ""),
                json.optInt("progress", 0), json.optLong("viewAt", 0L), json.optLong("epId", 0L), false,
                json.optBoolean("isPgc", false), json.optLong("mediaId", 0L), "", "", json.optString("pgcShowTitle", ""),
                json.optBoolean("isLive", false), json.optString("liveTag", ""), json.optInt("badgeColor", 0),
                json.optString("badgeIcon", ""), json.optString("historyBusiness", ""), json.optLong("historyKid", 0L),
                json.optString("cornerLabel", ""), false, 0, 0L, 0, "", "",
                json.optBoolean("isOfflineCache", false), json.optString("offlineId", ""),
                json.optString("offlineCacheState", ""), false, false, false, 0, false);
    }
    /**
     * A history card as the watch-history backup writes it: {@link VideoItem#toJson()} (what
     * {@link #parseVideoItem} reads back), with the account's "mid" when the row belongs to one.
     */
    public static JSONObject toBackupJson(VideoItem item, Long accountMid) throws JSONException {
        JSONObject json = item.toJson();
        if (accountMid != null) {
            json.put("mid", accountMid.longValue());
        }
        return json;
    }

    /**
     * Restores the usage statistics of a backup while no tracker runs: the backup's
     * "usage-stats/daily.json" and "usage-stats/days/&lt;day&gt;.json" files (name to bytes, as the
     * backup wrote them from files/usage_stats) replace the files of the same name there; other
     * names are skipped. Returns how many files were written.
     */
    public static int importUsageStats(android.content.Context context, java.util.Map files) {
        java.io.File dir = new java.io.File(context.getFilesDir(), "usage_stats");
        java.io.File daysDir = new java.io.File(dir, "days");
        daysDir.mkdirs();
        int count = 0;
        for (Object item : files.entrySet()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) item;
            String name = String.valueOf(entry.getKey());
            java.io.File target = null;
            if (name.equals("usage-stats/daily.json")) {
                target = new java.io.File(dir, "daily.json");
            } else if (name.startsWith("usage-stats/days/") && name.endsWith(".json")) {
                String day = name.substring("usage-stats/days/".length());
                if (!day.contains("/")) {
                    target = new java.io.File(daysDir, day);
                }
            }
            if (target != null && entry.getValue() instanceof byte[]) {
                CacheStore.writeBytes(target, (byte[]) entry.getValue());
                count++;
            }
        }
        return count;
    }

    // ---- confirm dialog ----

    /**
     * Shows a confirm dialog over the activity: the title, the message, a cancel button and a
     * confirm button (its label, or the common OK text when none is given). The confirm button
     * closes the dialog and then runs onConfirm; cancel, back and both buttons close it, which
     * runs onClosed. Focus goes back to {@code focus} when given. {@code mask} is the Kotlin
     * default-arguments bit mask of the callers (the arguments left out are passed as null, which
     * are the defaults here, but for bit 8: a left-out focus is the view focused when the dialog opens).
     */
    public static OverlayDismisser showConfirmDialog(Activity activity, String title, String message, View focus,
            ItemSource onClosed, String confirmLabel, ItemSource onConfirm, int mask) {
        float density = activity.getResources().getDisplayMetrics().density;
        boolean lightTheme = AppPrefs.isLightTheme();
        android.widget.LinearLayout layout = new android.widget.LinearLayout(activity);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        layout.setClickable(true);
        GradientDrawable background = new GradientDrawable();
        DrawableUtils.fillRounded(background, lightTheme ? -1 : -14737633, density, 12.0f);
        layout.setBackground(background);
        int pad = (int) (24 * density);
        layout.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(lightTheme ? -570425344 : -167772161);
        setTextSize((float) (20.0f * AppPrefs.appFontScale()), titleView);
        titleView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        titleView.setPadding(0, 0, 0, (int) (12 * density));
        layout.addView(titleView);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setTextColor(lightTheme ? 1929379840 : -1375731713);
        setTextSize((float) (18.0f * AppPrefs.appFontScale()), messageView);
        messageView.setPadding(0, 0, 0, (int) (20 * density));
        layout.addView(messageView);
        android.widget.LinearLayout buttons = new android.widget.LinearLayout(activity);
        buttons.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        buttons.setGravity(8388613);
        final ValueHolder holder = new ValueHolder();
        TextView cancelButton = confirmButton(activity, activity.getString(com.elvetix.bt.R.string.common_cancel), density, lightTheme);
        cancelButton.setOnClickListener(v -> {
            if (holder.value != null) ((OverlayDismisser) holder.value).dismiss(true);
        });
        TextView okButton = confirmButton(activity,
                confirmLabel != null ? confirmLabel : activity.getString(com.elvetix.bt.R.string.common_ok), density, lightTheme);
        okButton.setOnClickListener(v -> {
            if (holder.value != null) ((OverlayDismisser) holder.value).dismiss(true);
            if (onConfirm != null) onConfirm.invoke();
        });
        buttons.addView(cancelButton);
        android.widget.LinearLayout.LayoutParams okParams = new android.widget.LinearLayout.LayoutParams(-2, -2);
        okParams.setMarginStart((int) (12 * density));
        buttons.addView(okButton, okParams);
        layout.addView(buttons, new android.widget.LinearLayout.LayoutParams(-1, -2));
        OverlayDismisser overlay = MediaHelper2.showOverlay(activity, layout,
                new android.widget.FrameLayout.LayoutParams((int) (420 * density), -2, 17), 0.0f, false, focus,
                onClosed, null, (mask & 8) != 0 ? 8 | 64 : 8);
        holder.value = overlay;
        okButton.requestFocus();
        return overlay;
    }

    /** A focusable button of the confirm dialog. */
    private static TextView confirmButton(Activity activity, String label, float density, boolean lightTheme) {
        TextView button = new TextView(activity);
        button.setText(label);
        button.setTextColor(lightTheme ? -1728053248 : -905969665);
        setTextSize((float) (18.0f * AppPrefs.appFontScale()), button);
        button.setGravity(Gravity.CENTER);
        int pad = (int) (10 * density);
        button.setPadding(pad * 2, pad, pad * 2, pad);
        prepareButton(button);
        return button;
    }
}
