package app.core;

/**
 * One section of a search answer: videos, series, films, live rooms, articles or users. The
 * subclasses hold the section's items and total count.
 */
public abstract class PagedResult {
}
