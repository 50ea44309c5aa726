/*
 * Sets up a custom key slot for key code 100 with a short-press binding, a long-press binding and
 * a name, then removes the bindings one at a time through MarkReadTask. The stored map keys short
 * presses by the code and long presses by L plus the code; the name survives while either binding
 * remains and goes with the last one. The rebuild callback records the value it is given.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Key-mapping page: a custom key slot's bindings and name, removed one press at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class KeySlotRemovalTest {

    private final ValueHolder rebuild = new ValueHolder();
    private final Object[] rebuiltWith = new Object[1];

    @Before
    public void setUp() {
        AppPrefs.init((Application) RuntimeEnvironment.getApplication());
        // Records the value the page is rebuilt with and returns MediaHelper.UNIT.
        rebuild.value = (ValueTransform) value -> {
            rebuiltWith[0] = value;
            return MediaHelper.UNIT;
        };
    }

    private static ItemInfo slot(int keyCode, boolean longPress) {
        return new ItemInfo(0, "", ActionLabels.actionIndices, longPress, new SettingValueSupplier(keyCode, longPress),
                new CustomOptionChangeListener(keyCode, longPress), "K" + keyCode, keyCode, true);
    }

    @Test
    public void removingTheLastBindingOfASlotClearsItsName() {
        // Short press of 100 bound to action 3, long press to action 5.
        new CustomOptionChangeListener(100, false).invoke(Integer.valueOf(3));
        new CustomOptionChangeListener(100, true).invoke(Integer.valueOf(5));
        AppPrefs.setCustomKeyName("Red", 100);

        new MarkReadTask(slot(100, true), new SettingsValueSupplier(8), rebuild).invoke();
        Map bindings = AppPrefs.getIntMap(AppPrefs.customKeyBindingsKey);
        assertFalse(bindings.containsKey("L100"));
        assertEquals(3, ((Number) bindings.get("100")).intValue());
        assertEquals("Red", AppPrefs.getStringMap(AppPrefs.customKeyNamesKey).get("100"));
        assertEquals(Integer.valueOf(-1), rebuiltWith[0]);

        // Removing the short binding as well leaves no bindings, and the slot's name is dropped
        // with them.
        new MarkReadTask(slot(100, false), new SettingsValueSupplier(8), rebuild).invoke();
        assertTrue(AppPrefs.getIntMap(AppPrefs.customKeyBindingsKey).isEmpty());
        assertNull(AppPrefs.getStringMap(AppPrefs.customKeyNamesKey).get("100"));
    }
}
