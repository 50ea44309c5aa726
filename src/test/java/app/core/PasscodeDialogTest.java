package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import com.elvetix.bt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The numpad app lock: the PIN is checked against its stored SHA-256 (PinEntryAction 0), typed on the remote's digit keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class PasscodeDialogTest {

    /** A key on the activity's window, where the numpad overlay has the focus. */
    private static void press(Activity activity, int keyCode) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static void type(Activity activity, int... keys) {
        for (int key : keys) {
            press(activity, key);
        }
    }

    private static Button findButton(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rightPinUnlocksWrongPinDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        List results = new ArrayList();
        MediaHelper.showPasscodeDialog(activity, "Locked", MediaHelper.sha256Hex("2468"), "cat", false, true, null,
                value -> { results.add(value); return MediaHelper.UNIT; });
        // A wrong PIN is only rejected on OK: the digits are cleared and the wrong-PIN line shows;
        // from the third failure on the hint shows instead.
        for (int i = 0; i < 3; i++) {
            type(activity, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4);
            findButton(decor, "OK").performClick();
            assertEquals(activity.getString(i < 2 ? R.string.numpad_hint_wrong : R.string.numpad_password_hint, "cat"), status(decor));
        }
        assertTrue(results.isEmpty());
        type(activity, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_8);
        assertEquals(1, results.size());
        assertEquals(Boolean.TRUE, results.get(0));
        assertNull(findButton(decor, "OK"));
    }

    @Test
    public void backOnCancelableVerifyReportsFalse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List results = new ArrayList();
        MediaHelper.showPasscodeDialog(activity, "Verify", MediaHelper.sha256Hex("0000"), "", true, false, null,
                value -> { results.add(value); return MediaHelper.UNIT; });
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(1, results.size());
        assertEquals(Boolean.FALSE, results.get(0));
        assertNull(findButton(activity.getWindow().getDecorView(), "OK"));
    }

    /** The numpad's status line: the red text under the dots. */
    private static String status(View view) {
        if (view instanceof android.widget.TextView && !(view instanceof Button)
                && ((android.widget.TextView) view).getCurrentTextColor() == 0xFFFF6666) {
            return ((android.widget.TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = status(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
