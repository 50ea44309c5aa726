/*
 * Clears two shared Flag objects by setting both of their values to false. Both kind branches do
 * the same thing, so kind does not change the outcome.
 */
package app.core;

public final class ResetRunnable implements Runnable {

    public final int kind;
    public final Flag first;
    public final Flag second;

    public ResetRunnable(Flag first, Flag second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                first.value = false;
                second.value = false;
                return;
            default:
                first.value = false;
                second.value = false;
                return;
        }
    }
}
