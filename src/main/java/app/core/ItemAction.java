/*
 * Names the seven actions that can be taken on an item.
 */
package app.core;

public enum ItemAction {
    VIEW_IMAGE,
    VIEW_USER,
    LIKE,
    DISLIKE,
    REPLY,
    DELETE,
    OPEN_LINK
}
