/*
 * Enumerates six interaction kinds: FOLLOW, HOME, REPLAY, LIKE, COIN and FAV.
 */
package app.core;

public enum InteractionType {
    FOLLOW,
    HOME,
    REPLAY,
    LIKE,
    COIN,
    FAV
}
