/*
 * Supplies a cookie-login form through the PlaybackSource interface. The constructor builds five
 * FormFields: a full-cookie input, a separator, and three single-value inputs keyed sessdata,
 * bili_jct and mid. getSegments returns this list, and the title and description getters read
 * their labels from the activity's string resources. setHeaders receives the submitted values
 * under those same keys, builds credentials from them, and shows a masked summary in a
 * confirmation dialog. The raw inputs are passed to a DurationAction given to that dialog.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import java.util.List;
import java.util.Map;

public final class CookieLogin implements PlaybackSource {
  public final NativeMainActivity activity;
  public final ProfileView host;
  /**
   * Built once in the constructor and returned by the same reference on every getSegments call.
   */
  public final List options;

  public CookieLogin(NativeMainActivity activity, ProfileView host) {
    this.activity = activity;
    this.host = host;
    String string = activity.getString(R.string.login_cookie_full_input);
    UtilsKt.checkNotNullExpressionValue("getString(...)", string);
    FormField fullCookieOption = new FormField("cookie", 124, string, null, null);
    String string2 = activity.getString(R.string.login_cookie_or);
    UtilsKt.checkNotNullExpressionValue("getString(...)", string2);
    FormField orOption = new FormField("separator", 60, string2, null, null);
    FormField sessdataOption = new FormField("sessdata", 124, "SESSDATA", null, null);
    FormField jctOption = new FormField("bili_jct", 124, "bili_jct", null, null);
    FormField midOption = new FormField("mid", 124, "DedeUserID", null, null);
    // Order here is display order: the full-cookie field, then the separator label, then the three
    // individual fields.
    options = ListUtils.listOf(new FormField[] {fullCookieOption, orOption, sessdataOption, jctOption, midOption});
  }

  @Override
  public final String getUrl() {
    return "";
  }

  @Override
  public final String getReferer() {
    return "";
  }

  @Override
  public final String getToken() {
    return "";
  }

  @Override
  public final String getTitle() {
    String string = activity.getString(R.string.login_cookie_confirm_ok);
    UtilsKt.checkNotNullExpressionValue("getString(...)", string);
    return string;
  }

  @Override
  public final String getLanguage() {
    return "\u6295\u9001\u5230\u641c\u7d22\u6846";
  }

  @Override
  public final String getCoverUrl() {
    return "\u76f4\u63a5\u641c\u7d22";
  }

  @Override
  public final String getDescription() {
    String string = activity.getString(R.string.login_cookie_page_title);
    UtilsKt.checkNotNullExpressionValue("getString(...)", string);
    return string;
  }

  @Override
  public final List getSegments() {
    return options;
  }

  @Override
  public final void setSelected(String key, boolean selected) {
  }

  /**
   * The map's keys must match the FormField keys set in the constructor; any value that is absent
   * is replaced by an empty string before use.
   */
  @Override
  public final void setHeaders(Map input) {
    String cookie = (String) input.get("cookie");
    if (cookie == null) {
      cookie = "";
    }
    String sessdata = (String) input.get("sessdata");
    if (sessdata == null) {
      sessdata = "";
    }
    String jct = (String) input.get("bili_jct");
    if (jct == null) {
      jct = "";
    }
    String mid = (String) input.get("mid");
    if (mid == null) {
      mid = "";
    }
    ProfileView profileView = host;
    Context context = profileView.getContext();
    // The dialog needs an Activity, so if the host view's context is not one, the method returns
    // without showing anything.
    Activity activity = context instanceof Activity ? (Activity) context : null;
    if (activity == null) {
      return;
    }
    LoginCookies credentials = AuthManager.buildCredentials(cookie, sessdata, jct, mid);
    // Both cookie values are masked, and SESSDATA also shows its real length, so the user can
    // check the input without seeing it; an empty DedeUserID is shown as "-".
    String summary = "SESSDATA: " + ProfileView.maskValue(credentials.sessdata) + " (" + credentials.sessdata.length() + ")\n"
        + "bili_jct: " + ProfileView.maskValue(credentials.biliJct) + '\n'
        + "DedeUserID: " + (credentials.midStr.length() == 0 ? "-" : credentials.midStr);
    String title = UiHelper.requireString(R.string.login_cookie_confirm_title, profileView, "getString(...)");
    // The raw, unmasked inputs go to DurationAction with mode 1, not the parsed credentials, so it
    // works from exactly what the user typed.
    ViewUtils.showConfirmDialog(activity, title, summary, null, null, null, new DurationAction(profileView, cookie, sessdata, jct, mid, 1), 120);
  }
}
