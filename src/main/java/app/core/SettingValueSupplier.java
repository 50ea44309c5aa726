/*
 * Supplier that returns AppPrefs.keyBinding for the index and flag fixed at construction, calling
 * it again on every invoke.
 */
package app.core;

public final class SettingValueSupplier implements ItemSource {
    public final int index;
    public final boolean enabled;

    public SettingValueSupplier(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        return AppPrefs.keyBinding(this.index, this.enabled);
    }
}
