package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Argument and state checks that throw on failure, the base of a certificate chain cleaner
 * ({@link #clean}), and shared UI pieces: theme colours, rounded clipping, banner layout
 * parameters, local favourite thumbnails.
 */
public abstract class Assertions {
    /** The handler of the shared background thread, created on first use by its caller. */
    public static Handler handler;

    /**
     * The certificate chain from the leaf to a trusted root, for {@code hostname}; entries that
     * do not belong to the chain are left out.
     */
    public abstract List clean(String hostname, List chain);

    // ---- checks ----

    /** Throws IllegalArgumentException when the expression is false. */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /** Throws IllegalArgumentException with the message when the expression is false. */
    public static void checkArgument(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    /** Same as {@link #checkArgument(boolean)}. */
    public static void check(boolean expression) {
        checkArgument(expression);
    }

    /** Same as {@link #checkArgument(boolean)}. */
    public static void j(boolean expression) {
        checkArgument(expression);
    }

    /** Throws IllegalStateException when the expression is false. */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /** Throws IllegalStateException with the message when the expression is false. */
    public static void checkState(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    /** Same as {@link #checkState(boolean)}. */
    public static void g(boolean expression) {
        checkState(expression);
    }

    /** The reference; throws NullPointerException when it is null. */
    public static Object checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /** The reference; throws NullPointerException with the message when it is null. */
    public static Object checkNotNull(String message, Object reference) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /** The reference; throws IllegalStateException when it is null. */
    public static Object checkStateNotNull(Object reference) {
        if (reference == null) {
            throw new IllegalStateException();
        }
        return reference;
    }

    /** The index; throws IndexOutOfBoundsException unless 0 <= index < size. */
    public static int checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException();
        }
        return index;
    }

    // ---- tab badges ----

    /**
     * Shows the tab's title with an unread mark while {@code count} is above 0: a dot after the
     * title when {@code dot} is set, else the count in brackets; the plain title at 0.
     */
    public static void setBadge(android.widget.TextView tab, String title, int count, boolean dot) {
        if (count <= 0) {
            tab.setText(title);
        } else if (dot) {
            tab.setText(title + " \u2022");
        } else {
            tab.setText(title + " (" + count + ")");
        }
    }

    // ---- collections ----

    /** Swaps the values stored under keys {@code a} and {@code b}; a missing value moves as absence. */
    public static void swapEntries(Map map, Object a, Object b) {
        boolean hasA = map.containsKey(a);
        boolean hasB = map.containsKey(b);
        Object valueA = map.remove(a);
        Object valueB = map.remove(b);
        if (hasA) {
            map.put(b, valueA);
        }
        if (hasB) {
            map.put(a, valueB);
        }
    }

    /** Swaps the elements at {@code a} and {@code b}. */
    public static void swapEntries(List list, int a, int b) {
        Collections.swap(list, a, b);
    }

    /** Swaps whether {@code a} and {@code b} are in the set. */
    public static void swapItems(Set set, Object a, Object b) {
        boolean hasA = set.remove(a);
        boolean hasB = set.remove(b);
        if (hasA) {
            set.add(b);
        }
        if (hasB) {
            set.add(a);
        }
    }

    /**
     * Finishes a filtering pass over a list that cannot be compacted in place: everything below
     * {@code to} is kept, {@code to} up to {@code from} is removed, the element at {@code from}
     * is kept and later elements are removed when they match.
     */
    public static void removeRemainingMatches(List list, Predicate predicate, int to, int from) {
        for (int n = list.size() - 1; n > from; n--) {
            if (predicate.apply(list.get(n))) {
                list.remove(n);
            }
        }
        for (int n = from - 1; n >= to; n--) {
            list.remove(n);
        }
    }

    // ---- theme colours (AppPrefs.isLightTheme selects the dark-on-light palette) ----

    public static int accentColor() {
        return AppPrefs.themeColor();
    }

    /** The opacity of a focused item's accent fill: 0.88 on the light theme, else the card setting. */
    public static double randomAlpha() {
        return AppPrefs.isLightTheme() ? 0.88d : AppPrefs.videoCardThemeAlpha();
    }

    /** The accent colour (darkened on the light theme) at alpha (0..255): a focused item's fill. */
    public static int clampColor(int alpha) {
        int accent = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
        return android.graphics.Color.argb(alpha, android.graphics.Color.red(accent), android.graphics.Color.green(accent),
                android.graphics.Color.blue(accent));
    }

    public static int getSecondaryTextColor() {
        return AppPrefs.isLightTheme() ? 0x99000000 : 0xC9FFFFFF;
    }

    public static int hintColor() {
        return AppPrefs.isLightTheme() ? 0x73000000 : 0xADFFFFFF;
    }

    /** The fill of a panel such as the search panel. */
    public static int panelColor() {
        return AppPrefs.isLightTheme() ? 0x14000000 : 0x1AFFFFFF;
    }

    /** The fill of an input field. */
    public static int fieldColor() {
        return AppPrefs.isLightTheme() ? 0x0D000000 : 0x26FFFFFF;
    }

    public static int getFocusedBackgroundColor() {
        return AppPrefs.themeColor();
    }

    // ---- views ----

    /** Clips the view to a rounded rectangle of the given corner radius in pixels. */
    public static void setRoundedOutline(View view, float radius) {
        view.setOutlineProvider(new RoundOutlineProvider(radius));
        view.setClipToOutline(true);
    }

    public static void setOutlineRadius(View view, float radius) {
        setRoundedOutline(view, radius);
    }

    public static void clipToRoundRect(View view, float radius) {
        setRoundedOutline(view, radius);
    }

    public static void clipToRoundedCorners(View view, float radius) {
        setRoundedOutline(view, radius);
    }

    /** Layout parameters for a banner that covers its frame and places its own messages. */
    public static FrameLayout.LayoutParams defaultLayoutParams(Context context) {
        return new FrameLayout.LayoutParams(-1, -1);
    }

    public static FrameLayout.LayoutParams overlayLayoutParams(Activity activity) {
        return defaultLayoutParams(activity);
    }

    public static FrameLayout.LayoutParams createLayoutParams(Activity activity) {
        return defaultLayoutParams(activity);
    }

    /** The drawable resource, themed for the context. */
    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    // ---- local favourite thumbnails, stored under the files directory ----

    /** The thumbnail's path relative to the files directory, e.g. "local_fav_thumbs/BV1xx_61000.jpg". */
    public static String thumbName(long positionMs, String bvid) {
        return "local_fav_thumbs/" + bvid + "_" + positionMs + ".jpg";
    }

    /** The file of a thumbnail path made by {@link #thumbName}. */
    public static File thumbFile(Context context, String thumbName) {
        return new File(context.getFilesDir(), thumbName);
    }

    /** Writes the bitmap as a JPEG; false when it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Joins a horizontal row of views for the D-pad (the search page's result tabs and sort chips):
     * left and right move along the row (right from the last view stays there), left from the first
     * view runs {@code onLeftEdge}, Enter runs {@code onSelect} with the view's index, down runs
     * {@code onDown} with the index and then lets focus move down as usual, unless {@code onDown} returns
     * {@code Boolean.TRUE} (it moved the focus itself).
     */
    public static void linkFocusRow(List<? extends View> row, ItemSource onLeftEdge, ValueTransform onDown, ValueTransform onSelect) {
        linkFocusRow(row, onLeftEdge, onDown, onSelect, null);
    }

    /** The same with {@code onUp}, run with the index instead of the usual upward move. */
    public static void linkFocusRow(List<? extends View> row, ItemSource onLeftEdge, ValueTransform onDown, ValueTransform onSelect, ValueTransform onUp) {
        for (int i = 0; i < row.size(); i++) {
            final int index = i;
            row.get(i).setOnKeyListener((view, keyCode, event) -> {
                if (event.getAction() != android.view.KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
                        if (index == 0) {
                            onLeftEdge.invoke();
                        } else {
                            row.get(index - 1).requestFocus();
                        }
                        return true;
                    case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (index < row.size() - 1) {
                            row.get(index + 1).requestFocus();
                        }
                        return true;
                    case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
                    case android.view.KeyEvent.KEYCODE_ENTER:
                        if (event.getRepeatCount() == 0) {
                            onSelect.invoke(index);
                        }
                        return true;
                    case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
                        return Boolean.TRUE.equals(onDown.invoke(index));
                    case android.view.KeyEvent.KEYCODE_DPAD_UP:
                        if (onUp == null) {
                            return false;
                        }
                        onUp.invoke(index);
                        return true;
                    default:
                        return false;
                }
            });
        }
    }
}
