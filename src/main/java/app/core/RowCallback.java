/*
 * Callback that takes a String and passes it to SettingsPanel2.refreshTsBlockSection, along with
 * the container, option, prefs and owner given at construction. It then returns MediaHelper.UNIT.
 */
package app.core;

import android.content.SharedPreferences;
import android.widget.LinearLayout;

public final class RowCallback implements ValueTransform {
    public final LinearLayout container;
    public final TitleShieldPlugin option;
    public final SharedPreferences prefs;
    public final SettingsPanel2 owner;
    public final int my;

    public RowCallback(LinearLayout container, TitleShieldPlugin option, SharedPreferences prefs, SettingsPanel2 owner, int mode) {
        this.my = mode;
        this.container = container;
        this.option = option;
        this.prefs = prefs;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        // The mode 0 branch and the default branch make the same call, so the outcome does not
        // depend on my. A non-String argument fails at the cast.
        switch (my) {
            case 0:
                SettingsPanel2 owner = this.owner;
                String it = (String) obj;
                SettingsPanel2.refreshTsBlockSection(container, option, prefs, owner, it);
                break;
            default:
                owner = this.owner;
                it = (String) obj;
                SettingsPanel2.refreshTsBlockSection(container, option, prefs, owner, it);
        }
        return MediaHelper.UNIT;
    }
}
