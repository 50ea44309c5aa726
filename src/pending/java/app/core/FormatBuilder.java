/*
 * Collects track format values in one mutable bundle that callers fill in field by field. It
 * starts either from unset defaults or from a copy of an existing TrackFormat. The class has no
 * methods, so callers read and assign the public fields directly. Nothing checks the values, so a
 * consistent combination of fields is up to the caller.
 */
package app.core;

import java.util.List;

/**
 * Mutable set of format fields. Numeric fields use -1 for "not set".
 */
public final class FormatBuilder {
    public String id;
    public String label;
    public String language;
    public int selectionFlags;
    public int roleFlags;
    public int accessibilityChannel;
    public EntryList colorInfo;
    public String containerMimeType;
    public ImmutableList drmInitData;
    public String codecs;
    public int bitrate;
    public int peakBitrate;
    public int width;
    public int height;
    public float frameRate;
    public int rotation;
    public float pixelAspectRatio;
    public byte[] projectionData;
    public int stereoMode;
    public ColorDetails hdrStaticInfo;
    public int channelCount;
    public int sampleRate;
    public int pcmEncoding;
    public int encoderDelay;
    public int encoderPadding;
    public String sampleMimeType;
    public int maxInputSize;
    public List initData;
    public Callback3 metadata;
    public long subsampleOffsetUs;
    public int cueSampleCount;
    public int cueReplacementBehavior;
    public int tileCountVertical;
    public int cryptoType;
    public int cueFlags;

    public FormatBuilder() {
        // drmInitData starts as the static EMPTY instance rather than null, so every default-built
        // builder holds the same reference until it is reassigned.
        ReadOnlyListIterator emptyList = ImmutableList.EMPTY_ITERATOR;
        this.drmInitData = ImmutableObjectArray.EMPTY;
        
        // Not every numeric field is marked unset. bitrate, peakBitrate, stereoMode,
        // selectionFlags and roleFlags are never assigned here, so they keep Java's default 0. The
        // string, list, metadata and array fields other than drmInitData stay null.
        this.width = -1;
        this.height = -1;
        this.channelCount = -1;
        this.sampleRate = -1;
        // Long.MAX_VALUE marks subsampleOffsetUs as not set.
        this.subsampleOffsetUs = Long.MAX_VALUE;
        
        this.maxInputSize = -1;
        this.encoderDelay = -1;
        this.frameRate = -1.0f;
        // Defaults to square pixels.
        this.pixelAspectRatio = 1.0f;
        this.rotation = -1;
        
        this.encoderPadding = -1;
        this.accessibilityChannel = -1;
        this.cryptoType = -1;
        this.pcmEncoding = -1;
        // cueReplacementBehavior starts at 1 and cueFlags at 0 rather than -1, so neither field is
        // ever in the unset state after construction.
        this.cueReplacementBehavior = 1;
        
        this.tileCountVertical = -1;
        this.cueSampleCount = -1;
        this.cueFlags = 0;
    }

    /**
     * Copies every field from format. Arrays and lists are shared by reference, not copied.
     */
    public FormatBuilder(TrackFormat format) {
        this.id = format.id;
        this.label = format.label;
        this.drmInitData = format.drmInitData;
        this.codecs = format.codecs;
        this.bitrate = format.bitrate;
        
        this.peakBitrate = format.peakBitrate;
        this.width = format.width;
        this.height = format.height;
        this.language = format.language;
        this.colorInfo = format.colorInfo;
        
        this.containerMimeType = format.containerMimeType;
        this.sampleMimeType = format.sampleMimeType;
        this.channelCount = format.channelCount;
        this.sampleRate = format.sampleRate;
        this.initData = format.initData;
        
        this.metadata = format.metadata;
        // Values are copied as they stand, so a format whose offset is Long.MAX_VALUE or whose
        // numbers are -1 yields a builder with the same unset markers.
        this.subsampleOffsetUs = format.subsampleOffsetUs;
        this.maxInputSize = format.maxInputSize;
        this.encoderDelay = format.encoderDelay;
        this.frameRate = format.frameRate;
        
        this.rotation = format.rotation;
        this.pixelAspectRatio = format.pixelAspectRatio;
        // projectionData is a byte array held by both objects, so writing into it through the
        // builder also changes the bytes seen by format.
        this.projectionData = format.projectionData;
        this.stereoMode = format.stereoMode;
        this.hdrStaticInfo = format.hdrStaticInfo;
        
        this.encoderPadding = format.encoderPadding;
        this.accessibilityChannel = format.accessibilityChannel;
        this.cryptoType = format.cryptoType;
        this.pcmEncoding = format.pcmEncoding;
        this.selectionFlags = format.selectionFlags;
        
        this.roleFlags = format.roleFlags;
        this.cueReplacementBehavior = format.cueReplacementBehavior;
        this.tileCountVertical = format.tileCountVertical;
        this.cueSampleCount = format.cueSampleCount;
        this.cueFlags = format.cueFlags;
    }
}
