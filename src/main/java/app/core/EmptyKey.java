/*
 * Keys with no fields of their own: every EmptyKey equals every other and all share one fixed hash
 * code.
 */
package app.core;

public final class EmptyKey {
    static {
        Util.register(0);
        Util.register(1);
        Util.register(2);
        Util.register(3);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EmptyKey)) {
            return false;
        }
        ((EmptyKey) obj).getClass();
        int mode = Util.mode;
        return true;
    }

    /**
     * The constant is 16337 * 31 * 31 = 15,699,857, which matches equals treating all instances as
     * one value.
     */
    @Override
    public final int hashCode() {
        return ((16337 + 0) * 31 + 0) * 31;
    }

}
