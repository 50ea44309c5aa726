/*
 * Holder that pairs a media Uri and its media3 Format with four text fields. The constructor only
 * assigns the six final fields and performs no checks.
 */
package app.core;

import androidx.media3.common.Format;

import android.net.Uri;

public final class SourceInfo {
    public final Uri uri;
    public final Format format;
    public final String title;
    public final String subtitle;
    public final String extra;
    public final String extraTwo;

    public SourceInfo(Uri uri2, Format format, String title1, String subtitle1, String extra1, String extraTwo1) {
        this.uri = uri2;
        this.format = format;
        this.title = title1;
        this.subtitle = subtitle1;
        this.extra = extra1;
        this.extraTwo = extraTwo1;
    }
}
