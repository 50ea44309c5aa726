/*
 * Turns the raw value delivered to this android.webkit ValueCallback into plain text for the
 * listener. Null, blank or the literal text null all become an empty string; anything else is
 * trimmed, unquoted and unescaped before listener.invoke receives it.
 */
package app.core;

import android.webkit.ValueCallback;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;

public final class JsonStringCallback implements ValueCallback {

    public final ActionDispatcher2 listener;

    public JsonStringCallback(ActionDispatcher2 listener, NativePlayerActivity activity) {
        this.listener = listener;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        String raw = (String) obj;
        WeakReference instanceRef = NativePlayerActivity.instanceRef;
        if (raw == null || StringUtils2.isBlank(raw) || raw.equals("null")) {
            raw = "";
        } else {
            String json = StringUtils2.trim(raw).toString();
            // Strip the surrounding quotes of a JSON string literal.
            if (json.length() >= 2 && json.charAt(0) == '"' && json.charAt(StringUtils2.lastIndex(json)) == '"') {
                json = json.substring(1, json.length() - 1);
                UtilsKt.checkNotNullExpressionValue("substring(...)", json);
            }
            raw = StringUtils3.replace(
                    StringUtils3.replace(
                            StringUtils3.replace(
                                    StringUtils3.replace(json, "\\\\", "\\"),
                                    "\\/", "/"
                            ),
                            "\\u0026", "&"
                    ),
                    "\\\"", "\""
            );
        }
        this.listener.invoke(raw);
    }
}
