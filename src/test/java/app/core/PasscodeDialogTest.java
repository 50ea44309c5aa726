/*
 * Robolectric tests for the PIN dialog built by MediaHelper.showPasscodeDialog, driven by digit
 * and Back key events. Each test builds a bare activity and shows the dialog with the SHA-256 hex
 * of a known PIN. It then takes the newest dialog from ShadowDialog and checks two things: the
 * values the callback recorded and whether the dialog still shows. The helpers are shared: press
 * sends a key, and the two finders walk the decor view tree depth first to find a view by its
 * exact text.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

/** The numpad app lock: the PIN is checked against its stored SHA-256 (PinEntryAction 0), typed on the remote's digit keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class PasscodeDialogTest {

    /**
     * Sends a down event and then an up event for the same key code, the pair a real key press
     * produces, so the test holds whichever of the two the dialog reacts to.
     */
    private static void press(Dialog dialog, int keyCode) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Returns the first Button found depth first whose text equals label exactly, or null when
     * none does; contentEquals compares against the CharSequence from getText without converting
     * it first.
     */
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

    /**
     * The same walk for any TextView, Buttons included since they extend TextView; the ViewGroup
     * check sits in the loop condition, so a leaf that does not match falls through to null.
     */
    private static android.widget.TextView findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return (android.widget.TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void rightPinUnlocksWrongPinDoesNot() {
        // setup() takes the activity through create, start and resume before the dialog is shown
        // on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Collects every value the callback receives; the lambda returns MediaHelper.UNIT as its
        // result.
        List results = new ArrayList();
        // Only the SHA-256 hex of "2468" is passed, never the PIN itself; "cat" is the argument
        // the hint strings are formatted with, as the check in the loop shows.
        MediaHelper.showPasscodeDialog(activity, "Locked", MediaHelper.sha256Hex("2468"), "cat", false, true, null,
                value -> { results.add(value); return MediaHelper.UNIT; });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A wrong PIN is only rejected on OK (PinEntryAction 0): the digits are cleared and the
        // wrong-PIN line shows; from the third failure on the hint shows instead.
        for (int i = 0; i < 3; i++) {
            // A wrong PIN with the same length as the right one, so each round ends on the OK
            // check.
            for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4}) {
                press(dialog, key);
            }
            findButton(dialog.getWindow().getDecorView(), "OK").performClick();
            assertTrue(dialog.isShowing());
            // Rounds i = 0 and i = 1 expect the wrong-PIN line, and round i = 2, the third
            // failure, expects the password hint; both are formatted with "cat", because findText
            // needs the exact text.
            assertNotNull(findText(dialog.getWindow().getDecorView(), activity.getString(i < 2 ? R.string.numpad_hint_wrong : R.string.numpad_password_hint, "cat")));
        }
        // The callback has not fired after three rejected attempts.
        assertTrue(results.isEmpty());
        // The right PIN is typed with no OK press, yet the callback fires once with TRUE and the
        // dialog closes, so a correct PIN is accepted as soon as its last digit arrives.
        for (int key : new int[]{KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_8}) {
            press(dialog, key);
        }
        assertEquals(1, results.size());
        assertEquals(Boolean.TRUE, results.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOnCancelableVerifyReportsFalse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List results = new ArrayList();
        // Hash of "0000", an empty hint argument, and the two flags set the other way from the
        // first test.
        MediaHelper.showPasscodeDialog(activity, "Verify", MediaHelper.sha256Hex("0000"), "", true, false, null,
                value -> { results.add(value); return MediaHelper.UNIT; });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back with nothing typed reports FALSE exactly once and dismisses the dialog.
        press(dialog, KeyEvent.KEYCODE_BACK);
        assertEquals(1, results.size());
        assertEquals(Boolean.FALSE, results.get(0));
        assertFalse(dialog.isShowing());
    }
}
