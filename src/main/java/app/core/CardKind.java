/*
 * Five card kinds, declared as plain constants without fields or methods.
 */
package app.core;

public enum CardKind {
    COVER,
    FOLLOW,
    SECTION_HEADER,
    SORT,
    EPISODES;
}
