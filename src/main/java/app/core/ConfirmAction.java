package app.core;

import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashMap;

/**
 * The OK button of the cookie login dialog (kind 0, LoginActionTask): the dialog closes and the
 * four fields (full cookie, SESSDATA, bili_jct, DedeUserID) go the same way as a cookie typed on a
 * phone (CookieLogin.setHeaders): a confirmation with the parsed values, then the login.
 */
public final class ConfirmAction implements View.OnClickListener {
    public final ValueHolder holder;
    public final ProfileView profileView;
    public final TextView cookieField;
    public final TextView sessdataField;
    public final TextView biliJctField;
    public final TextView midField;
    public final int kind;

    public ConfirmAction(ValueHolder holder, ProfileView profileView, TextView cookieField, TextView sessdataField,
            TextView biliJctField, TextView midField, int kind) {
        this.holder = holder;
        this.profileView = profileView;
        this.cookieField = cookieField;
        this.sessdataField = sessdataField;
        this.biliJctField = biliJctField;
        this.midField = midField;
        this.kind = kind;
    }

    /** The OK key on the button (KeyDispatchListener 14/18): the same as a click. */
    public final Object invoke() {
        onClick(null);
        return MediaHelper.UNIT;
    }

    @Override
    public final void onClick(View view) {
        LinkedHashMap input = new LinkedHashMap();
        input.put("cookie", cookieField.getText().toString());
        input.put("sessdata", sessdataField.getText().toString());
        input.put("bili_jct", biliJctField.getText().toString());
        input.put("mid", midField.getText().toString());
        OverlayDismisser overlay = (OverlayDismisser) holder.value;
        if (overlay != null) {
            overlay.dismiss(true);
        }
        new CookieLogin(profileView.activity, profileView).setHeaders(input);
    }
}
