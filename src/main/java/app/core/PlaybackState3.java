/*
 * Mutable bundle of playback selection settings: numeric limits, key and label lists, offload
 * preferences, a map of track group selections and a set of metadata. A new instance starts from
 * fixed defaults; copyFrom and the ConfigOptions constructor load every field from a config, and
 * setDimensions and removeMatching adjust an instance in place.
 */
package app.core;

import androidx.media3.common.TrackSelectionParameters;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class PlaybackState3 {
    public int bitrate;
    public int channels;
    public boolean enabled;
    public HashMap extras;
    public int flags;
    public int frameRate;
    public int height;
    public ImmutableList label;
    public HashSet metadata;
    public int priority;
    public int retryCount;
    public int sampleRate;
    public ImmutableList secondaryKey;
    public ImmutableList primaryKey;
    public TrackSelectionParameters.AudioOffloadPreferences source;
    public ImmutableList filter;
    public int timeoutMs;
    public int width;

    /**
     * Numeric limits start at Integer.MAX_VALUE, every list field shares the same empty
     * ImmutableList, enabled starts true, priority and flags start at 0, and the two collections
     * start empty.
     */
    public PlaybackState3() {
        this.width = Integer.MAX_VALUE;
        this.height = Integer.MAX_VALUE;
        this.bitrate = Integer.MAX_VALUE;
        this.frameRate = Integer.MAX_VALUE;
        this.channels = Integer.MAX_VALUE;
        this.sampleRate = Integer.MAX_VALUE;
        this.enabled = true;
        ImmutableList of = ImmutableObjectArray.EMPTY;
        this.primaryKey = of;
        this.secondaryKey = of;
        this.timeoutMs = Integer.MAX_VALUE;
        this.retryCount = Integer.MAX_VALUE;
        this.label = of;
        this.source = TrackSelectionParameters.AudioOffloadPreferences.DEFAULT;
        this.filter = of;
        this.priority = 0;
        this.flags = 0;
        this.extras = new HashMap();
        this.metadata = new HashSet();
    }

    /**
     * Removes every extras entry whose TrackGroupSelection's trackGroup.type equals i. Removal
     * goes through the iterator because changing the map directly during iteration would throw
     * ConcurrentModificationException. A value that is not a TrackGroupSelection throws
     * ClassCastException.
     */
    public void removeMatching(int i) {
        Iterator it = this.extras.values().iterator();
        while (it.hasNext()) {
            if (((TrackGroupSelection) it.next()).trackGroup.type == i) {
                it.remove();
            }
        }
    }

    /**
     * Scalar and list fields are copied by reference. The two collections below are rebuilt as new
     * containers, so later adds or removes on this state leave the config's collections untouched.
     */
    public final void copyFrom(VideoConfig config) {
        this.width = config.width;
        this.height = config.height;
        this.bitrate = config.bitrate;
        this.frameRate = config.frameRate;
        this.channels = config.channels;
        this.sampleRate = config.sampleRate;
        this.enabled = config.enabled;
        this.primaryKey = config.primaryKey;
        this.secondaryKey = config.secondaryKey;
        this.timeoutMs = config.timeoutMs;
        this.retryCount = config.retryCount;
        this.label = config.label;
        this.source = config.source;
        this.filter = config.filter;
        this.priority = config.extras;
        this.flags = config.flags;
        // The copy is shallow: the elements themselves stay shared with config.
        this.metadata = new HashSet<>(config.ready);
        this.extras = new HashMap(config.tags);
    }

    /**
     * Stores e in channels and f in sampleRate, forces enabled to true, and returns this so calls
     * can be chained.
     */
    public PlaybackState3 setDimensions(int e, int f) {
        this.channels = e;
        this.sampleRate = f;
        this.enabled = true;
        return this;
    }

    /**
     * Loads every field from options through copyFrom, so none of the defaults from the
     * no-argument constructor apply here.
     */
    public PlaybackState3(ConfigOptions options) {
        copyFrom(options);
    }
}
