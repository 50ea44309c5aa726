package app.core;

public final class DefaultLoader extends BaseLoader {

    static {
        // Runs once when the class loads. The snapshot result is discarded.
        Stamp builder = new Stamp();

        builder.toSnapshot();

    }

    public DefaultLoader(Stamp stamp) {
        super(stamp);
    }
}
