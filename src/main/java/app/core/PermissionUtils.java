/*
 * Static helpers: the checkSelfPermission result, PERMISSION_GRANTED or PERMISSION_DENIED, for
 * ACCESS_MEDIA_LOCATION, and a color resource read with no theme.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;

import com.elvetix.bt.R;

public abstract class PermissionUtils {

    public static int checkMediaLocationPermission(Context context) {
        return context.checkSelfPermission("android.permission.ACCESS_MEDIA_LOCATION");
    }

    public static int getBackgroundColor(Resources resources) {
        return resources.getColor(R.color.exo_edit_mode_background_color, null);
    }
}
