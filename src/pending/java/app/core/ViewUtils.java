package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.JsonWriter;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import java.io.IOException;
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

    public static void setScaledTextSize(float sizeSp, TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public static void setTextSizeSp(float sizeSp, TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public static void setTextSizeScaled(float sizeSp, TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public static void applyTextSize(float sizeSp, TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public static void setTextSizePx(float sizeSp, TextView textView) {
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
}
