package app.core;

/**
 * A switch of the kids page (kind 0: basic mode, 1: followed uploaders only): the flag takes the
 * new state, which is stored with the PIN when kids mode is turned on (PinSaver).
 */
public final class ToggleAction2 implements ValueTransform {
    public final Flag flag;
    public final int kind;

    public ToggleAction2(Flag flag, int kind) {
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        flag.value = ((Boolean) value).booleanValue();
        return MediaHelper.UNIT;
    }
}
