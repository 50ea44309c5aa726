/*
 * Track selection factory that lets multi-track video definitions follow a pinned track. For each
 * period, video definitions with more than one track get a PreferredTrackSelection that refers
 * back to this object, and all other definitions go to a delegate factory. The last such selection
 * is kept as pinnedSelection, and matchesPin checks a requested pin against its formats. The pin
 * fields are volatile because they are written from one call and read from another.
 */
package app.core;

import androidx.media3.common.Timeline;

import androidx.media3.common.TrackGroup;

import androidx.media3.common.Format;

import android.util.Log;

public final class PinnedTrackSelector implements RendererFactory {

    public final MediaHelper delegate = new MediaHelper( 24 );
    public volatile int pinnedIndex;
    public volatile int pinnedId;
    public volatile PreferredTrackSelection pinnedSelection;

    /**
     * Stores the requested pin even when the answer is false. It then matches first on a format id
     * equal to the index as text, so index 3 matches id "3", and only for a positive pinnedId on
     * the format's trackId.
     */
    public final boolean matchesPin ( int pinnedIndex, int pinnedId ) {
        this.pinnedIndex = pinnedIndex;
        this.pinnedId = pinnedId;
        SortedTrackSelection sel = pinnedSelection;
        if ( sel == null ) return false;
        Format[] formats = sel.formats;
        String wantIndex = String.valueOf( pinnedIndex );
        for ( int i = 0; i < sel.trackCount; i++ ) {
            if ( UtilsKt.areEqual( formats[i].id, wantIndex ) ) return true;
        }
        if ( pinnedId > 0 ) {
            for ( int i = 0; i < sel.trackCount; i++ ) {
                if ( formats[i].trackId == pinnedId ) return true;
            }
        }
        return false;
    }

    @Override
    public final TrackRenderer[] createRenderers ( TrackDefinition[] tracks, BandwidthMeter bandwidthMeter, ItemEntry mediaPeriodId, Timeline periodInfo ) {
        UtilsKt.checkParameterIsNotNull( "bandwidthMeter", bandwidthMeter );
        UtilsKt.checkParameterIsNotNull( "mediaPeriodId", mediaPeriodId );
        UtilsKt.checkParameterIsNotNull( "timeline", periodInfo );
        TrackDefinition[] delegateDefs = new TrackDefinition[tracks.length];
        PreferredTrackSelection[] overrides = new PreferredTrackSelection[tracks.length];
        boolean any = false;
        PreferredTrackSelection created = null;
        int length = tracks.length;
        for ( int i = 0; i < length; i++ ) {
            TrackDefinition def = tracks[i];
            if ( def != null ) {
                int[] defTracks = def.tracks;
                UtilsKt.checkNotNullParam( "tracks", defTracks );
                // A definition counts as video when the MIME type of its first listed track is
                // video, and an empty track list never does.
                boolean isVideo = defTracks.length != 0 && MediaUtil.isVideo( def.group.formats[def.tracks[0]].sampleMime );
                if ( isVideo ) {
                    // any video definition replaces the current pin, even when it cannot be pinned
                    any = true;
                }
                if ( isVideo && def.tracks.length > 1 ) {
                    TrackGroup group = def.group;
                    UtilsKt.checkNotNullParam( "group", group );
                    int[] groupTracks = def.tracks;
                    UtilsKt.checkNotNullParam( "tracks", groupTracks );
                    // With several multi-track video definitions, each gets its own selection, but
                    // only the last one created is kept as the pin.
                    PreferredTrackSelection selection = new PreferredTrackSelection( group, groupTracks, this );
                    overrides[i] = selection;
                    created = selection;
                } else {
                    if ( isVideo ) {
                        Log.w( "PinnedVideoTracks", "video definition has 1 track — pinning unavailable" );
                    }
                    // Non-video and single-track definitions go to the delegate, and slots for
                    // overridden definitions stay null there.
                    delegateDefs[i] = def;
                }
            }
        }
        if ( any ) pinnedSelection = created;
        // The delegate builds renderers for its slots first. The pinned selections then replace
        // the entries at their original indices.
        TrackRenderer[] renderers = delegate.createRenderers( delegateDefs, bandwidthMeter, mediaPeriodId, periodInfo );
        for ( int i = 0; i < overrides.length; i++ ) {
            PreferredTrackSelection sel = overrides[i];
            if ( sel != null ) renderers[i] = sel;
        }
        return renderers;
    }
}
