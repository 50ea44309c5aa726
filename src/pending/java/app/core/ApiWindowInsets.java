/*
 * Adapts platform WindowInsets to the compat inset type and caches the stable insets after first
 * use. The consume methods wrap the platform's consumed insets in a new compat object.
 */
package app.core;

import android.view.WindowInsets;

public class ApiWindowInsets extends WindowInsetsBase {

  /**
   * Null until the first getStableInsets or setStableInsets call.
   */
  public Insets2 cachedStableInsets = null;

  public ApiWindowInsets(WindowInsetsCompat2 compat, WindowInsets insets) {
    super(compat, insets);
  }

  @Override
  public final Insets2 getStableInsets() {
    if (cachedStableInsets == null) {
      cachedStableInsets = Insets2.of(
          platformInsets.getStableInsetLeft(),
          platformInsets.getStableInsetTop(),
          platformInsets.getStableInsetRight(),
          platformInsets.getStableInsetBottom());
    }
    return cachedStableInsets;
  }

  @Override
  public boolean isConsumed() {
    return platformInsets.isConsumed();
  }

  @Override
  public WindowInsetsCompat2 consumeStableInsets() {
    return WindowInsetsCompat2.fromPlatform(platformInsets.consumeStableInsets(), null);
  }

  @Override
  public void setStableInsets(Insets2 insets) {
    // A value set here replaces the platform values until it is set again; setting null makes the
    // next get recompute from the platform.
    cachedStableInsets = insets;
  }

  @SuppressWarnings("deprecation")
  @Override
  public WindowInsetsCompat2 consumeSystemWindowInsets() {
    return WindowInsetsCompat2.fromPlatform(platformInsets.consumeSystemWindowInsets(), null);
  }
}
