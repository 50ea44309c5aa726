/*
 * Static helpers that each forward one value to an android.media setter. They cover title,
 * subtitle, description, media id, icon bitmap or URI, and extras on a MediaDescription.Builder,
 * plus enabling tunneled playback on a MediaFormat. They change the object passed in and return
 * nothing, so the caller builds it afterwards.
 */
package app.core;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;

public abstract class ru {
    public static void B(MediaDescription.Builder builder, CharSequence charSequence) {
        builder.setTitle(charSequence);
    }

    public static void D(MediaDescription.Builder builder, CharSequence charSequence) {
        builder.setSubtitle(charSequence);
    }

    public static void n(MediaDescription.Builder builder, Bitmap bitmap) {
        builder.setIconBitmap(bitmap);
    }

    public static void o(MediaDescription.Builder builder, Uri uri) {
        builder.setIconUri(uri);
    }

    public static void p(MediaDescription.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static void q(MediaDescription.Builder builder, CharSequence charSequence) {
        builder.setDescription(charSequence);
    }

    public static void r(MediaDescription.Builder builder, String mediaId) {
        builder.setMediaId(mediaId);
    }

    public static void t(MediaFormat mediaFormat) {
        // Marks the format as requiring the tunneled-playback decoder feature.
        mediaFormat.setFeatureEnabled("tunneled-playback", true);
    }
}
