package app.core;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;

import android.text.TextUtils;

/**
 * One track the track selector may pick: the renderer it would go to, its group and index there,
 * and its format. getSupportLevel is how well it can be selected (0 not at all); tracks that are
 * compatible with each other can be switched between adaptively.
 */
public abstract class TrackCandidate2 {
    public final int rendererIndex;
    public final TrackGroup trackGroup;
    public final int trackIndex;
    public final Format format;

    public TrackCandidate2(int rendererIndex, TrackGroup trackGroup, int trackIndex) {
        this.rendererIndex = rendererIndex;
        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
        this.format = trackGroup.getFormat(trackIndex);
    }

    public abstract int getSupportLevel();

    public abstract boolean isCompatibleWith(TrackCandidate2 other);

    /**
     * Scores are 4 for an exact non-empty match, 3 when one normalized tag is a prefix of the
     * other, and 2 when the primary subtags match. It returns 1 only when strictUndetermined is
     * set and the format language is undetermined, and 0 otherwise. Examples: "en" and "en-US"
     * score 3; "en-GB" and "en-US" score 2.
     */
    public static int scoreLanguage(Format format, String language, boolean strictUndetermined) {
        // The exact check runs before normalization, so "und" against "und" still scores 4.
        if (!TextUtils.isEmpty(language) && language.equals(format.language)) {
            return 4;
        }
        language = normalizeLanguage(language);
        final String formatLanguage = normalizeLanguage(format.language);
        if (formatLanguage == null || language == null) {
            return strictUndetermined && formatLanguage == null ? 1 : 0;
        }
        if (formatLanguage.startsWith(language) || language.startsWith(formatLanguage)) {
            return 3;
        }
        int sdkInt = Util.SDK_INT;
        return formatLanguage.split("-", 2)[0].equals(language.split("-", 2)[0]) ? 2 : 0;
    }

    /**
     * Empty and "und" both become null, which scoreLanguage treats as undetermined.
     */
    public static String normalizeLanguage(String language) {
        return TextUtils.isEmpty(language) || TextUtils.equals(language, "und") ? null : language;
    }
}
