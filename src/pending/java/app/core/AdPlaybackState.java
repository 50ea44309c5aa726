/*
 * Holds an array of ad groups for media playback. NONE has no groups, and EMPTY_GROUP answers any
 * negative group index. Equality and hashing rest on the group count and the groups' own equals
 * and hash. toString lists each group's ads as one-letter states with their durations.
 */
package app.core;

import java.util.Arrays;

public final class AdPlaybackState {
    public static final AdGroup EMPTY_GROUP;
    public static final AdPlaybackState NONE = new AdPlaybackState(new AdGroup[0]);
    public final int adGroupCount;
    public final AdGroup[] adGroups;

    static {
        // EMPTY_GROUP comes from a template with no ads. Each array is copied to length max(0,
        // length), which is 0 here, so the fills change nothing and the new group keeps the
        // template's timeUs.
        AdGroup adGroup = new AdGroup(-1, -1, new int[0], new MediaItem[0], new long[0]);
        int[] iArr = adGroup.states;
        int length = iArr.length;
        int i = 0 > length ? 0 : length;
        int[] copyOf = Arrays.copyOf(iArr, i);
        Arrays.fill(copyOf, length, i, 0);
        long[] jArr = adGroup.durations;
        int length2 = jArr.length;
        int i2 = 0 > length2 ? 0 : length2;
        long[] copyOf2 = Arrays.copyOf(jArr, i2);
        Arrays.fill(copyOf2, length2, i2, (long) (-9223372036854775807L));
        MediaItem[] mediaItemArr = (MediaItem[]) Arrays.copyOf(adGroup.uris, 0);
        EMPTY_GROUP = new AdGroup(0, adGroup.timeUs, copyOf, mediaItemArr, copyOf2);
        Util.validate(1);
        Util.validate(2);
        Util.validate(3);
        Util.validate(4);
    }

    public AdPlaybackState(AdGroup[] adGroupArr) {
        this.adGroupCount = adGroupArr.length;
        this.adGroups = adGroupArr;
    }

    public final AdGroup getAdGroup(int i) {
        // An index at or above the group count throws ArrayIndexOutOfBoundsException.
        return i < 0 ? EMPTY_GROUP : this.adGroups[i];
    }

    public final boolean isLastAdGroup(int i) {
        if (i == this.adGroupCount + (-1)) {
            getAdGroup(i);
        }
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj == null) {
                return false;
            }
            Class<?> cls = obj.getClass();
            Class<?> cls2 = getClass();
            int i = Util.version;
            // The classes must match exactly, and the groups are compared element by element with
            // AdGroup.equals.
            if (cls2 != cls) {
                return false;
            }
            AdPlaybackState adPlaybackState = (AdPlaybackState) obj;
            int i2 = this.adGroupCount;
            return i2 == adPlaybackState.adGroupCount && Arrays.equals(this.adGroups, adPlaybackState.adGroups);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The added terms are constant, so the hash changes only with the group count and the
        // groups' array hash, in line with equals.
        return Arrays.hashCode(this.adGroups) + ((((((this.adGroupCount * 961) + ((int) 0)) * 31) + ((int) (-9223372036854775807L))) * 961));
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AdPlaybackState(adsId=");
        sb.append((Object) null);
        sb.append(", adResumePositionUs=");
        sb.append(0L);
        sb.append(", adGroups=[");
        int i = 0;
        while (true) {
            AdGroup[] adGroupArr = this.adGroups;
            if (i >= adGroupArr.length) {
                sb.append("])");
                return sb.toString();
            }
            sb.append("adGroup(timeUs=0, ads=[");
            for (int i2 = 0; i2 < adGroupArr[i].states.length; i2++) {
                sb.append("ad(state=");
                int i3 = adGroupArr[i].states[i2];
                // States print as single letters: 0 as '_', 1 as 'R', 2 as 'S', 3 as 'P', 4 as
                // '!', and any other value as '?'.
                if (i3 == 0) {
                    sb.append('_');
                } else if (i3 == 1) {
                    sb.append('R');
                } else if (i3 == 2) {
                    sb.append('S');
                } else if (i3 == 3) {
                    sb.append('P');
                } else if (i3 != 4) {
                    sb.append('?');
                } else {
                    sb.append('!');
                }
                sb.append(", durationUs=");
                // Durations are read at each ad's index, so each group needs at least as many
                // durations as states.
                sb.append(adGroupArr[i].durations[i2]);
                sb.append(')');
                // Separators go only between ads and between groups, so the list never ends with a
                // comma.
                if (i2 < adGroupArr[i].states.length - 1) {
                    sb.append(", ");
                }
            }
            sb.append("])");
            if (i < adGroupArr.length - 1) {
                sb.append(", ");
            }
            i++;
        }
    }
}
