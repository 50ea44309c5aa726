package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The QR code of a server address, as the config-server and login dialogs show it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class QrBitmapTest {

    @Test
    public void rendersFinderPatternsInsideTheQuietZone() {
        String url = "http://192.168.1.5:8080/";
        BitMatrix modules = MediaHelper.encodeQr(url);
        assertNotNull(modules);
        // 24 bytes fit version 2 at level M: 25 modules square.
        assertEquals(25, modules.width);
        for (int[] corner : new int[][]{{0, 0}, {18, 0}, {0, 18}}) {
            assertTrue(modules.get(corner[0], corner[1]));
            assertTrue(modules.get(corner[0] + 3, corner[1] + 3));
            assertTrue(!modules.get(corner[0] + 1, corner[1] + 1));
        }
        Bitmap bitmap = MediaHelper.renderQrBitmap(url, 330);
        assertEquals(330, bitmap.getWidth());
        // 33 modules with the quiet zone at 10 px each: the code starts 40 px in.
        assertEquals(0xFFFFFFFF, bitmap.getPixel(39, 39));
        assertEquals(0xFF000000, bitmap.getPixel(40, 40));
    }

    @Test
    public void tooLongTextOrTooSmallBitmapGivesNull() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 214; i++) {
            text.append('x');
        }
        assertNull(MediaHelper.renderQrBitmap(text.toString(), 500));
        assertNull(MediaHelper.renderQrBitmap("hi", 20));
    }
}
