/*
 * Returns a value from the wrapped plugin's config on each call: type 0 reads firstValue and any
 * other type reads secondValue, looked up at call time rather than cached.
 */
package app.core;

public final class ConfigValueSupplier implements ItemSource {
    public final int type;
    public final CustomCdnPlugin source;

    public ConfigValueSupplier(CustomCdnPlugin source, int type) {
        this.type = type;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return this.source.config.firstValue;
            default:
                return this.source.config.secondValue;
        }
    }
}
