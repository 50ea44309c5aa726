package app.core;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.Iterator;

/**
 * Queries which encodings and channel counts the device can play directly for the given
 * attributes.
 */
public abstract class PassthroughCapabilities {
    public static ImmutableList supportedPassthroughEncodings(T2 attributes) {
        Qp readOnlyListIterator = ImmutableList.EMPTY_ITERATOR;
        Pp builder = new Pp();
        XG encodingMap = a3.e;
        VG keySet = encodingMap.j;
        // The key set of the encoding map is created lazily on first use.
        if (keySet == null) {
            WG wg = new WG(encodingMap.m, 0, encodingMap.n);
            keySet = encodingMap.j = new VG(encodingMap, wg);
        }
        Iterator it = keySet.iterator();
        while (it.hasNext()) {
            Integer integer = (Integer) it.next();
            int iIntValue = integer;
            // Each encoding is probed as 48 kHz stereo (mask 12 is front left plus front right);
            // encodings failing the cS check are skipped without probing.
            if (cS.a_3 >= cS.n(iIntValue) && AudioTrack.isDirectPlaybackSupported(new AudioFormat.Builder().setChannelMask(12).setEncoding(iIntValue).setSampleRate(48000).build(), attributes.a().a_3)) {
                builder.a(integer);
            }
        }
        // PCM 16-bit (2) is always included, even if no probe succeeds.
        builder.a(2);
        return builder.f();
    }

    public static int getMaxSupportedChannelCount(int i, int i2, T2 attributes) {
        // Tries 10 channels down to 1 and returns the first count accepted, or 0 if none; a zero
        // mask from cS.p is skipped.
        for (int i3 = 10; i3 > 0; i3--) {
            int iP = cS.p(i3);
            if (iP != 0 && AudioTrack.isDirectPlaybackSupported(new AudioFormat.Builder().setEncoding(i).setSampleRate(i2).setChannelMask(iP).build(), attributes.a().a_3)) {
                return i3;
            }
        }
        return 0;
    }
}
