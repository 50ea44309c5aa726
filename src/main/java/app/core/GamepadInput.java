/*
 * Turns gamepad and remote input into the key events the activity's UI understands. handleKeyEvent
 * and handleMotionEvent are the entry points. In raw mode they only record the latest keys and
 * axes into the volatile statics. Otherwise they pace D-pad repeats, turn hat, stick and trigger
 * motion into D-pad and L2/R2 key events, and remap buttons to actions stored in AppPrefs.
 * sendKeyPress dispatches a synthetic down/up pair and moves focus itself when nothing consumes
 * it. Device verdicts are cached per device id and can be forced by per-descriptor overrides.
 */
package app.core;

import android.app.Activity;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/** 游戏手柄输入：设备检测、按键映射、虚拟方向键派发。 */
public abstract class GamepadInput {
  /**
   * When set, both handlers only record raw input into the fields below and consume it, so no
   * remapping or focus movement happens. The back-like keys call backListener instead.
   */
  public static volatile boolean rawInputMode = false;
  public static volatile int lastKeyCode = 0;
  public static volatile int lastSource = 0;
  public static volatile String lastKeyName = "";
  public static volatile float stickLeftX = 0;
  public static volatile float stickLeftY = 0;
  public static volatile float stickRightX = 0;
  public static volatile float stickRightY = 0;
  public static volatile float hatX = 0;
  public static volatile float hatY = 0;
  public static volatile float leftTrigger = 0;
  public static volatile float rightTrigger = 0;
  /**
   * Called in raw mode when a back-like key goes down; if it is null, those keys are swallowed
   * like any other.
   */
  public static volatile ItemSource backListener = null;
  /**
   * Per key code, whether a gamepad D-pad key is currently held. handleKeyEvent uses it to tell a
   * fresh press from a repeat.
   */
  public static final LinkedHashMap keyPressed = new LinkedHashMap();
  /**
   * Per key code, the uptime before which a repeat of a held D-pad key is dropped.
   */
  public static final LinkedHashMap keyRepeatTime = new LinkedHashMap();
  /**
   * Trigger state with hysteresis; only a change in these values produces an L2/R2 down or up
   * event.
   */
  public static boolean leftTriggerPressed = false;
  public static boolean rightTriggerPressed = false;
  /**
   * Last direction (-1, 0 or 1) used per axis by handleMotionEvent, with the uptime at which a
   * held direction may repeat.
   */
  public static int prevHatX = 0;
  public static int prevHatY = 0;
  public static long nextHatXRepeatTime = 0;
  public static long nextHatYRepeatTime = 0;
  /**
   * Set once a D-pad key arrives from a device judged a gamepad. After that the left stick is
   * dropped from motion handling and the 250 ms guard in sendKeyPress is lifted. Nothing here
   * clears it.
   */
  public static volatile boolean gamepadActive = false;
  /**
   * Per key code, the uptime of its last dispatch from sendKeyPress.
   */
  public static final LinkedHashMap lastDispatchTime = new LinkedHashMap();
  /**
   * Face buttons probed by looksLikeGamepad when the device lacks joystick X/Y axes.
   */
  public static final int[] gamepadKeyCodes =
      new int[] {
        KeyEvent.KEYCODE_BUTTON_A,
        KeyEvent.KEYCODE_BUTTON_B,
        KeyEvent.KEYCODE_BUTTON_X,
        KeyEvent.KEYCODE_BUTTON_Y
      };
  /**
   * Maps a device id to its gamepad verdict. Entries are never removed here, so a changed override
   * only affects devices not yet cached.
   */
  public static final LinkedHashMap gamepadDeviceCache = new LinkedHashMap();
  /**
   * Actions a button can be mapped to. Index i matches gamepadActionLabelIds[i], so both lists
   * must keep the same order and length.
   */
  public static final List gamepadActionNames =
      ListUtils.asList(
          new String[] {
            "confirm",
            "back",
            "menu",
            "play_pause",
            "tab_prev",
            "tab_next",
            "prev_ep",
            "next_ep",
            "seek_back",
            "seek_fwd",
            "speed_hold",
            "none"
          });
  public static final int[] gamepadActionLabelIds =
      new int[] {
        R.string.gamepad_action_confirm,
        R.string.gamepad_action_back,
        R.string.gamepad_action_menu,
        R.string.gamepad_action_play_pause,
        R.string.gamepad_action_tab_prev,
        R.string.gamepad_action_tab_next,
        R.string.gamepad_action_prev_ep,
        R.string.gamepad_action_next_ep,
        R.string.gamepad_action_seek_back,
        R.string.gamepad_action_seek_fwd,
        R.string.gamepad_action_speed_hold,
        R.string.gamepad_action_none
      };

  /**
   * Requires the full SOURCE_GAMEPAD (1025) or SOURCE_JOYSTICK (16777232) bit mask. Then joystick
   * X and Y motion ranges, or any one of the A/B/X/Y buttons, is enough.
   */
  public static boolean looksLikeGamepad(InputDevice device) {
    int iSources = device.getSources();
    if ((iSources & 1025) != 1025 && (iSources & 16777232) != 16777232) {
      return false;
    }
    if (device.getMotionRange(0, 16777232) != null && device.getMotionRange(1, 16777232) != null) {
      return true;
    }
    boolean[] zArrHasKeys = device.hasKeys(Arrays.copyOf(gamepadKeyCodes, gamepadKeyCodes.length));
    UtilsKt.checkNotNullExpressionValue("hasKeys(...)", zArrHasKeys);
    for (boolean z : zArrHasKeys) {
      if (z) {
        return true;
      }
    }
    return false;
  }

  /**
   * Answers from the cache first. Otherwise it reads the override for the device descriptor:
   * "gamepad" forces true, "remote" forces false, and anything else (including no entry) falls
   * back to the heuristic. The result is cached under the device id.
   */
  public static boolean isGamepadDevice(InputDevice device) {
    Object deviceId = Integer.valueOf(device.getId());
    LinkedHashMap linkedHashMap = gamepadDeviceCache;
    Boolean z = (Boolean) linkedHashMap.get(deviceId);
    if (z != null) {
      return z.booleanValue();
    }
    AppPrefs appPrefs = AppPrefs.INSTANCE;
    String str = device.getDescriptor();
    if (str == null) {
      str = "";
    }
    String str2 = (String) AppPrefs.getStringMap("gamepad_device_overrides").get(str);
    if (str2 == null) {
      str2 = "auto";
    }
    boolean zAreEqual = false;
    if (str2.equals("gamepad")) {
      zAreEqual = true;
    } else if (!str2.equals("remote")) {
      zAreEqual = looksLikeGamepad(device);
    }
    linkedHashMap.put(Integer.valueOf(device.getId()), Boolean.valueOf(zAreEqual));
    return zAreEqual;
  }

  /**
   * Names of all attached devices judged to be gamepads, in getDeviceIds order; two devices with
   * the same name both appear.
   */
  public static ArrayList getGamepadNames() {
    ArrayList arrayList = new ArrayList();
    int[] deviceIds = InputDevice.getDeviceIds();
    UtilsKt.checkNotNullExpressionValue("getDeviceIds(...)", deviceIds);
    for (int i : deviceIds) {
      InputDevice device = InputDevice.getDevice(i);
      if (device != null && isGamepadDevice(device)) {
        String name = device.getName();
        UtilsKt.checkNotNullExpressionValue("getName(...)", name);
        arrayList.add(name);
      }
    }
    return arrayList;
  }

  /**
   * Lists each device that has gamepad or joystick source bits, once per descriptor. The first id
   * seen wins, and null descriptors are skipped. Each entry pairs the stored override with both
   * the heuristic verdict and the effective cached verdict.
   */
  public static List getGamepadDevices() {
    LinkedHashMap linkedHashMap = new LinkedHashMap();
    int[] deviceIds = InputDevice.getDeviceIds();
    UtilsKt.checkNotNullExpressionValue("getDeviceIds(...)", deviceIds);
    for (int i : deviceIds) {
      InputDevice d = InputDevice.getDevice(i);
      if (d != null) {
        int sources = d.getSources();
        if ((sources & 1025) == 1025
            || (sources & 16777232) == 16777232) {
          String str = d.getDescriptor();
          if (str != null && !linkedHashMap.containsKey(str)) {
            String name = d.getName();
            UtilsKt.checkNotNullExpressionValue("getName(...)", name);
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            String str2 = (String) AppPrefs.getStringMap("gamepad_device_overrides").get(str);
            if (str2 == null) {
              str2 = "auto";
            }
            // Calling isGamepadDevice here may fill the cache as a side effect.
            linkedHashMap.put(
                str, new CandidateDevice(str, name, str2, looksLikeGamepad(d), isGamepadDevice(d)));
          }
        }
      }
    }
    Collection collectionValues = linkedHashMap.values();
    UtilsKt.checkNotNullExpressionValue("<get-values>(...)", collectionValues);
    return CollectionUtils.toList(collectionValues);
  }

  public static int[] getActionLabelIds() {
    return gamepadActionLabelIds;
  }

  /**
   * Dispatches a synthetic down then up for key code i. If the down is not consumed and raw mode
   * is off, arrow codes become View focus directions (33 up, 130 down, 17 left, 66 right) and
   * focus is moved from the current view by hand. Other codes stop there.
   */
  public static void sendKeyPress(Activity activity, int i) {
    boolean zDispatchKeyEvent;
    int i2;
    long jUptimeMillis = SystemClock.uptimeMillis();
    // 手柄未激活时，同一按键 250ms 内只派发一次
    if (!gamepadActive) {
      Long l = (Long) lastDispatchTime.get(Integer.valueOf(i));
      // A missing entry counts as 0, so the first press always passes. For example, a dispatch at
      // 1000 followed by another at 1200 is dropped (200 < 250), but one at 1260 is sent.
      if (jUptimeMillis - (l != null ? l.longValue() : 0L) < 250) {
        return;
      }
    }
    // The time is recorded even while gamepadActive, so the guard sees the latest dispatch if it
    // ever applies again.
    lastDispatchTime.put(Integer.valueOf(i), Long.valueOf(jUptimeMillis));
    KeyEvent keyEvent = new KeyEvent(jUptimeMillis, jUptimeMillis, 0, i, 0);
    KeyEvent keyEvent2 = new KeyEvent(jUptimeMillis, jUptimeMillis, 1, i, 0);
    zDispatchKeyEvent = activity.dispatchKeyEvent(keyEvent);
    activity.dispatchKeyEvent(keyEvent2);
    // Only the down event's result decides the fallback; the up is dispatched either way to pair
    // with the down.
    if (zDispatchKeyEvent || rawInputMode) {
      return;
    }
    if (i == KeyEvent.KEYCODE_DPAD_UP) {
      i2 = 33;
    } else if (i == KeyEvent.KEYCODE_DPAD_DOWN) {
      i2 = 130;
    } else if (i == KeyEvent.KEYCODE_DPAD_LEFT) {
      i2 = 17;
    } else if (i != KeyEvent.KEYCODE_DPAD_RIGHT) {
      return;
    } else {
      i2 = 66;
    }
    View currentFocus = activity.getCurrentFocus();
    if (currentFocus != null) {
      View viewFocusSearch = currentFocus.focusSearch(i2);
      if (viewFocusSearch != null) {
        viewFocusSearch.requestFocus(i2);
      }
    }
  }

  /**
   * Accepts only ACTION_MOVE (2) from joystick or SOURCE_DPAD (513) sources. Axes 0, 1, 11, 14,
   * 15, 16, 17 and 18 are X, Y, Z, RZ, HAT_X, HAT_Y, LTRIGGER and RTRIGGER. Returns true only when
   * a D-pad press was sent during this call; trigger events alone return false.
   */
  public static boolean handleMotionEvent(Activity activity, MotionEvent motionEvent) {
    boolean z9 = (motionEvent.getSource() & 16777232) == 16777232;
    boolean z = (motionEvent.getSource() & 513) == 513;
    if ((!z9 && !z) || motionEvent.getAction() != 2) {
      return false;
    }
    float axisValue8 = motionEvent.getAxisValue(0);
    float axisValue9 = motionEvent.getAxisValue(1);
    float axisValue10 = motionEvent.getAxisValue(11);
    float axisValue11 = motionEvent.getAxisValue(14);
    float axisValue12 = motionEvent.getAxisValue(15);
    float axisValue13 = motionEvent.getAxisValue(16);
    float axisValue14 = motionEvent.getAxisValue(17);
    float axisValue15 = motionEvent.getAxisValue(18);
    // Raw values are published before the enabled check, so raw mode still records input when
    // gamepad input is disabled.
    if (rawInputMode) {
      stickLeftX = axisValue8;
      stickLeftY = axisValue9;
      stickRightX = axisValue10;
      stickRightY = axisValue11;
      hatX = axisValue12;
      hatY = axisValue13;
      leftTrigger = axisValue14;
      rightTrigger = axisValue15;
    }
    AppPrefs appPrefs = AppPrefs.INSTANCE;
    if (!AppPrefs.getBoolPref("gamepad_enabled", true)) {
      return false;
    }
    // 扳机带滞回：>= 0.5 视为按下，<= 0.3 视为松开，中间保持原状态
    boolean z2;
    if (axisValue14 >= 0.5f) {
      z2 = true;
    } else {
      z2 = axisValue14 > 0.3f ? leftTriggerPressed : false;
    }
    // Only a change of state dispatches, with action 0 when pressed and 1 when released. For
    // example, trigger values 0.6, 0.4, 0.2 give one down at 0.6 and one up at 0.2.
    if (z2 != leftTriggerPressed) {
      leftTriggerPressed = z2;
      long jUptimeMillis = SystemClock.uptimeMillis();
      activity.dispatchKeyEvent(
          new KeyEvent(jUptimeMillis, jUptimeMillis, !z2 ? 1 : 0, KeyEvent.KEYCODE_BUTTON_L2, 0));
    }
    boolean z3;
    if (axisValue15 >= 0.5f) {
      z3 = true;
    } else {
      z3 = axisValue15 > 0.3f ? rightTriggerPressed : false;
    }
    if (z3 != rightTriggerPressed) {
      rightTriggerPressed = z3;
      long jUptimeMillis = SystemClock.uptimeMillis();
      activity.dispatchKeyEvent(
          new KeyEvent(
              jUptimeMillis,
              jUptimeMillis,
              !z3 ? 1 : 0,
              KeyEvent.KEYCODE_BUTTON_R2,
              0));
    }
    AppPrefs appPrefs2 = AppPrefs.INSTANCE;
    // The stick deadzone defaults to 0.6 and is clamped to 0.1..0.9; the hat uses a fixed 0.5
    // threshold instead.
    float f4 = (float) UtilsKt.coerceInDouble(AppPrefs.getDoublePref(0.6d, "gamepad_deadzone"), 0.1d, 0.9d);
    // Each axis is reduced to a direction of -1, 0 or 1; for example, hat X -0.8 gives -1 and 0.3
    // gives 0.
    int i2 = Math.abs(axisValue12) > 0.5f ? axisValue12 < 0.0f ? -1 : 1 : 0;
    int i3 = Math.abs(axisValue13) > 0.5f ? axisValue13 < 0.0f ? -1 : 1 : 0;
    // Once gamepadActive, the left stick is zeroed so that only the hat drives navigation.
    if (gamepadActive) {
      axisValue8 = 0.0f;
    }
    if (gamepadActive) {
      axisValue9 = 0.0f;
    }
    int i4 = Math.abs(axisValue8) > f4 ? axisValue8 < 0.0f ? -1 : 1 : 0;
    int i5 = Math.abs(axisValue9) > f4 ? axisValue9 < 0.0f ? -1 : 1 : 0;
    // 十字键优先，未按下时使用左摇杆方向
    int i6 = i2 != 0 ? i2 : i4;
    if (i3 == 0) {
      i3 = i5;
    }
    long jUptimeMillis = SystemClock.uptimeMillis();
    AppPrefs appPrefs3 = AppPrefs.INSTANCE;
    // Repeat interval for a held direction, defaulting to 50 ms and clamped to 50..600.
    long jCoerceInInt =
        UtilsKt.coerceInInt(AppPrefs.getIntPref("gamepad_repeat_delay_ms", 50), 50, 600);
    boolean z5 = false;
    if (i6 != 0) {
      // A new direction sends at once and waits 500 ms before repeating, then repeats every
      // interval. For example, pressing right at t=1000 sends and sets the next time to 1500; at
      // 1500 it sends again and sets 1550 with the default.
      boolean z6 = i6 != prevHatX;
      if (z6 || jUptimeMillis >= nextHatXRepeatTime) {
        sendKeyPress(activity, i6 < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT);
        nextHatXRepeatTime = (z6 ? 500L : jCoerceInInt) + jUptimeMillis;
        z5 = true;
      }
    }
    // Stored even when 0, so releasing and pressing the same direction again counts as a new
    // press.
    prevHatX = i6;
    // The vertical axis follows the same rules with its own timer, so a diagonal sends both
    // directions.
    if (i3 != 0) {
      boolean z7 = i3 != prevHatY;
      if (z7 || jUptimeMillis >= nextHatYRepeatTime) {
        sendKeyPress(activity, i3 < 0 ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN);
        nextHatYRepeatTime = jUptimeMillis + (z7 ? 500L : jCoerceInInt);
        z5 = true;
      }
    }
    prevHatY = i3;
    return z5;
  }

  /**
   * Returns true when the event is consumed. The checks run in order: raw mode swallows
   * everything, then the enabled pref, then gamepad D-pad pacing, then button remapping. Keys
   * outside the button list return false.
   */
  public static boolean handleKeyEvent(Activity activity, KeyEvent keyEvent) {
    NativePlayerActivity nativePlayerActivity;
    if (rawInputMode) {
      if (keyEvent.getAction() == 0) {
        lastKeyCode = keyEvent.getKeyCode();
        String strKeyCodeToString = KeyEvent.keyCodeToString(keyEvent.getKeyCode());
        UtilsKt.checkNotNullExpressionValue("keyCodeToString(...)", strKeyCodeToString);
        lastKeyName = strKeyCodeToString;
        lastSource = keyEvent.getSource();
      }
      if (keyEvent.getAction() == 0) {
        int keyCode = keyEvent.getKeyCode();
        // Back, B, Select and Escape key-downs call backListener when one is set. They are still
        // recorded above.
        if (keyCode == KeyEvent.KEYCODE_BACK
            || keyCode == KeyEvent.KEYCODE_BUTTON_B
            || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT
            || keyCode == KeyEvent.KEYCODE_ESCAPE) {

          ItemSource callback = backListener;
          if (callback != null) {
            callback.invoke();
            return true;
          }
        }
      }
      return true;
    }
    AppPrefs appPrefs = AppPrefs.INSTANCE;
    if (!AppPrefs.getBoolPref("gamepad_enabled", true)) {
      return false;
    }
    int keyCode2 = keyEvent.getKeyCode();
    boolean isGamepadDpad = false;
    // Only arrow keys from a gamepad or joystick source on a device judged a gamepad get this
    // pacing. Other D-pads fall through and end up returning false.
    if (keyCode2 == KeyEvent.KEYCODE_DPAD_UP
        || keyCode2 == KeyEvent.KEYCODE_DPAD_DOWN
        || keyCode2 == KeyEvent.KEYCODE_DPAD_LEFT
        || keyCode2 == KeyEvent.KEYCODE_DPAD_RIGHT) {
      int source = keyEvent.getSource();
      if (source != 0
          && ((source & 16777232) == 16777232
              || (source & 1025) == 1025)) {
        InputDevice jDevice = keyEvent.getDevice();
        if (jDevice != null) {
          isGamepadDpad = isGamepadDevice(jDevice);
        }
      }
    }

    if (isGamepadDpad) {
      gamepadActive = true;
      long jUptimeMillis = SystemClock.uptimeMillis();
      int keyCode4 = keyEvent.getKeyCode();
      // An up event clears the held flag so that the next down counts as a fresh press.
      if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
        keyPressed.put(Integer.valueOf(keyCode4), Boolean.FALSE);
        return true;
      }
      if (keyEvent.getAction() != 0) {
        return true;
      }
      LinkedHashMap linkedHashMap = keyPressed;
      Boolean z4 = (Boolean) linkedHashMap.get(Integer.valueOf(keyCode4));
      boolean zBooleanValue = z4 != null ? z4.booleanValue() : false;
      LinkedHashMap linkedHashMap2 = keyRepeatTime;
      Long l = (Long) linkedHashMap2.get(Integer.valueOf(keyCode4));
      long jLongValue = l != null ? l.longValue() : 0L;
      linkedHashMap.put(Integer.valueOf(keyCode4), Boolean.TRUE);
      // A down that arrives while the key is held and before its deadline is consumed with no
      // action, so system auto-repeats are paced by keyRepeatTime.
      if (zBooleanValue && jUptimeMillis < jLongValue) {
        return true;
      }
      // The 250 ms guard in sendKeyPress is off here because gamepadActive was just set.
      sendKeyPress(activity, keyCode4);
      // 首次按下后等待 500ms 再开始连发
      linkedHashMap2.put(
          Integer.valueOf(keyCode4),
          Long.valueOf(
              jUptimeMillis
                  + (!zBooleanValue
                      ? 500L
                      : UtilsKt.coerceInInt(AppPrefs.getIntPref("gamepad_repeat_delay_ms", 50), 50, 600))));
      return true;
    }

    // Face, shoulder, trigger, thumb, Start and Select buttons are remapped; any other key is left
    // to the activity.
    int keyCode3 = keyEvent.getKeyCode();
    if (keyCode3 != KeyEvent.KEYCODE_BUTTON_START
        && keyCode3 != KeyEvent.KEYCODE_BUTTON_SELECT
        && keyCode3 != KeyEvent.KEYCODE_BUTTON_B
        && keyCode3 != KeyEvent.KEYCODE_BUTTON_A
        && keyCode3 != KeyEvent.KEYCODE_BUTTON_X
        && keyCode3 != KeyEvent.KEYCODE_BUTTON_Y
        && keyCode3 != KeyEvent.KEYCODE_BUTTON_L1
        && keyCode3 != KeyEvent.KEYCODE_BUTTON_R1
        && keyCode3 != KeyEvent.KEYCODE_BUTTON_L2
        && keyCode3 != KeyEvent.KEYCODE_BUTTON_R2
        && keyCode3 != KeyEvent.KEYCODE_BUTTON_THUMBL
        && keyCode3 != KeyEvent.KEYCODE_BUTTON_THUMBR) {
      return false;
    }

    String str = "none";

    int i;
    // Thumb clicks share the L1/R1 mappings, while Start and Select are fixed to menu and back. A
    // null pref value falls back to the default action.
    switch (keyEvent.getKeyCode()) {
      case KeyEvent.KEYCODE_BUTTON_A:
        AppPrefs appPrefs2 = AppPrefs.INSTANCE;
        String strS = AppPrefs.getStringPref("gamepad_button_a", "confirm");
        str = strS == null ? "confirm" : strS;
        break;
      case KeyEvent.KEYCODE_BUTTON_B:
        AppPrefs appPrefs3 = AppPrefs.INSTANCE;
        String strS2 = AppPrefs.getStringPref("gamepad_button_b", "back");
        str = strS2 == null ? "back" : strS2;
        break;
      case KeyEvent.KEYCODE_BUTTON_X:
        AppPrefs appPrefs4 = AppPrefs.INSTANCE;
        String strS3 = AppPrefs.getStringPref("gamepad_button_x", "play_pause");
        str = strS3 == null ? "play_pause" : strS3;
        break;
      case KeyEvent.KEYCODE_BUTTON_Y:
        AppPrefs appPrefs5 = AppPrefs.INSTANCE;
        String strS4 = AppPrefs.getStringPref("gamepad_button_y", "menu");
        str = strS4 == null ? "menu" : strS4;
        break;
      case KeyEvent.KEYCODE_BUTTON_L1:
      case KeyEvent.KEYCODE_BUTTON_THUMBL:
        AppPrefs appPrefs6 = AppPrefs.INSTANCE;
        String strS5 = AppPrefs.getStringPref("gamepad_button_l1", "prev_ep");
        str = strS5 == null ? "prev_ep" : strS5;
        break;
      case KeyEvent.KEYCODE_BUTTON_R1:
      case KeyEvent.KEYCODE_BUTTON_THUMBR:
        AppPrefs appPrefs7 = AppPrefs.INSTANCE;
        String strS6 = AppPrefs.getStringPref("gamepad_button_r1", "next_ep");
        str = strS6 == null ? "next_ep" : strS6;
        break;
      case KeyEvent.KEYCODE_BUTTON_L2:
        AppPrefs appPrefs8 = AppPrefs.INSTANCE;
        String strS7 = AppPrefs.getStringPref("gamepad_button_l2", "seek_back");
        str = strS7 == null ? "seek_back" : strS7;
        break;
      case KeyEvent.KEYCODE_BUTTON_R2:
        AppPrefs appPrefs9 = AppPrefs.INSTANCE;
        String strS8 = AppPrefs.getStringPref("gamepad_button_r2", "speed_hold");
        str = strS8 == null ? "speed_hold" : strS8;
        break;
      case KeyEvent.KEYCODE_BUTTON_START:
        str = "menu";
        break;
      case KeyEvent.KEYCODE_BUTTON_SELECT:
        str = "back";
        break;
    }

    // "none" consumes the button, including its up event, so it does nothing.
    if (str.equals("none")) {
      return true;
    }
    // On the first key-down only, menu long-clicks the focused view. If that succeeds, a lone
    // DPAD_CENTER up event follows. Every menu event, including ups and repeats, is consumed.
    if (str.equals("menu")) {
      if (keyEvent.getAction() == 0 && keyEvent.getRepeatCount() <= 0) {
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null && currentFocus.isLongClickable() && currentFocus.performLongClick()) {
          long jUptimeMillis2 = SystemClock.uptimeMillis();
          activity.dispatchKeyEvent(
              new KeyEvent(jUptimeMillis2, jUptimeMillis2, 1, KeyEvent.KEYCODE_DPAD_CENTER, 0));
          return true;
        }
      }
      return true;
    }
    // speed_hold starts on the first down and stops on up, but only inside NativePlayerActivity.
    // Elsewhere it is consumed with no effect.
    if (str.equals("speed_hold")) {
      if (activity instanceof NativePlayerActivity) {
        nativePlayerActivity = (NativePlayerActivity) activity;
      } else {
        nativePlayerActivity = null;
      }
      if (nativePlayerActivity != null) {
        int action = keyEvent.getAction();
        if (action != 0) {
          if (action != 1) {
            return true;
          }
          nativePlayerActivity.stopSpeedHold();
          return true;
        }
        if (keyEvent.getRepeatCount() == 0) {
          nativePlayerActivity.startSpeedHold();
        }
      }
      return true;
    }
    // The remaining actions map to platform key codes; an unknown name gives -1 and is consumed
    // silently.
    if (str.equals("confirm")) {
      i = KeyEvent.KEYCODE_DPAD_CENTER;
    } else if (str.equals("back")) {
      i = KeyEvent.KEYCODE_BACK;
    } else if (str.equals("play_pause")) {
      i = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
    } else if (str.equals("next_ep")) {
      i = KeyEvent.KEYCODE_MEDIA_NEXT;
    } else if (str.equals("prev_ep")) {
      i = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    } else if (str.equals("seek_back")) {
      i = KeyEvent.KEYCODE_MEDIA_REWIND;
    } else if (str.equals("seek_fwd")) {
      i = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
    } else if (str.equals("tab_prev")) {
      i = KeyEvent.KEYCODE_PAGE_UP;
    } else if (str.equals("tab_next")) {
      i = KeyEvent.KEYCODE_PAGE_DOWN;
    } else {
      i = -1;
    }

    if (i != -1) {
      // The new event copies the original's times, action, repeat count, meta state, device, scan
      // code, flags and source. As a result, downs, ups and repeats of the button all pass through
      // as the mapped key.
      activity.dispatchKeyEvent(new KeyEvent(keyEvent.getDownTime(), keyEvent.getEventTime(), keyEvent.getAction(), i, keyEvent.getRepeatCount(), keyEvent.getMetaState(), keyEvent.getDeviceId(), keyEvent.getScanCode(), keyEvent.getFlags(), keyEvent.getSource()));
    }
    return true;
  }
}
