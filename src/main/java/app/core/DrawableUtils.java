package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;
import java.util.List;

/**
 * Small shared pieces the app's code was built from: rounded and tinted {@link GradientDrawable}
 * backgrounds, plain text views, the string building of data-class {@code toString} methods and
 * the steps of their {@code hashCode} methods. Several names stand for the same piece.
 */
public class DrawableUtils {
    protected DrawableUtils() {
    }

    // ---- hashCode steps: (hash + hashCode of value, 0 for null) * multiplier ----

    public static int accumulateHash(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int addHash(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int b(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int combineHash(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int combineHashList(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int combineHashString(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int hashField(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int hashStep(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int hashWith(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int hashWithList(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int hashWithString(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int mixHash(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int mixList(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int mixString(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    // ---- fill colours: the colour's blue with the given alpha, red and green ----

    public static void setArgbColor(int color, int alpha, int red, int green, GradientDrawable drawable) {
        drawable.setColor(Color.argb(alpha, red, green, Color.blue(color)));
    }

    public static void setColorWithAlpha(int color, int alpha, int red, int green, GradientDrawable drawable) {
        drawable.setColor(Color.argb(alpha, red, green, Color.blue(color)));
    }

    public static void setAlphaColor(int color, int alpha, int red, int green, GradientDrawable drawable) {
        drawable.setColor(Color.argb(alpha, red, green, Color.blue(color)));
    }

    public static void applyArgb(int color, int alpha, int red, int green, GradientDrawable drawable) {
        drawable.setColor(Color.argb(alpha, red, green, Color.blue(color)));
    }

    public static void applyStroke(int color, int alpha, int red, int green, GradientDrawable drawable) {
        drawable.setColor(Color.argb(alpha, red, green, Color.blue(color)));
    }

    public static void applyGlowBorder(int color, int alpha, int red, int green, GradientDrawable drawable) {
        drawable.setColor(Color.argb(alpha, red, green, Color.blue(color)));
    }

    public static void applyFocusFill(int color, int alpha, int red, int green, GradientDrawable drawable) {
        drawable.setColor(Color.argb(alpha, red, green, Color.blue(color)));
    }

    public static void applyFocusGlow(int color, int alpha, int red, int green, GradientDrawable drawable) {
        drawable.setColor(Color.argb(alpha, red, green, Color.blue(color)));
    }

    public static void tintGradient(int color, int alpha, int red, int green, GradientDrawable drawable) {
        drawable.setColor(Color.argb(alpha, red, green, Color.blue(color)));
    }

    public static void applyGradientColor(int color, int alpha, int red, int green, GradientDrawable drawable) {
        drawable.setColor(Color.argb(alpha, red, green, Color.blue(color)));
    }

    public static void applyArgbColor(int color, int alpha, int red, int green, GradientDrawable drawable) {
        drawable.setColor(Color.argb(alpha, red, green, Color.blue(color)));
    }

    // ---- rounded corners (radius in dp times density) with a fill colour ----

    public static void applyCornerRadius(float density, float radiusDp, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(density * radiusDp);
        drawable.setColor(color);
    }

    public static void applyCornerRadius(int radiusDp, float density, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(radiusDp * density);
        drawable.setColor(color);
    }

    public static void applyCornerAndColor(float density, float radiusDp, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(density * radiusDp);
        drawable.setColor(color);
    }

    public static void applyCornerAndColor(int radiusDp, float density, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(radiusDp * density);
        drawable.setColor(color);
    }

    public static void applyRoundedStyle(float density, float radiusDp, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(density * radiusDp);
        drawable.setColor(color);
    }

    public static void applyRoundedStyle(int radiusDp, float density, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(radiusDp * density);
        drawable.setColor(color);
    }

    public static void roundCorners(float density, float radiusDp, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(density * radiusDp);
        drawable.setColor(color);
    }

    public static void roundCorners(int radiusDp, float density, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(radiusDp * density);
        drawable.setColor(color);
    }

    public static void setRoundedColor(float density, float radiusDp, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(density * radiusDp);
        drawable.setColor(color);
    }

    public static void setRoundedColor(int radiusDp, float density, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(radiusDp * density);
        drawable.setColor(color);
    }

    public static void setScaledCorners(float density, float radiusDp, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(density * radiusDp);
        drawable.setColor(color);
    }

    public static void setScaledCorners(int radiusDp, float density, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(radiusDp * density);
        drawable.setColor(color);
    }

    public static void setRounded(float density, float radiusDp, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(density * radiusDp);
        drawable.setColor(color);
    }

    public static void setRounded(int radiusDp, float density, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(radiusDp * density);
        drawable.setColor(color);
    }

    public static void applyRoundedShape(float density, float radiusDp, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(density * radiusDp);
        drawable.setColor(color);
    }

    public static void applyRoundedShape(int radiusDp, float density, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(radiusDp * density);
        drawable.setColor(color);
    }

    public static void applyRounded(float density, float radiusDp, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(density * radiusDp);
        drawable.setColor(color);
    }

    public static void applyRounded(int radiusDp, float density, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(radiusDp * density);
        drawable.setColor(color);
    }

    public static void applyRoundedFill(float density, float radiusDp, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(density * radiusDp);
        drawable.setColor(color);
    }

    public static void applyRoundedFill(int radiusDp, float density, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(radiusDp * density);
        drawable.setColor(color);
    }

    public static void setRoundedFill(float density, float radiusDp, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(density * radiusDp);
        drawable.setColor(color);
    }

    public static void setRoundedFill(int radiusDp, float density, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(radiusDp * density);
        drawable.setColor(color);
    }

    public static void setCornerAndColor(float density, float radiusDp, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(density * radiusDp);
        drawable.setColor(color);
    }

    public static void setCornerAndColor(int radiusDp, float density, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(radiusDp * density);
        drawable.setColor(color);
    }

    public static void applyRadius(float density, float radiusDp, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(density * radiusDp);
        drawable.setColor(color);
    }

    public static void applyRadius(int radiusDp, float density, GradientDrawable drawable, int color) {
        drawable.setCornerRadius(radiusDp * density);
        drawable.setColor(color);
    }

    public static void applyRoundRect(GradientDrawable drawable, int color, float density, float radiusDp) {
        drawable.setColor(color);
        drawable.setCornerRadius(density * radiusDp);
    }

    public static void applyRoundedBackground(GradientDrawable drawable, int color, float density, float radiusDp) {
        drawable.setColor(color);
        drawable.setCornerRadius(density * radiusDp);
    }

    public static void fillRounded(GradientDrawable drawable, int color, float density, float radiusDp) {
        drawable.setColor(color);
        drawable.setCornerRadius(density * radiusDp);
    }

    public static void setRoundedBackground(GradientDrawable drawable, int color, float density, float radiusDp) {
        drawable.setColor(color);
        drawable.setCornerRadius(density * radiusDp);
    }

    public static void setRoundedColor(GradientDrawable drawable, int color, float density, float radiusDp) {
        drawable.setColor(color);
        drawable.setCornerRadius(density * radiusDp);
    }

    public static void setRoundedFill(GradientDrawable drawable, int color, float density, float radiusDp) {
        drawable.setColor(color);
        drawable.setCornerRadius(density * radiusDp);
    }

    // ---- padding plus a new background drawable for the caller to style and set ----

    public static GradientDrawable paddedBackground(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
        return new GradientDrawable();
    }

    public static GradientDrawable createPaddedBackground(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
        return new GradientDrawable();
    }

    public static GradientDrawable newRoundedBackground(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
        return new GradientDrawable();
    }

    public static GradientDrawable setPaddedBackground(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
        return new GradientDrawable();
    }

    public static GradientDrawable paddedDrawable(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
        return new GradientDrawable();
    }

    // ---- text views ----

    public static TextView newTextView(Activity activity, CharSequence text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        return textView;
    }

    public static TextView createTextView(Activity activity, CharSequence text) {
        return newTextView(activity, text);
    }

    public static TextView createTextButton(Activity activity, CharSequence text) {
        return newTextView(activity, text);
    }

    // ---- toString building ----

    public static void appendAll(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static void appendAll(StringBuilder sb, Object a, String b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public static void appendFields(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static void appendFields(StringBuilder sb, Object a, String b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public static void appendFieldsWithLong(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static void appendFieldsWithLong(StringBuilder sb, Object a, String b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public static void appendFour(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static void appendFour(StringBuilder sb, Object a, String b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public static void appendIntPair(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static void appendIntPair(StringBuilder sb, Object a, String b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public static void appendLongAndInt(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static void appendLongAndInt(StringBuilder sb, Object a, String b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public static void appendLongInt(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static void appendLongInt(StringBuilder sb, Object a, String b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public static void appendLongThenInt(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static void appendLongThenInt(StringBuilder sb, Object a, String b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public static void appendPair(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static void appendPair(StringBuilder sb, Object a, String b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public static void appendStrings(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static void appendStrings(StringBuilder sb, Object a, String b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public static void appendTwoInts(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static void appendTwoInts(StringBuilder sb, Object a, String b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public static void appendTwoStrings(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static void appendTwoStrings(StringBuilder sb, Object a, String b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public static void appendWithInt(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static void appendWithInt(StringBuilder sb, Object a, String b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public static String appendAndBuild(StringBuilder sb, Object a, Object b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendAndClose(StringBuilder sb, Object a, Object b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendSuffix(StringBuilder sb, Object a, Object b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendToString(StringBuilder sb, Object a, Object b) {
        return sb.append(a).append(b).toString();
    }

    public static String concatThree(StringBuilder sb, Object a, Object b) {
        return sb.append(a).append(b).toString();
    }

    public static String finishString(StringBuilder sb, Object a, Object b) {
        return sb.append(a).append(b).toString();
    }

    public static StringBuilder newBuilder(Object a, Object b, Object c, Object d) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d);
    }

    public static StringBuilder newBuilder(Object a, Object b, Object c, Object d, Object e) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder newInfoBuilder(Object a, Object b, Object c, Object d) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d);
    }

    public static StringBuilder newInfoBuilder(Object a, Object b, Object c, Object d, Object e) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder startBuilder(Object a, Object b, Object c, Object d) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d);
    }

    public static StringBuilder startBuilder(Object a, Object b, Object c, Object d, Object e) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder startStringBuilder(Object a, Object b, Object c, Object d) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d);
    }

    public static StringBuilder startStringBuilder(Object a, Object b, Object c, Object d, Object e) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder beginDescription(Object a, Object b, Object c, Object d) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d);
    }

    public static StringBuilder beginDescription(Object a, Object b, Object c, Object d, Object e) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder buildHead(Object a, Object b, Object c, Object d) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d);
    }

    public static StringBuilder buildHead(Object a, Object b, Object c, Object d, Object e) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder o(Object a, Object b, Object c, Object d) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d);
    }

    public static StringBuilder o(Object a, Object b, Object c, Object d, Object e) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder messageBuilder(Object a, Object b, Object c, Object d) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d);
    }

    public static StringBuilder messageBuilder(Object a, Object b, Object c, Object d, Object e) {
        StringBuilder sb = new StringBuilder();
        return sb.append(a).append(b).append(c).append(d).append(e);
    }

    public static String builderOf(String a, int b, String c, int d, String e) {
        return a + b + c + d + e;
    }

    // ---- string joining ----

    public static String concat(StringBuilder sb, Object a, Object b) {
        return sb.append(a).append(b).toString();
    }

    public static String concat(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    public static String concat(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String concat3(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String joinParts(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String joinWithSeparator(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String join(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String buildStreamUrl(Object a, Object b, Object c) {
        return String.valueOf(a) + b + c;
    }

    public static String buildLabel(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    /** The prefix followed by the number, e.g. ("P", 80) gives "P80". */
    public static String concatInt(String prefix, int number) {
        return prefix + number;
    }

    public static String labelWithNumber(String prefix, int number) {
        return prefix + number;
    }

    /** The number followed by the suffix, e.g. (".0x", 2) gives "2.0x". */
    public static String formatInt(String suffix, int number) {
        return number + suffix;
    }

    public static String formatWithSuffix(String suffix, int number) {
        return number + suffix;
    }

    /** E.g. (3, 2, "index: ", ", size: ") gives "index: 3, size: 2". */
    public static String formatTwoInts(int first, int second, String firstLabel, String secondLabel) {
        return firstLabel + first + secondLabel + second;
    }

    public static String rangeMessage(int first, int second, String firstLabel, String secondLabel) {
        return firstLabel + first + secondLabel + second;
    }

    // ---- parameter checks: the named argument must not be null; the result is it trimmed ----

    public static String checkedValue(String value, String name, String text) {
        UtilsKt.checkParameterIsNotNull(name, value);
        return StringUtils2.trim(text).toString();
    }

    public static String requireNamed(String value, String name, String text) {
        UtilsKt.checkParameterIsNotNull(name, value);
        return StringUtils2.trim(text).toString();
    }

    public static String sanitizeName(String value, String name, String text) {
        UtilsKt.checkParameterIsNotNull(name, value);
        return StringUtils2.trim(text).toString();
    }

    public static String normalizeInput(String value, String name, String text) {
        UtilsKt.checkParameterIsNotNull(name, value);
        return StringUtils2.trim(text).toString();
    }

    /** A read-only list of the numbers. */
    public static List listOf(int a, int b, int c, int d, int e) {
        return ListUtils.listOf(a, b, c, d, e);
    }

    /**
     * The QR version group: 0 for versions up to 9, 1 for 10 to 26, 2 above.
     */
    public static int ordinalOf(int version) {
        if (version <= 9) {
            return 0;
        }
        return version <= 26 ? 1 : 2;
    }

    // ---- resource strings, messages and logging ----

    /** The string resource formatted with the first {@code count} arguments. */
    public static String formatString(Object[] args, int count, android.content.Context context, int resId, String expression) {
        String string = context.getString(resId, java.util.Arrays.copyOf(args, count));
        UtilsKt.checkNotNullParam(expression, string);
        return string;
    }

    /** Same as {@link #formatString}. */
    public static String formatResource(Object[] args, int count, android.content.Context context, int resId, String expression) {
        return formatString(args, count, context, resId, expression);
    }

    /** The prefix, the number and the suffix joined. */
    public static String joinWithInt(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** Throws IllegalArgumentException with the template's %s filled by the value when the expression is false. */
    public static void checkArgument(long value, String template, boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException(template.replace("%s", String.valueOf(value)));
        }
    }

    public static void logWarning(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    // ---- more string building ----

    public static void appendLongField(StringBuilder sb, Object a, Object b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public static StringBuilder build(Object a, Object b, Object c, Object d, Object e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder start(Object a, Object b, Object c, Object d, Object e) {
        return build(a, b, c, d, e);
    }

    public static StringBuilder of(Object a, Object b, Object c, Object d, Object e) {
        return build(a, b, c, d, e);
    }

    /** The prefix, the value and the suffix in a new builder. */
    public static StringBuilder start(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /** Same as {@link #start(long, String, String)}. */
    public static StringBuilder withLong(long value, String prefix, String suffix) {
        return start(value, prefix, suffix);
    }

    public static String appendLast(StringBuilder sb, Object a, Object b) {
        return sb.append(a).append(b).toString();
    }

    public static String concat5(Object a, Object b, Object c, Object d, Object e) {
        return build(a, b, c, d, e).toString();
    }
}
