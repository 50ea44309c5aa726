/*
 * Static helpers that change an ImageDecoder in place, either setting its memory size policy to
 * low-RAM or choosing its bitmap allocator. ImageDecoder only exposes the decoder inside its
 * header-decoded callback, so these fit calls made from that callback.
 */
package app.core;

import android.graphics.ImageDecoder;

/**
 * Utility class wrapping {@link ImageDecoder} source abstraction and
 * memory/buffer allocation policies.
 */
public abstract class ImageDecoderUtils {
    public static void asSource(Object source) {
        ImageDecoder.Source src = (ImageDecoder.Source) source;
    }

    public static void useLowRamMemoryPolicy(ImageDecoder decoder) {
        decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
    }

    public static void useSoftwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(1); // ALLOCATOR_SOFTWARE
    }

    public static void useHardwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(3); // ALLOCATOR_HARDWARE
    }
}
