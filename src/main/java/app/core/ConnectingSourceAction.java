/*
 * Reacts to a chosen download source string by storing it in a shared holder and showing a
 * localized connecting message that names where it comes from. Modes 0, 1 and any other run the
 * same steps and return the shared unit value; the mode only changes the parameter name used in
 * the not-null check. The label comes from sourceLabel.
 */
package app.core;

import android.content.Context;

import com.elvetix.bt.R;

public final class ConnectingSourceAction implements ValueTransform {
    public final Context context;
    public final int mode;
    public final ValueHolder target;

    public ConnectingSourceAction(ValueHolder valueHolder, Context context, int i) {
        this.mode = i;
        this.target = valueHolder;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is cast to String, so a non-string throws ClassCastException. The holder is
        // written before the message is built, so it keeps the new value even if formatting or
        // showing the message fails.
        switch (this.mode) {
            case 0: {
                String candidate = (String) obj;
                UtilsKt.checkParameterIsNotNull("candidate", candidate);
                this.target.value = candidate;
                Context context = this.context;
                String label = sourceLabel(candidate);
                String string = context.getString(R.string.download_connecting_source, new Object[]{label});
                UtilsKt.checkNotNullParam("getString(...)", string);
                MainHandler.showMessage(string);
                return MediaHelper.UNIT;
            }
            case 1: {
                String url = (String) obj;
                UtilsKt.checkParameterIsNotNull("url", url);
                this.target.value = url;
                Context context = this.context;
                String label = sourceLabel(url);
                String string = context.getString(R.string.download_connecting_source, new Object[]{label});
                UtilsKt.checkNotNullParam("getString(...)", string);
                MainHandler.showMessage(string);
                return MediaHelper.UNIT;
            }
            default: {
                String candidate = (String) obj;
                UtilsKt.checkParameterIsNotNull("candidate", candidate);
                this.target.value = candidate;
                Context context = this.context;
                String label = sourceLabel(candidate);
                String string = context.getString(R.string.download_connecting_source, new Object[]{label});
                UtilsKt.checkNotNullParam("getString(...)", string);
                MainHandler.showMessage(string);
                return MediaHelper.UNIT;
            }
        }
    }

    /**
     * How a candidate shows in the message: the host it is fetched from (a proxy's host for a
     * proxied GitHub URL, e.g. "gh-proxy.com"), or the URL itself when it has no host.
     */
    public static String sourceLabel(String url) {
        String host = android.net.Uri.parse(url).getHost();
        // Uri.parse does not validate, so a string with no scheme or authority, such as "abc", has
        // a null host and is shown whole; an empty host falls back the same way.
        return host == null || host.isEmpty() ? url : host;
    }
}
