/*
 * Static helpers for a MediaDescription's media URI: it is read directly and set on a builder
 * through DeviceProbes.
 */
package app.core;

import android.media.MediaDescription;
import android.net.Uri;

public abstract class MediaDescriptions {
    public static Uri getMediaUri(MediaDescription description) {
        return description.getMediaUri();
    }

    public static void setMediaUri(MediaDescription.Builder builder, Uri uri) {
        DeviceProbes.setUri(builder, uri);
    }
}
