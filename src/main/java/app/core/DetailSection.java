/*
 * Lists the sections of a detail screen, in order from cover and actions through episodes and
 * related items to play.
 */
package app.core;

public enum DetailSection {
    COVER,
    UGC_SEASON_FOLLOW,
    ACTIONS,
    DESCRIPTION,
    UP_FOLLOW,
    UP_HOMEPAGE,
    STAFF,
    LABELS,
    EPISODE_HEADER,
    SORT,
    EPISODES,
    RELATED_HEADER,
    RELATED,
    PLAY;
    private DetailSection() {
    }
}
