/*
 * Checks three ViewUtils helpers under Robolectric: the two-way conversion between numeric and
 * string video ids, the window setup applied to an activity, and mouse-wheel scrolling turned into
 * D-pad key events. KeyRecorder is a bare activity that keeps every key event dispatched to it.
 * This lets the wheel test see exactly which keys handleGenericMotion sends to the activity.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Video ids, an activity's window setup and the mouse wheel as D-pad steps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public final class ViewUtilsTest {

    /** Records the keys the wheel sends. */
    public static final class KeyRecorder extends Activity {
        /**
         * Events are stored in dispatch order, so index 0 is the first key sent.
         */
        final List<KeyEvent> keys = new ArrayList<>();

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            keys.add(event);
            // Every key is consumed, so nothing else in the activity reacts to the synthetic
            // presses.
            return true;
        }
    }

    @Test
    public void aidAndBvidNameTheSameVideo() {
        assertEquals("BV17x411w7KC", ViewUtils.aidToBvid(170001L));
        assertEquals(170001L, ViewUtils.bvidToAid("BV17x411w7KC"));
        // A string in the av form is not accepted by bvidToAid and yields 0.
        assertEquals(0L, ViewUtils.bvidToAid("av170001"));
        // 0 has no string id and maps to the empty string.
        assertEquals("", ViewUtils.aidToBvid(0L));
    }

    @Test
    public void windowFollowsTheOrientationAndSystemBarSettings() {
        KeyRecorder activity = Robolectric.buildActivity(KeyRecorder.class).create().get();
        ViewUtils.setupWindow(activity);
        // In this bare test application the helper leaves the orientation unspecified and sets the
        // fullscreen window flag.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void wheelDownIsOneDpadDownPress() {
        KeyRecorder activity = Robolectric.buildActivity(KeyRecorder.class).create().get();
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // On Android, a negative vertical scroll value means the wheel turned downward.
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, -1f);
        MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        assertTrue(ViewUtils.handleGenericMotion(activity, scroll));
        // One wheel notch records two key events. The test checks that the first is the
        // ACTION_DOWN press of DPAD_DOWN.
        assertEquals(2, activity.keys.size());
        assertEquals(KeyEvent.KEYCODE_DPAD_DOWN, activity.keys.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, activity.keys.get(0).getAction());
    }
}
