/*
 * Scores one track of a TrackGroup against configured options and a language, then ranks
 * candidates: the constructor stores every score as a final field and compareWith walks them in a
 * fixed priority order. isCompatibleWith returns false for any pair.
 */
package app.core;

import androidx.media3.common.TrackGroup;

public final class TrackCandidate extends TrackCandidate2 implements Comparable {

  public final boolean withinCapabilities;
  public final boolean hasRoleFlag;
  public final boolean hasLanguageFlag;
  public final int languageIndex;
  public final int languageScore;
  public final int maskScore;
  public final boolean hasFlagBits;
  public final int selectionScore;
  public final int supportLevel;

  public TrackCandidate(
      int rendererIndex, TrackGroup trackGroup, int trackIndex, ConfigOptions options, int trackType, String language) {
    super(rendererIndex, trackGroup, trackIndex);
    withinCapabilities = UiHelper.isCenterAligned(trackType, false);

    // Selection flags are masked by options.extras before testing; e.g. selectionFlags 3 with
    // extras 2 gives 1, so hasRoleFlag is true and hasLanguageFlag false.
    int roleFlags = format.selectionFlags & ~options.extras;
    hasRoleFlag = (roleFlags & 1) != 0;
    hasLanguageFlag = (roleFlags & 2) != 0;
    ImmutableList configuredLanguages = options.filter;
    ImmutableList preferredLanguages = configuredLanguages;
    // An empty preferred language list is treated as containing an empty string.
    if (preferredLanguages.isEmpty()) {
      preferredLanguages = ImmutableList.singleton("");
    }
    int bestLanguageIndex = Integer.MAX_VALUE;
    int bestLanguageScore = 0;
    // The first preferred language with a positive score wins; for the list [a, b] where only b
    // scores 4, languageIndex is 1 and languageScore 4, and with no match they stay
    // Integer.MAX_VALUE and 0.
    for (int i = 0; i < preferredLanguages.size(); i++) {
      int score = TrackCandidate2.scoreLanguage(format, (String) preferredLanguages.get(i), /* isWithinRendererCapabilities= */ false);
      if (score > 0) {
        bestLanguageIndex = i;
        bestLanguageScore = score;
        break;
      }
    }
    languageIndex = bestLanguageIndex;
    languageScore = bestLanguageScore;
    int trackRoleFlags = format.roleFlags;
    // With track roleFlags 0b0110 and preferred 0b0100 maskScore is 1; equal non-zero flags give
    // Integer.MAX_VALUE, and zero track flags give 0.
    int preferredRoleFlags = options.flags;
    // An exact non-zero match scores highest; otherwise count the shared bits.
    maskScore = trackRoleFlags == 0 || trackRoleFlags != preferredRoleFlags
        ? Integer.bitCount(trackRoleFlags & preferredRoleFlags)
        : Integer.MAX_VALUE;

    // hasFlagBits feeds only the final tie-break in compareWith, which is used when maskScore is
    // 0.
    hasFlagBits = (format.roleFlags & 0x440) != 0;
    String normalizedPref = TrackCandidate2.normalizeLanguage(language);
    // The last argument is true only when normalizeLanguage returns null for the language.
    selectionScore = TrackCandidate2.scoreLanguage(format, language, normalizedPref == null);

    boolean isDefault =
        bestLanguageScore > 0
            || (configuredLanguages.isEmpty() && maskScore > 0)
            || hasRoleFlag
            || (hasLanguageFlag && selectionScore > 0);

    // supportLevel is 1 only when isCenterAligned accepts trackType with options.flagSix and
    // isDefault holds; otherwise it is 0.
    supportLevel = UiHelper.isCenterAligned(trackType, options.flagSix)
            ? (isDefault ? 1 : 0) : 0;
  }
  @Override
  public final int getSupportLevel() {
    return supportLevel;
  }
  @Override
  public final boolean isCompatibleWith(TrackCandidate2 other) {
    TrackCandidate formatInfo = (TrackCandidate) other;
    return false;
  }

  public final int compareWith(TrackCandidate other) {
    // Compare within-renderer capabilities > language match index > language score
    ComparisonChain chain = ComparisonChain.ACTIVE
        .compareFalseFirst(withinCapabilities, other.withinCapabilities)
        .compare(languageIndex, other.languageIndex, NaturalOrdering.REVERSE)
        .compare(languageScore, other.languageScore)
        .compare(maskScore, other.maskScore)
        .compareFalseFirst(hasRoleFlag, other.hasRoleFlag)
        .compare(
            hasLanguageFlag,
            other.hasLanguageFlag,
            languageScore != 0 ? NaturalOrdering.REVERSE : NaturalOrdering.NATURAL)
        .compare(selectionScore, other.selectionScore);
    // hasFlagBits breaks ties only when the track shares no role bit with the preferred flags, and
    // a true value is ranked first.
    return (maskScore == 0
            ? chain.compareTrueFirst(hasFlagBits, other.hasFlagBits)
            : chain)
        .result();
  }

  @Override
  public final int compareTo(Object other) {
    // Any argument that is not a TrackCandidate throws ClassCastException.
    return compareWith((TrackCandidate) other);
  }
}
