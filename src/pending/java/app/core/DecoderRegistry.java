/*
 * Builds, for each URI, an ordered array of Demuxer candidates: first the type guessed from the
 * Content-Type header, then the type guessed from the URI, then every other type in probeOrder,
 * skipping both guesses. addDecoder turns a type number into its extractor, or into two for type
 * 8, or into none when a factory returns null or no case matches. When cacheEnabled is true, most
 * candidates are wrapped in an ExtractorWrapper that shares pool; the flag also switches the flag
 * values given to several extractors. resolve is synchronized, so concurrent calls do not overlap
 * on the shared fields.
 */
package app.core;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.Fk;
import app.core.G0;
import app.core.Gj;
import app.core.L;
import app.core.SP;
import app.core.V3;
import app.core.Y3;
import app.core.ZO;
import app.core.h1;
import app.core.mU;
import app.core.rw;
import app.core.tF;
import app.core.tw;
import app.core.zj;

public final class DecoderRegistry implements UriResolver {
    /**
     * Fallback probing order, 21 entries.
     */
    public static final int[] probeOrder = {5, 4, 12, 8, 3, 10, 9, 11, 6, 2, 0, 1, 7, 16, 15, 14, 17, 18, 19, 20, 21};

    public SubtitleCodecFactory pool = new SubtitleCodecFactory(16);
    public boolean cacheEnabled = true;
    public int sampleSize;
    public ImmutableObjectArray decodeOptions;

    /**
     * Static, so every registry instance shares these two factories.
     */
    public static final FormatHolder primaryFactory = new FormatHolder(new Dispatch(14));
    public static final FormatHolder fallbackFactory = new FormatHolder(new Dispatch(15));

    @Override
    public final synchronized Demuxer[] resolve(Uri uri, Map respHeaders) {
        int[] order = probeOrder;
        // Sized for 21 entries, one per probeOrder entry.
        ArrayList candidates = new ArrayList(21);

        List ct = (List) respHeaders.get("Content-Type");
        // Only the first Content-Type value is used; a missing or empty header list passes null.
        int typeFromMime = ViewUtils.detectFromMime(ct != null && !ct.isEmpty() ? (String) ct.get(0) : null);
        // -1 means the header matched no type.
        if (typeFromMime != -1) addDecoder(typeFromMime, candidates);

        int typeFromUri = ViewUtils.detectFromUri(uri);
        // Skips the URI guess when it equals the header guess, so no type is added twice.
        if (typeFromUri != -1 && typeFromUri != typeFromMime) addDecoder(typeFromUri, candidates);

        // For example, header type 8 and URI type 11 give 8 and 11 first, then 5, 4, 12, 3, 10, 9,
        // 6 and so on, without 8 or 11.
        for (int decoderType : order) {
            if (decoderType != typeFromMime && decoderType != typeFromUri) addDecoder(decoderType, candidates);
        }

        Demuxer[] decoders = new Demuxer[candidates.size()];
        for (int i = 0; i < candidates.size(); i++) {
            Demuxer decoder = (Demuxer) candidates.get(i);

            // Fk, tw, SP, V3 and RawPcmExtractor candidates are not wrapped; addDecoder already
            // passes pool to those constructors.
            boolean pooled = cacheEnabled
                    && !(decoder.duplicate() instanceof Fk)
                    && !(decoder.duplicate() instanceof tw)
                    && !(decoder.duplicate() instanceof SP)
                    && !(decoder.duplicate() instanceof V3)
                    && !(decoder.duplicate() instanceof RawPcmExtractor);
            if (pooled) decoder = new ExtractorWrapper(decoder, pool);

            decoders[i] = decoder;
        }
        return decoders;
    }

    public final void addDecoder(int type, ArrayList output) {
        int flags;
        switch (type) {
            case 0:
                output.add(new AacExtractor());
                break;
            case 1:
                output.add(new L());
                break;
            case 2:
                output.add(new G0(0));
                break;
            case 3:
                output.add(new h1());
                break;
            case 4:
                // If the primary factory returns null, zj is used instead.
                Demuxer factoryDecoder = (Demuxer) primaryFactory.create(0);
                if (factoryDecoder != null) {
                    output.add(factoryDecoder);
                    break;
                }
                output.add(new zj());
                break;
            case 5:
                output.add(new Gj());
                break;
            case 6:
                // Flag values differ by type: 2 here, and 32, 16 and 1 below, each used only when
                // caching is off.
                flags = cacheEnabled ? 0 : 2;
                output.add(new RawPcmExtractor(pool, flags));
                break;
            case 7:
                output.add(new rw(0));
                break;
            case 8:
                flags = cacheEnabled ? 0 : 32;
                output.add(new Fk(pool, flags, null, ImmutableObjectArray.EMPTY, null));
                flags = cacheEnabled ? 0 : 16;
                output.add(new tw(pool, flags));
                break;
            case 9:
                output.add(new ContainerExtractor());
                break;
            case 10:
                output.add(new tF());
                break;
            case 11:
                // Defaults to EMPTY on first use and keeps that value from then on.
                if (decodeOptions == null) decodeOptions = ImmutableObjectArray.EMPTY;
                flags = cacheEnabled ? 0 : 1;
                output.add(new SP(1, flags, pool, new ZO(0L), new TsStreamInfo(0, decodeOptions)));
                break;
            case 12:
                output.add(new mU());
                break;
            case 16:
                flags = cacheEnabled ? 0 : 1;
                output.add(new V3(flags, pool));
                break;
            case 17:
                output.add(new ImageExtractorWrapper(1, (byte) 0));
                break;
            case 18:
                output.add(new Y3(2));
                break;
            case 19:
                output.add(new ImageExtractorWrapper(0, (byte) 0));
                break;
            case 20:
                output.add(new Y3(1));
                break;
            case 21:
                output.add(new Y3(0));
                break;
            case 14:
                output.add(new ImageExtractorWrapper(sampleSize));
                break;
            case 15:
                // May add nothing, so type 15 can leave no candidate.
                Demuxer fallbackDecoder = (Demuxer) fallbackFactory.create();
                if (fallbackDecoder != null) output.add(fallbackDecoder);
                break;
        }
    }
}
