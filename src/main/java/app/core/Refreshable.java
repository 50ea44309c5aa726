package app.core;

public interface Refreshable {
    /**
     * Interface fields are static and final, so every user shares this one CodecFactory (the
     * merged no-op implementations, whose refresh and reset do nothing) built with 22.
     */
    CodecFactory DEFAULT = new CodecFactory(22);

    void refresh();

    void reset();
}
