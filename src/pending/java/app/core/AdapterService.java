package app.core;

/**
 * The key under which an adapter's ServiceLocator (UpSpaceAdapter) hands out its shared service.
 */
public interface AdapterService {
}
