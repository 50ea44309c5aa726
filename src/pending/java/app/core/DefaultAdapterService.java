package app.core;

/**
 * The one AdapterService instance, returned by UpSpaceAdapter.resolve for its key.
 */
public final class DefaultAdapterService implements AdapterService {
    public static final DefaultAdapterService INSTANCE = new DefaultAdapterService();

    private DefaultAdapterService() {
    }
}
