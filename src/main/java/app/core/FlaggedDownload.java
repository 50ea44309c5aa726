/*
 * Download with two extra flags, locked and starred, passed after the eleven arguments forwarded
 * to the base constructor.
 */
package app.core;

import androidx.media3.common.DrmInitData;

public final class FlaggedDownload extends Download {
    public final boolean locked;
    public final boolean starred;

    public FlaggedDownload(String str, DownloadOwner downloadOwner, long j, int i, long j2, DrmInitData callback3, String str2, String str3, long j3, long j4, boolean z, boolean z2, boolean z3) {
        super(str, downloadOwner, j, i, j2, callback3, str2, str3, j3, j4, z);
        this.locked = z2;
        this.starred = z3;
    }
}
