/*
 * Callback that receives a view and its window insets and returns insets.
 */
package app.core;

import android.view.View;

public interface InsetsListener {
    WindowInsetsCompat2 onApplyInsets(View v, WindowInsetsCompat2 insets);
}
