package app.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

/**
 * Shared UI helpers: themed text, plain linear layouts, padded backgrounds, toasts, and a few
 * general pieces (string building, argument checks, request and renderer state tests).
 */
public class UiHelper {
    protected UiHelper() {
    }

    // ---- text colour, then the base size scaled by the app font scale for the caller to apply ----

    public static double setTextColorAndGetScaledSize(TextView textView, int color, double baseSize) {
        textView.setTextColor(color);
        return AppPrefs.appFontScale() * baseSize;
    }

    // ---- text from a resource; the result tells whether the light theme is on, to pick the colour ----

    public static boolean setTextAndCheck(int resId, TextView textView) {
        textView.setText(resId);
        return AppPrefs.isLightTheme();
    }

    public static boolean setTextResAndCheckTheme(int resId, TextView textView) {
        textView.setText(resId);
        return AppPrefs.isLightTheme();
    }

    public static boolean applyTextIsLight(int resId, TextView textView) {
        textView.setText(resId);
        return AppPrefs.isLightTheme();
    }

    // ---- linear layouts with an orientation (0 horizontal, 1 vertical) and gravity ----

    public static LinearLayout newLayoutWithGravity(Context context, int orientation, int gravity) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setGravity(gravity);
        return layout;
    }

    public static LinearLayout newLinearLayout(Context context, int orientation, int gravity) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setGravity(gravity);
        return layout;
    }

    /** With the default gravity (the search page's panels). */
    public static LinearLayout newLinearLayout(Context context, int orientation) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        return layout;
    }

    public static LinearLayout createLinearLayout(Context context, int orientation, int gravity) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setGravity(gravity);
        return layout;
    }

    public static LinearLayout newGravityLayout(Context context, int orientation, int gravity) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setGravity(gravity);
        return layout;
    }

    public static LinearLayout newDetailLayout(Context context, int orientation, int gravity) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setGravity(gravity);
        return layout;
    }

    public static LinearLayout newVerticalLayout(Context context, int orientation) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        return layout;
    }

    // ---- padding plus a new background drawable for the caller to style and set ----

    public static GradientDrawable paddedDrawable(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
        return new GradientDrawable();
    }

    public static GradientDrawable paddedLayoutBackground(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
        return new GradientDrawable();
    }

    public static GradientDrawable setPaddingWithBackground(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
        return new GradientDrawable();
    }

    public static GradientDrawable paddedBackground(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
        return new GradientDrawable();
    }

    public static GradientDrawable createPaddedBackground(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
        return new GradientDrawable();
    }

    // ---- toasts ----

    /** Shows a toast of the string resource; {@code owner} is the screen that asks for it. */
    public static void showToast(Object owner, int resId, Context context, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /** Same as {@link #showToast}. */
    public static void showActivityToast(Object owner, int resId, Context context, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /** The view's string resource; {@code expression} names the call for the null check. */
    public static String getLocalizedString(View view, int resId, String expression) {
        String string = view.getContext().getString(resId);
        UtilsKt.checkNotNullParam(expression, string);
        return string;
    }

    /** Same as {@link #getLocalizedString}, with the resource first. */
    public static String requireString(int resId, View view, String expression) {
        return getLocalizedString(view, resId, expression);
    }

    /** Same as {@link #getLocalizedString}, with the resource first. */
    public static String getStringRes(int resId, View view, String expression) {
        return getLocalizedString(view, resId, expression);
    }

    // ---- string building ----

    public static String appendAndBuild(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static StringBuilder buildString(Object a, Object b, Object c, Object d, Object e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder buildStringBuilder(Object a, Object b, Object c, Object d, Object e) {
        return buildString(a, b, c, d, e);
    }

    public static StringBuilder builderOf(Object a, Object b, Object c, Object d, Object e) {
        return buildString(a, b, c, d, e);
    }

    public static String concatFive(Object a, Object b, Object c, Object d, Object e) {
        return buildString(a, b, c, d, e).toString();
    }

    /** The prefix followed by the number, e.g. (12, "cmd_") gives "cmd_12". */
    public static String concatLong(long number, String prefix) {
        return prefix + number;
    }

    /** Same as {@link #concatLong}. */
    public static String withPrefix(long number, String prefix) {
        return prefix + number;
    }

    // ---- checks ----

    /** Throws when {@code value} is negative; returns it otherwise. */
    public static int checkNonNegative(String name, int value) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }

    /** The indices of the collection, 0 to size - 1. */
    public static IntRange2 indices(Collection collection) {
        return UtilsKt.indicesOf(collection);
    }

    /** Whether a request status is complete: 4 (succeeded) or 5 (failed). */
    public static boolean isValidMode(int status) {
        return status == 4 || status == 5;
    }

    /** Whether the executor is an executor service that can be shut down. */
    public static boolean isActive(Object executor) {
        return executor instanceof ExecutorService;
    }

    /** Whether the view exists and is attached to a window. */
    public static boolean isUsable(View view) {
        return view != null && view.isAttachedToWindow();
    }

    /**
     * Renderer capabilities packed into one int: format support, adaptive support, tunneling
     * support and hardware acceleration, each in its own bits.
     */
    public static int combineFlags(int formatSupport, int adaptiveSupport, int tunnelingSupport, int hardwareAcceleration) {
        return formatSupport | adaptiveSupport | tunnelingSupport | hardwareAcceleration;
    }

    /**
     * Whether the format support in the low three bits is "handled" (4), or "exceeds
     * capabilities" (3) when that is allowed.
     */
    public static boolean isCenterAligned(int support, boolean allowExceedsCapabilities) {
        int formatSupport = support & 7;
        return formatSupport == 4 || (allowExceedsCapabilities && formatSupport == 3);
    }

    /**
     * Decodes the first length bytes of data with every cue kept (UnsetPosition.UNSET) and returns
     * all the cue batches the parser produced as one subtitle.
     */
    public static DecodedBuffer decodeBytes(SampleDecoder decoder, byte[] data, int length) {
        java.util.ArrayList cues = new java.util.ArrayList();
        decoder.decode(data, 0, length, UnsetPosition.UNSET, cues::add);
        return new DecodedBuffer(cues);
    }
}
