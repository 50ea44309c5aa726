package app.core;

/**
 * What a feed post's content is. Declaration order fixes ordinal(), and the post click routes by
 * ordinal: 0 plays a video, 1 to 3 open the feed-post screen (images, article, text; UpSpaceActivity's
 * comment-type table, SwitchMapHolder2, gives ordinal 2 the article type 12), 4 can only be
 * opened on a phone, 5 and 6 (locked, unknown) show the locked toast.
 */
public enum DynamicType {
    VIDEO,
    DRAW,
    ARTICLE,
    WORD,
    OTHER,
    LOCKED,
    UNKNOWN
}
