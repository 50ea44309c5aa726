package app.core;

import android.content.Context;
import android.widget.Toast;

import com.elvetix.bt.R;

/**
 * Two-argument callback whose kind picks one of three settings outcomes to report as a toast;
 * every kind returns MediaHelper.UNIT. Kind 0 reads obj as a Boolean save result. Kind 1 reads obj
 * as an Integer count of minutes for the sleep timer, and any other kind reads obj2 as the
 * Throwable of a failed backup export.
 */
public final class ResultCallback3 implements BinaryFunction {
    public final int kind;
    public final SettingsPanel2 fragment;

    public ResultCallback3(SettingsPanel2 settingsPanel2, int i2) {
        this.kind = i2;
        this.fragment = settingsPanel2;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        String string;
        switch (this.kind) {
            case 0:
                UiHelper.showToast(this.fragment, ((Boolean) obj).booleanValue() ? R.string.settings_dev_log_saved : R.string.settings_dev_log_save_failed, this.fragment.getContext(), 0);
                break;
            case 1:
                // The minutes are split into whole hours and remaining minutes, so 135 passes 2
                // and 15 to the duration string.
                int intValue = ((Integer) obj).intValue();
                TimedOverlay.showForMinutes(intValue);
                SettingsPanel2 settingsPanel2 = this.fragment;
                String string2 = settingsPanel2.getContext().getString(R.string.settings_sleep_timer_set_ok,
                        this.fragment.getContext().getString(R.string.settings_security_kids_time_duration_value,
                                Integer.valueOf(intValue / 60), Integer.valueOf(intValue % 60)));
                settingsPanel2.showToast(string2);
                SettingsPanel2.focusCategory(this.fragment, 7);
                break;
            default:
                Throwable error = (Throwable) obj2;
                Context context3 = this.fragment.getContext();
                Context context4 = this.fragment.getContext();
                Object[] objArr = new Object[1];
                String message = error.getMessage();
                // A throwable without a message is reported by its simple class name, so the toast
                // never shows a null text.
                if (message == null) {
                    string = error.getClass().getSimpleName();
                } else {
                    string = message;
                }
                objArr[0] = string;
                Toast.makeText(context3, context4.getString(R.string.backup_export_failed, objArr), Toast.LENGTH_LONG).show();
                break;
        }
        return MediaHelper.UNIT;
    }
}
