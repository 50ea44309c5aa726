package app.core;

import android.view.View;
import android.widget.EditText;

/**
 * Clicks (touch or center key) on the live danmaku input bar: mode 0 is the colour button, which
 * opens the picker; 1 the text field, which takes focus and shows the keyboard; 2 the send button.
 */
public final class DanmakuInputClickListener implements View.OnClickListener {
    public final DanmakuInputPanel panel;
    public final int mode;

    public DanmakuInputClickListener(DanmakuInputPanel panel, int mode) {
        this.panel = panel;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        DanmakuInputPanel panel = this.panel;
        switch (mode) {
            case 0:
                panel.focusIndex = 0;
                panel.renderFocus();
                panel.openColorPicker();
                return;
            case 1: {
                panel.focusIndex = 1;
                panel.renderFocus();
                EditText edit = panel.inputView;
                if (edit != null) {
                    edit.requestFocus();
                    edit.post(new TaskRunner(panel, edit, 10));
                }
                return;
            }
            default:
                panel.focusIndex = 2;
                panel.renderFocus();
                panel.send();
        }
    }
}
