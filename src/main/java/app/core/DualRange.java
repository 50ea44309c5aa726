/*
 * Holds left and right start/end pairs and tests one side for a gap.
 */
package app.core;

public final class DualRange {
    public final int leftStart;
    public final int leftEnd;
    public final int rightStart;
    public final int rightEnd;

    public DualRange(int leftStart, int leftEnd, int rightStart, int rightEnd) {
        this.leftStart = leftStart;
        this.leftEnd = leftEnd;
        this.rightStart = rightStart;
        this.rightEnd = rightEnd;
    }

    /**
     * Side 1 picks the left pair and any other value picks the right. Start 5 with end 2 is a gap
     * (5 - 2 = 3 > 1); start 3 with end 2 is not.
     */
    public final boolean hasGap(int side) {
        if (side == 1) {
            if (leftStart - leftEnd > 1) {
                return true;
            }
        } else if (rightStart - rightEnd > 1) {
            return true;
        }
        return false;
    }
}
