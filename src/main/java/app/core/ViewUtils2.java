/*
 * Static one-call wrappers over platform APIs: transport checks on NetworkCapabilities, outline
 * shapes anchored at the origin, clip-to-outline toggles, a translationZ reset and a fixed letter
 * spacing. Each method forwards its arguments straight to the single framework call it wraps.
 */
package app.core;

import android.graphics.Outline;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Static helpers for outline, view and network capability calls.
 */
public abstract class ViewUtils2{

  public static boolean hasWifiTransport(NetworkCapabilities caps) {
    return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
  }

  public static boolean hasCellularTransport(NetworkCapabilities caps) {
    return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
  }

  /**
   * The oval fills the whole w by h box starting at 0,0.
   */
  public static void setOvalOutline(Outline outline, int w, int h) {
    outline.setOval(0, 0, w, h);
  }

  public static void setRoundRectOutline(Outline outline, int w, int h, float r) {
    outline.setRoundRect(0, 0, w, h, r);
  }

  public static void enableClipToOutline(View view) {
    view.setClipToOutline(true);
  }

  public static void resetElevation(ViewPropertyAnimator a) {
    // Animates translationZ back to 0 and leaves the view's base elevation untouched.
    a.translationZ(0f);
  }

  public static boolean hasEthernetTransport(NetworkCapabilities caps) {
    return caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
  }

  public static void disableClipToOutline(ImageView view) {
    view.setClipToOutline(false);
  }

  public static void clearOutlineProvider(ImageView view) {
    view.setOutlineProvider(null);
  }

  public static void applyLetterSpacing(TextView textView) {
    // Letter spacing is measured in ems, so 0.35 adds about a third of the text size between
    // characters.
    textView.setLetterSpacing(0.35f);
  }
}
