/*
 * Turns remote presses on a paged text view into paging and scrolling. Left and right move the
 * shared page counter one step and redraw through SettingsPanel2.renderPage, passing along every
 * held holder and format; up and down scroll whatever ScrollView scrollHolder holds at that
 * moment.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Keys of the launch-log overlay: left and right turn the page (SettingsPanel2.renderPage keeps
 * it in range and redraws), up and down scroll the page's text.
 */
public final class LaunchLogKeyListener implements View.OnKeyListener {
    public final int totalPages;
    /**
     * Shared counter of the shown page, from 0 to totalPages - 1; it is updated before renderPage
     * runs, so the redraw reads the new page.
     */
    public final MutableInt page;
    public final ValueHolder scrollHolder;
    public final ValueHolder bodyHolder;
    public final ValueHolder hintHolder;
    public final SettingsPanel2 panel;
    public final SimpleDateFormat fullFormat;
    public final SimpleDateFormat dayFormat;
    public final SimpleDateFormat timeFormat;
    public final ArrayList ranges;

    public LaunchLogKeyListener(int totalPages, MutableInt page, ValueHolder scrollHolder, ValueHolder bodyHolder, ValueHolder hintHolder, SettingsPanel2 panel, SimpleDateFormat fullFormat, SimpleDateFormat dayFormat, SimpleDateFormat timeFormat, ArrayList ranges) {
        this.totalPages = totalPages;
        this.page = page;
        this.scrollHolder = scrollHolder;
        this.bodyHolder = bodyHolder;
        this.hintHolder = hintHolder;
        this.panel = panel;
        this.fullFormat = fullFormat;
        this.dayFormat = dayFormat;
        this.timeFormat = timeFormat;
        this.ranges = ranges;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Releases are not consumed; held keys repeat as further key-downs, so paging and
        // scrolling keep stepping.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                int next = this.page.value + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1);
                // At either end the key is still consumed: on page 0, left gives next = -1,
                // nothing changes and true keeps focus in the overlay.
                if (next >= 0 && next < this.totalPages) {
                    this.page.value = next;
                    SettingsPanel2.renderPage(this.totalPages, this.page, this.bodyHolder, this.hintHolder, this.scrollHolder, this.panel, this.fullFormat, this.dayFormat, this.timeFormat, this.ranges);
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                ScrollView scroll = (ScrollView) this.scrollHolder.value;
                if (scroll != null) {
                    // 120 dp in pixels, e.g. 240 px at density 2.0.
                    int step = (int) (120 * this.panel.density);
                    scroll.smoothScrollBy(0, keyCode == KeyEvent.KEYCODE_DPAD_UP ? -step : step);
                }
                return true;
            }
            default:
                // Other keys, such as back, go on to the default handling.
                return false;
        }
    }
}
