/*
 * Lists the actions a comment item can trigger, in a fixed order that sets each constant's
 * ordinal.
 */
package app.core;

public enum CommentAction {
    VIEW_IMAGE,
    VIEW_USER,
    LIKE,
    DISLIKE,
    REPLY,
    DELETE,
    OPEN_LINK
}
