/*
 * A Consumer that passes one stored int to the object it receives. Mode 0 calls onEvent on a
 * TransferListener, and mode 1 calls onStateChanged on PlayerEvents.
 */
package app.core;

public final class IntArgConsumer implements Consumer {
    public final int mode;
    public final int value;

    public IntArgConsumer(TrackSnapshot snapshot, int value, MediaChunkInfo first, MediaChunkInfo second) {
        this.mode = 0;
        this.value = value;
    }

    public IntArgConsumer(int value) {
        this.mode = 1;
        this.value = value;
    }

    @Override
    public final void accept(Object obj) {
        int currentMode = this.mode;
        int value = this.value;
        switch (currentMode) {
            case 0 -> {
                TransferListener listener = (TransferListener) obj;
                // getClass throws NullPointerException when obj is null, so a null listener fails
                // here.
                listener.getClass();
                listener.onEvent(value);
            }
            default -> ((PlayerEvents) obj).onStateChanged(value);
        }
    }
}
