package app.core;

/**
 * Supplies a toggle row's detail line (its subtitle), read when the row is built.
 */
public interface DetailProvider {
    String invoke();
}
