package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Gainmap;
import android.graphics.Paint;

/**
 * API 34 cannot copy a bitmap whose gainmap is ALPHA_8 into a HARDWARE bitmap
 * (MediaUtils.toHardwareBitmap). fix gives the same gainmap with its contents redrawn as
 * ARGB_8888 (the single channel goes to red, green and blue alike) and every parameter kept.
 */
public final class GainmapFixer {
    private GainmapFixer() {
    }

    public static Gainmap fix(Gainmap gainmap) {
        Bitmap contents = gainmap.getGainmapContents();
        Bitmap converted = Bitmap.createBitmap(contents.getWidth(), contents.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(converted);
        // An ALPHA_8 bitmap drawn with a colour filter that moves alpha into RGB.
        Paint paint = new Paint();
        paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(new float[]{
                0, 0, 0, 1, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 255}));
        canvas.drawBitmap(contents, 0f, 0f, paint);
        Gainmap fixed = new Gainmap(converted);
        float[] ratioMin = gainmap.getRatioMin();
        fixed.setRatioMin(ratioMin[0], ratioMin[1], ratioMin[2]);
        float[] ratioMax = gainmap.getRatioMax();
        fixed.setRatioMax(ratioMax[0], ratioMax[1], ratioMax[2]);
        float[] gamma = gainmap.getGamma();
        fixed.setGamma(gamma[0], gamma[1], gamma[2]);
        float[] epsilonSdr = gainmap.getEpsilonSdr();
        fixed.setEpsilonSdr(epsilonSdr[0], epsilonSdr[1], epsilonSdr[2]);
        float[] epsilonHdr = gainmap.getEpsilonHdr();
        fixed.setEpsilonHdr(epsilonHdr[0], epsilonHdr[1], epsilonHdr[2]);
        fixed.setDisplayRatioForFullHdr(gainmap.getDisplayRatioForFullHdr());
        fixed.setMinDisplayRatioForHdrTransition(gainmap.getMinDisplayRatioForHdrTransition());
        return fixed;
    }
}
