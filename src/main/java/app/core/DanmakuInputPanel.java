package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

/**
 * The live player's danmaku input bar: a colour button, the text field and a send button, with a
 * colour/mode/size picker under it and a QR code for sending from a phone. The activity builds the
 * bar's views when it opens it and drives the focus with the D-pad: focusIndex 0 is the colour
 * button, 1 the text field, 2 the send button, 3 the optional extra button. The phone page
 * (TaskRunner kinds 11/12) puts text into {@link #inputView} through UiTask kind 2.
 *
 * <p>Sending runs on the background executor; the result comes back as TaskRunnable5 kind 0,
 * which shows it, draws the sent text on the danmaku view and calls {@link #onSendComplete()}.
 */
public final class DanmakuInputPanel {
    /** Picker row 0: colours (RGB). */
    public static final int[] COLORS = {0xFFFFFF, 0xFE0302, 0xFF7204, 0xFFAA02, 0xFFD302, 0x00CD00, 0x00A2FF, 0xCC0273};
    /** Picker row 1: modes (1 scrolling, 5 top, 4 bottom). */
    public static final int[] MODES = {1, 5, 4};
    /** Picker row 2: font sizes (small, standard, large). */
    public static final int[] SIZES = {18, 25, 36};

    public final Activity activity;
    public final Context context;
    public final ExecutorService executor;
    /** The accent colour, read each time the focus is drawn. */
    public final ItemSource accentSource;
    /** The danmaku view, read each time a danmaku is sent. */
    public final ItemSource danmakuViewSource;
    public final Object listener;
    /** Shows the player controls again once the bar is closed. */
    public final ItemSource showControlsAction;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public View root;
    public EditText inputView;
    public TextView colorButton;
    public TextView sendButton;
    public TextView extraButton;
    public LinearLayout qrContainer;
    public LinearLayout colorPicker;
    /** Text kept when the bar closes (or a send fails), restored when it opens again. */
    public String pendingText = "";
    public WeakReference danmakuViewRef = new WeakReference(null);
    public int color = 0xFFFFFF;
    public int mode = 1;
    public int fontSize = 25;
    public int focusIndex = 1;
    public int pickerRow;
    public int pickerColumn;
    public ServerSocket qrServer;
    /** While true the phone-page server keeps accepting. */
    public volatile boolean running;
    /** The phone page's address (the QR code) carries this as ?t=; the server serves no request without it. */
    public final String qrToken = java.util.UUID.randomUUID().toString();
    /** The font size of the next danmaku. */
    public final Supplier<Integer> sizeProvider = () -> fontSize;

    public DanmakuInputPanel(Activity activity, ExecutorService executor, ItemSource accentSource,
                             ItemSource danmakuViewSource, Object listener, ItemSource showControlsAction) {
        this.activity = activity;
        this.context = activity;
        this.executor = executor;
        this.accentSource = accentSource;
        this.danmakuViewSource = danmakuViewSource;
        this.listener = listener;
        this.showControlsAction = showControlsAction;
    }

    public final int pickerColumnCount() {
        switch (pickerRow) {
            case 0:
                return COLORS.length;
            case 1:
                return MODES.length;
            default:
                return SIZES.length;
        }
    }

    public final int accentColor() {
        Object accent = accentSource.invoke();
        return accent instanceof Number ? ((Number) accent).intValue() : -8271996;
    }

    /** Draws the focused control with the accent colour and the others plain. */
    public final void renderFocus() {
        View[] controls = {colorButton, inputView, sendButton, extraButton};
        int accent = accentColor();
        for (int i = 0; i < controls.length; i++) {
            View view = controls[i];
            if (view == null) continue;
            if (view.getBackground() instanceof GradientDrawable) {
                GradientDrawable background = (GradientDrawable) view.getBackground();
                background.setColor(i == focusIndex ? accent : 872415231);
            }
            if (view == sendButton) {
                sendButton.setTextColor(i == focusIndex ? -1 : -16777216);
            }
        }
        if (extraButton != null) {
            extraButton.setText(context.getString(AppPrefs.getBoolPref("danmaku_pause_on_input", true)
                    ? R.string.common_on : R.string.common_off));
        }
        if (focusIndex == 1 && inputView != null) {
            inputView.requestFocus();
        }
    }

    /** Opens the three-row picker under the bar, on the row and column of the current choices. */
    public final void openColorPicker() {
        if (root == null) return;
        if (colorPicker == null) {
            LinearLayout picker = new LinearLayout(activity);
            picker.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(-1291845632);
            float density = activity.getResources().getDisplayMetrics().density;
            background.setCornerRadius(12 * density);
            picker.setBackground(background);
            int pad = (int) (8 * density);
            picker.setPadding(pad, pad, pad, pad);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.gravity = 49;
            params.topMargin = root.getHeight() + pad;
            ((FrameLayout) activity.findViewById(android.R.id.content)).addView(picker, params);
            colorPicker = picker;
        }
        pickerRow = 0;
        pickerColumn = Math.max(0, indexOf(COLORS, color));
        colorPicker.setVisibility(View.VISIBLE);
        renderPicker();
    }

    public final void closePicker() {
        View picker = colorPicker;
        if (picker != null) {
            picker.setVisibility(View.GONE);
        }
        focusIndex = 0;
        renderFocus();
    }

    /** Rebuilds the picker cells: chosen values are underlined, the focused cell is accented. */
    public final void renderPicker() {
        LinearLayout picker = colorPicker;
        if (picker == null) return;
        picker.removeAllViews();
        float density = activity.getResources().getDisplayMetrics().density;
        int cell = (int) (32 * density);
        int gap = (int) (4 * density);
        int accent = accentColor();
        int[][] rows = {COLORS, MODES, SIZES};
        int[] chosen = {color, mode, fontSize};
        for (int r = 0; r < rows.length; r++) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < rows[r].length; c++) {
                TextView view = new TextView(activity);
                view.setGravity(Gravity.CENTER);
                int value = rows[r][c];
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(6 * density);
                if (r == 0) {
                    background.setColor(value | 0xff000000);
                } else {
                    background.setColor(872415231);
                    view.setTextColor(-1);
                    view.setText(r == 1 ? modeLabel(value) : String.valueOf(value));
                }
                boolean focused = r == pickerRow && c == pickerColumn;
                if (focused || value == chosen[r]) {
                    background.setStroke((int) ((focused ? 3 : 1) * density), focused ? accent : -1);
                }
                view.setBackground(background);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(r == 0 ? cell : -2, cell);
                params.setMargins(gap, gap, gap, gap);
                view.setMinWidth(cell);
                row.addView(view, params);
            }
            picker.addView(row);
        }
    }

    public final String modeLabel(int value) {
        return value == 5 ? "\u2191" : value == 4 ? "\u2193" : "\u2192";
    }

    /** Sends the typed text to the room in the chosen colour, mode and size. */
    public final void send() {
        EditText edit = inputView;
        if (edit == null) return;
        String text = edit.getText().toString().trim();
        if (text.length() == 0) return;
        pendingText = text;
        edit.setEnabled(false);
        danmakuViewRef = new WeakReference(danmakuViewSource.invoke());
        // DanmakuTask2 0 sends it to the room and hands the answer to TaskRunnable5 0 on the handler.
        executor.execute(new DanmakuTask2(this, text, color, fontSize, mode, ((LivePlayerActivity) activity).roomId));
    }

    /** A sent danmaku closes the bar. */
    public final void onSendComplete() {
        dismiss();
    }

    /**
     * Closes the bar: the typed text is kept, the picker and the phone-page server are closed, the
     * keyboard is hidden and the bar slides up before it is removed.
     */
    public final void dismiss() {
        EditText edit = inputView;
        if (edit != null) {
            pendingText = edit.getText().toString();
            Object manager = context.getSystemService("input_method");
            if (manager instanceof InputMethodManager) {
                ((InputMethodManager) manager).hideSoftInputFromWindow(edit.getWindowToken(), 0);
            }
        }
        View picker = colorPicker;
        if (picker != null) {
            ((FrameLayout) activity.findViewById(android.R.id.content)).removeView(picker);
            colorPicker = null;
        }
        running = false;
        try {
            ServerSocket server = qrServer;
            if (server != null) {
                server.close();
            }
        } catch (Exception ignored) {
            // Closing only ends the accept loop.
        }
        qrServer = null;
        View bar = root;
        root = null;
        inputView = null;
        colorButton = null;
        sendButton = null;
        qrContainer = null;
        if (bar != null) {
            float density = activity.getResources().getDisplayMetrics().density;
            bar.animate().translationY(-200 * density).alpha(0.0F).setDuration(200L)
                    .setListener(new ViewRemovalListener(this, bar, 0)).start();
        }
        showControlsAction.invoke();
    }

    public static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) return i;
        }
        return -1;
    }
}
