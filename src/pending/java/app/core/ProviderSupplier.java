/*
 * Returns a value whose kind decides how the stored source becomes the result. Kind 0 treats the
 * source as a class to instantiate, kinds 1 to 4 return it cast to a fixed type, and any other
 * kind reads a ViewHolderBase's component.
 */
package app.core;

public final class ProviderSupplier implements Getter {
    public final int kind;
    public final Object source;

    public ProviderSupplier(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Object get() {
        int kindValue = this.kind;
        Object obj = this.source;
        switch (kindValue) {
            case 0:
                // Each call goes through the public no-argument constructor, so every get returns
                // a new instance, and any reflective failure is rethrown as an
                // IllegalStateException.
                try {
                    return (RequestBuilder2) ((Class) obj).getConstructor((Class[]) null).newInstance(new Object[0]);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            case 1:
                return (RequestBuilder2) obj;
            case 2:
                return (PlayerModule) obj;
            case 3:
                return (TrackChooser) obj;
            case 4:
                return (RendererProvider) obj;
            default:
                return ((ViewHolderBase) obj).component;
        }
    }
}
