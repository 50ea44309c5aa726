package app.core;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.HashMap;
import java.util.Map;

/**
 * The builder of a {@link ConfigOptions}: the base limits and lists of {@link PlaybackState3},
 * the eight selection flags, the per-renderer overrides (keyedMaps: renderer index to a map of
 * track group array to override) and the disabled renderers (keyedFlags).
 */
public final class OptionsBuilder2 extends PlaybackState3 {
    /** Exceed the video limits when no track fits them. */
    public boolean flagOne;
    /** Allow video adaptation that is not seamless. */
    public boolean flagTwo;
    /** Exceed the audio limits when no track fits them. */
    public boolean flagThree;
    /** Allow audio adaptation that is not seamless. */
    public boolean flagFour;
    /** Keep the audio channel count within what the device can output. */
    public boolean flagFive;
    /** Exceed the renderers' capabilities when no track fits them. */
    public boolean flagSix;
    /** Tunneled playback. */
    public boolean flagSeven;
    /** Allow adaptive selections for more than one renderer. */
    public boolean flagEight;
    public final SparseArray keyedMaps;
    public final SparseBooleanArray keyedFlags;

    /** The defaults: every flag on except tunneling, no overrides, no disabled renderer. */
    public OptionsBuilder2() {
        super();
        this.flagOne = true;
        this.flagTwo = true;
        this.flagThree = true;
        this.flagFour = true;
        this.flagFive = true;
        this.flagSix = true;
        this.flagSeven = false;
        this.flagEight = true;
        this.keyedMaps = new SparseArray();
        this.keyedFlags = new SparseBooleanArray();
    }

    /**
     * Starts from the given options. The overrides and disabled flags are copied, so edits made
     * here leave the options unchanged.
     */
    public OptionsBuilder2(ConfigOptions options) {
        super(options);
        this.flagOne = options.flagOne;
        this.flagTwo = options.flagTwo;
        this.flagThree = options.flagThree;
        this.flagFour = options.flagFour;
        this.flagFive = options.flagFive;
        this.flagSix = options.flagSix;
        this.flagSeven = options.flagSeven;
        this.flagEight = options.flagEight;
        SparseArray maps = options.keyedMaps;
        SparseArray copy = new SparseArray();
        for (int i = 0; i < maps.size(); i++) {
            copy.put(maps.keyAt(i), new HashMap((Map) maps.valueAt(i)));
        }
        this.keyedMaps = copy;
        this.keyedFlags = options.keyedFlags.clone();
    }
}
