/*
 * Wraps a WindowInsetsCompat2 and supplies default answers for its queries. Equality and hashing
 * are built from five overridable getters rather than from the stored field, so a subclass that
 * overrides those getters changes both. The EMPTY_INSETS constant is built once, when the class
 * loads.
 */
package app.core;

import android.os.Build;
import android.view.View;

import java.util.Objects;

/**
 * Every getter here returns either the wrapped insets or Insets2.NONE, and every setter does
 * nothing.
 */
public class InsetsHolder {

    /**
     * Set once in the static initializer below and shared by every caller.
     */
    public static final WindowInsetsCompat2 EMPTY_INSETS;
    public final WindowInsetsCompat2 insets;

    static {
        int i = Build.VERSION.SDK_INT;
        // Picks a builder by SDK level (34, 30, 29, 20, or lower), then chains the consumed,
        // stable and display calls to produce EMPTY_INSETS.
        EMPTY_INSETS = (i >= 34 ? new InsetsCompatApi34() : i >= 30 ? new InsetsCompatApi30() : i >= 29 ? new InsetsCompatApi29() : i >= 20 ? new InsetsCompatImpl() : new InsetsCompatBase())
                .build().insets.getConsumedInsets().insets.getStableInsets().insets.getDisplayInsets();
    }

    public WindowInsetsCompat2 getConsumedInsets() {
        return this.insets;
    }

    /**
     * Null here is safe for equals and hashCode, since Objects.equals and Objects.hash both accept
     * null.
     */
    public DisplayCutoutCompat getDisplayCutout() {
        return null;
    }


    public WindowInsetsCompat2 getDisplayInsets() {
        return this.insets;
    }

    public Insets2 getInsetsForType(int i) {
        return Insets2.NONE;
    }

    /**
     * This, the gesture getter and the tappable getter all delegate to getSystemInsets, so
     * overriding that one method changes all three.
     */
    public Insets2 getInsetsIgnoringVisibility() {
        return getSystemInsets();
    }

    public Insets2 getMandatoryInsets() {
        return Insets2.NONE;
    }

    public WindowInsetsCompat2 getStableInsets() {
        return this.insets;
    }

    public Insets2 getSystemGestureInsets() {
        return getSystemInsets();
    }

    public Insets2 getSystemInsets() {
        return Insets2.NONE;
    }

    public Insets2 getTappableElementInsets() {
        return getSystemInsets();
    }

    public boolean isStable() {
        return false;
    }

    public boolean isRound() {
        return false;
    }

    public InsetsHolder(WindowInsetsCompat2 insets) {
        this.insets = insets;
    }

    public void applyToView(View view) {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InsetsHolder)) {
            return false;
        }
        InsetsHolder other = (InsetsHolder) o;
        // The wrapped insets field is not compared, so two base holders around different insets
        // are equal.
        return isRound() == other.isRound() && isStable() == other.isStable() && Objects.equals(getSystemInsets(), other.getSystemInsets()) && Objects.equals(getMandatoryInsets(), other.getMandatoryInsets()) && Objects.equals(getDisplayCutout(), other.getDisplayCutout());
    }

    public void setRootInsets(WindowInsetsCompat2 windowInsetsCompat) {
    }

    public void setInsets(Insets2 insets) {
    }

    public void setSystemInsets(Insets2[] insets) {
    }

    public void setTypes(int i) {
    }

    @Override
    public int hashCode() {
        // Hashes the same five values equals compares, so equal holders get equal hashes.
        return Objects.hash(isRound(), isStable(), getSystemInsets(), getMandatoryInsets(), getDisplayCutout());
    }
}
