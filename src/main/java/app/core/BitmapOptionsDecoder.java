/*
 * Decodes the held byte array into a Bitmap with the BitmapFactory.Options handed to invoke. Both
 * branches of the type switch run the same decode, so type does not change the result.
 */
package app.core;

import android.graphics.BitmapFactory;

public final class BitmapOptionsDecoder implements ValueTransform {
    /**
     * Branch selector set at construction; every value leads to the same decode.
     */
    public final int type;
    public final byte[] data;

    public BitmapOptionsDecoder(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public final Object invoke(Object opts) {
        int type = this.type;
        BitmapFactory.Options options = (BitmapFactory.Options)opts;
        switch(type) {
            case 0: {
                UtilsKt.checkParameterIsNotNull("opts", options);
                byte[] data = this.data;
                // Offset 0 and data.length make the decode cover every byte of the array.
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
            default: {
                UtilsKt.checkParameterIsNotNull("opts", options);
                byte[] data1 = this.data;
                return BitmapFactory.decodeByteArray(data1, 0, data1.length, options);
            }
        }
    }
}
