package app.core;

/**
 * One row of the comment section's list (ChapterAdapter.items): a comment, a reply-page
 * switcher (PageNav) or the shared empty row (EmptyHolder2).
 */
public abstract class ChapterItem {
}
