/*
 * Immutable media metadata built from a MediaInfoBuilder. The constructor copies the builder's
 * fields and reconciles three related ones, isBrowsable, mediaType and playableType, so that
 * setting only some of them fills in the rest. equals and hashCode work over the same set of
 * fields, with artworkData compared by content. EMPTY is the instance built from a fresh builder.
 */
package app.core;

import java.util.Arrays;

public final class MediaMetadata2 {
    public static final MediaMetadata2 EMPTY;
    public final CharSequence title;
    public final CharSequence artist;
    public final CharSequence albumTitle;
    public final CharSequence albumArtist;
    public final CharSequence displayTitle;
    public final byte[] artworkData;
    public final Integer trackNumber;
    public final Integer totalTrackCount;
    public final Integer folderType;
    public final Integer mediaType;
    /**
     * Null only when the builder set neither this flag nor mediaType.
     */
    public final Boolean isBrowsable;
    public final Integer year;
    /**
     * Set from releaseYear, so the two never differ.
     */
    public final Integer releaseYear;
    public final Integer recordingDay;
    public final Integer recordingMonth;
    public final Integer recordingYear;
    public final Integer writerCount;
    public final Integer composerCount;
    public final CharSequence subtitle;
    public final CharSequence description;
    public final CharSequence userRating;
    public final CharSequence overallRating;
    public final CharSequence extras;
    public final Integer playableType;
    public final Integer artworkDataType;
    /**
     * writer, composer, conductor and artworkDataType are not used by equals or hashCode.
     */
    public final CharSequence writer;
    public final CharSequence composer;
    public final CharSequence conductor;

    public MediaMetadata2(MediaInfoBuilder builder) {
        int mapped;
        Boolean browsable = builder.isBrowsable;
        Integer mediaTypeValue = builder.mediaType;
        Integer playableTypeValue = builder.playableType;
        boolean hasMediaType = true;
        // Derive the browsable flag, media type and playable type from each other when only some are set
        if (browsable != null) {
            // A false flag forces mediaType to -1 whatever the builder held; playableType is left
            // as given.
            if (!browsable.booleanValue()) {
                mediaTypeValue = -1;
            } else if (mediaTypeValue == null || mediaTypeValue.intValue() == -1) {
                // A null playableType reads as 0. Values 1 to 19 and 31 to 35 give 1, values 21 to
                // 25 give 2 to 6, and 0, 20 or any other value give 0; for example, playableType
                // 22 yields mediaType 3.
                switch (playableTypeValue != null ? playableTypeValue.intValue() : 0) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                        mapped = 1;
                        break;
                    case 20:
                    default:
                        mapped = 0;
                        break;
                    case 21:
                        mapped = 2;
                        break;
                    case 22:
                        mapped = 3;
                        break;
                    case 23:
                        mapped = 4;
                        break;
                    case 24:
                        mapped = 5;
                        break;
                    case 25:
                        mapped = 6;
                        break;
                }
                mediaTypeValue = Integer.valueOf(mapped);
            }
        } else if (mediaTypeValue != null) {
            if (mediaTypeValue.intValue() == -1) {
                hasMediaType = false;
            }
            browsable = Boolean.valueOf(hasMediaType);
            // playableType is derived only when missing: mediaType 1 gives 0, 2 to 6 give 21 to
            // 25, and anything else gives 20, so mediaType 4 gives 23. The two maps are not
            // inverses: mediaType 1 gives playableType 0, which maps back to mediaType 0.
            if (hasMediaType && playableTypeValue == null) {
                switch (mediaTypeValue.intValue()) {
                    case 1:
                        mapped = 0;
                        break;
                    case 2:
                        mapped = 21;
                        break;
                    case 3:
                        mapped = 22;
                        break;
                    case 4:
                        mapped = 23;
                        break;
                    case 5:
                        mapped = 24;
                        break;
                    case 6:
                        mapped = 25;
                        break;
                    default:
                        mapped = 20;
                        break;
                }
                playableTypeValue = Integer.valueOf(mapped);
            }
        }
        this.title = builder.title;
        this.artist = builder.artist;
        this.albumTitle = builder.albumTitle;
        this.albumArtist = builder.albumArtist;
        this.displayTitle = builder.displayTitle;
        this.artworkData = builder.artworkData;
        this.trackNumber = builder.trackNumber;
        this.totalTrackCount = builder.totalTrackCount;
        this.folderType = builder.folderType;
        this.mediaType = mediaTypeValue;
        this.isBrowsable = browsable;
        this.releaseYear = builder.releaseYear;
        this.year = this.releaseYear;
        this.recordingDay = builder.recordingDay;
        this.recordingMonth = builder.recordingMonth;
        this.recordingYear = builder.recordingYear;
        this.writerCount = builder.writerCount;
        this.composerCount = builder.composerCount;
        this.subtitle = builder.subtitle;
        this.description = builder.description;
        this.userRating = builder.userRating;
        this.overallRating = builder.overallRating;
        this.extras = builder.extras;
        this.playableType = playableTypeValue;
        this.artworkDataType = builder.artworkDataType;
        this.writer = builder.writer;
        this.composer = builder.composer;
        this.conductor = builder.conductor;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && MediaMetadata2.class == obj.getClass()) {
            MediaMetadata2 other = (MediaMetadata2) obj;
            // Compares releaseYear but not year, which holds the same value; artworkData is
            // compared by content through Arrays.equals.
            if (Util.areEqual(this.title, other.title) && Util.areEqual(this.artist, other.artist) && Util.areEqual(this.albumTitle, other.albumTitle) && Util.areEqual(this.albumArtist, other.albumArtist) && Util.areEqual(this.displayTitle, other.displayTitle) && Arrays.equals(this.artworkData, other.artworkData) && Util.areEqual(this.trackNumber, other.trackNumber) && Util.areEqual(this.totalTrackCount, other.totalTrackCount) && Util.areEqual(this.folderType, other.folderType) && Util.areEqual(this.mediaType, other.mediaType) && Util.areEqual(this.isBrowsable, other.isBrowsable) && Util.areEqual(this.releaseYear, other.releaseYear) && Util.areEqual(this.recordingDay, other.recordingDay) && Util.areEqual(this.recordingMonth, other.recordingMonth) && Util.areEqual(this.recordingYear, other.recordingYear) && Util.areEqual(this.writerCount, other.writerCount) && Util.areEqual(this.composerCount, other.composerCount) && Util.areEqual(this.subtitle, other.subtitle) && Util.areEqual(this.description, other.description) && Util.areEqual(this.userRating, other.userRating) && Util.areEqual(this.overallRating, other.overallRating) && Util.areEqual(this.extras, other.extras) && Util.areEqual(this.playableType, other.playableType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The null entries and the trailing Boolean.TRUE add the same amount for every instance,
        // so only the fields that equals compares change the hash. artworkData goes through
        // Arrays.hashCode to match the content comparison in equals.
        return Arrays.hashCode(new Object[]{this.title, this.artist, this.albumTitle, this.albumArtist, null, null, this.displayTitle, null, null, null, Arrays.hashCode(this.artworkData), this.trackNumber, null, this.totalTrackCount, this.folderType, this.mediaType, this.isBrowsable, null, this.releaseYear, this.recordingDay, this.recordingMonth, this.recordingYear, this.writerCount, this.composerCount, this.subtitle, this.description, this.userRating, null, null, this.overallRating, null, this.extras, this.playableType, Boolean.TRUE});
    }

    static {
        MediaInfoBuilder mediaInfoBuilder = new MediaInfoBuilder();
        EMPTY = new MediaMetadata2(mediaInfoBuilder);
        // The values returned by these FieldKeys.of and Util.fieldKey calls are not kept in this
        // class.
        FieldKeys.of(0, 1, 2, 3, 4);
        FieldKeys.of(5, 6, 8, 9, 10);
        FieldKeys.of(11, 12, 13, 14, 15);
        FieldKeys.of(16, 17, 18, 19, 20);
        FieldKeys.of(21, 22, 23, 24, 25);
        FieldKeys.of(26, 27, 28, 29, 30);
        Util.fieldKey(31);
        Util.fieldKey(32);
        Util.fieldKey(33);
        Util.fieldKey(1000);
    }
}
