package app.core;

public class CollectionUtils {
}
