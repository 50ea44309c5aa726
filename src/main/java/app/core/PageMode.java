package app.core;

/**
 * The search page's result tabs, in the order they are shown: everything, videos, series,
 * films, live rooms, articles and users.
 */
public enum PageMode {
    ALL,
    VIDEO,
    BANGUMI,
    MOVIE,
    LIVE,
    ARTICLE,
    USER
}
