/*
 * Computes how much an image should be scaled to meet a requested size, using the rule of the type
 * each constant is built with; calculateSampleSize returns 1 or 2 depending on the type. DEFAULT
 * is FULL_SIZE, and OPTION pairs a fixed key string with DEFAULT.
 */
package app.core;

public final class DownsampleStrategy {
    public static final DownsampleStrategy POWER_OF_TWO = new DownsampleStrategy(0);
    public static final DownsampleStrategy SCALE_DOWN_TO_FIT = new DownsampleStrategy(3);
    public static final DownsampleStrategy FIT_CENTER = new DownsampleStrategy(1);
    public static final DownsampleStrategy FULL_SIZE = new DownsampleStrategy(2);
    public static final DownsampleStrategy ORIGINAL_SIZE = new DownsampleStrategy(4);
    public static final DownsampleStrategy DEFAULT = DownsampleStrategy.FULL_SIZE;
    public static final Option OPTION = Option.of("com.bumptech.glide.load.resource.bitmap.Downsampler.DownsampleStrategy", DownsampleStrategy.DEFAULT);
    public static final boolean SDK_AT_LEAST = true;
    public final int type;

    public final float calculateScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
        switch (type) {
            case 0: {
                // Type 0 rounds the larger shrink ratio up to a power of two. For 1000x800 into
                // 300x300 the ratio is 3.33, ceil 4, giving 1/4; a ratio of 3 has highestOneBit 2,
                // doubled to 4 because 2 < 3.
                int maxFactor = (int) Math.ceil(Math.max((float) sourceHeight / requestedHeight, (float) sourceWidth / requestedWidth));
                int powerOfTwo = Math.max(1, Integer.highestOneBit(maxFactor));
                return 1.0F / (powerOfTwo << (powerOfTwo >= maxFactor ? 0 : 1));
            }
            case 1:
                // Type 1 is type 3's fit but never enlarges: 1000x800 into 500x500 gives 0.5,
                // while 100x80 into 500x500 gives 1.
                return Math.min(1.0F, SCALE_DOWN_TO_FIT.calculateScaleFactor(sourceWidth, sourceHeight, requestedWidth, requestedHeight));
            case 2:
                // Type 2 takes the larger ratio, so both sides reach at least the requested size.
                return Math.max((float) requestedWidth / sourceWidth, (float) requestedHeight / sourceHeight);
            case 3: {
                float min;
                if (SDK_AT_LEAST) {
                    // With SDK_AT_LEAST true the exact smaller ratio is used, which fits the whole
                    // image inside the request.
                    min = Math.min((float) requestedWidth / sourceWidth, (float) requestedHeight / sourceHeight);
                } else {
                    int max = Math.max(sourceHeight / requestedHeight, sourceWidth / requestedWidth);
                    min = max == 0 ? 1.0F : 1.0F / Integer.highestOneBit(max);
                }
                return min;
            }
            default:
                return 1.0F;
        }
    }

    public final int calculateSampleSize(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
        switch (type) {
            case 0:
                return 1;
            case 1:
                // With SDK_AT_LEAST true, both branches give 2.
                return calculateScaleFactor(sourceWidth, sourceHeight, requestedWidth, requestedHeight) == 1.0F
                        ? 2
                        : SCALE_DOWN_TO_FIT.calculateSampleSize(sourceWidth, sourceHeight, requestedWidth, requestedHeight);
            case 2:
                return 2;
            case 3:
                return SDK_AT_LEAST ? 2 : 1;
            default:
                return 2;
        }
    }

    public DownsampleStrategy(int type) {
        this.type = type;
    }
}
