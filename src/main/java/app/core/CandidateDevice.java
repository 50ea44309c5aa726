/*
 * Immutable value holding an input device's descriptor, name and mode, plus two gamepad flags: the
 * automatic guess and the effective decision. Equality and hashing both cover all five fields.
 */
package app.core;


/** 候选输入设备：描述符、名称、模式，以及自动识别与最终生效的手柄判定。 */
public final class CandidateDevice {
    public final String descriptor;
    public final String name;
    public final String mode;
    public final boolean autoIsGamepad;
    public final boolean effectiveIsGamepad;

    public CandidateDevice(String descriptor, String name, String mode,
                    boolean autoIsGamepad, boolean effectiveIsGamepad) {
        this.descriptor = descriptor;
        this.name = name;
        this.mode = mode;
        this.autoIsGamepad = autoIsGamepad;
        this.effectiveIsGamepad = effectiveIsGamepad;
    }

    public final boolean getAutoIsGamepad() {
        return autoIsGamepad;
    }

    public final String getMode() {
        return mode;
    }

    public final String getName() {
        return name;
    }

    /**
     * Folds descriptor, name and mode through combineHash with multiplier 31, then adds each flag
     * as 1231 or 1237, matching Boolean.hashCode. It uses the same fields that equals compares.
     * The descriptor is dereferenced directly, so it must be non-null.
     */
    @Override
    public final int hashCode() {
        return (DrawableUtils.combineHash(
                        DrawableUtils.combineHash(descriptor.hashCode() * 31, 31, name), 31, mode)
                        + (autoIsGamepad ? 1231 : 1237)) * 31
                + (effectiveIsGamepad ? 1231 : 1237);
    }

    @Override
    public final boolean equals(Object other) {
        // Identity short-circuits. After that, the three strings are compared with null-aware
        // equality, then both flags, and the first mismatch returns false.
        if (this == other) {
            return true;
        }
        if (!(other instanceof CandidateDevice)) {
            return false;
        }
        CandidateDevice that = (CandidateDevice) other;
        if (!UtilsKt.areEqual(descriptor, that.descriptor)) {
            return false;
        }
        if (!UtilsKt.areEqual(name, that.name)) {
            return false;
        }
        if (!UtilsKt.areEqual(mode, that.mode)) {
            return false;
        }
        if (autoIsGamepad != that.autoIsGamepad) {
            return false;
        }
        return effectiveIsGamepad == that.effectiveIsGamepad;
    }

    @Override
    public final String toString() {
        // Lists every field in declaration order, so two candidates that print alike also compare
        // equal.
        return "CandidateDevice(descriptor="
                + descriptor
                + ", name="
                + name
                + ", mode="
                + mode
                + ", autoIsGamepad="
                + autoIsGamepad
                + ", effectiveIsGamepad="
                + effectiveIsGamepad
                + ")";
    }
}
