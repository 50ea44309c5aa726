package app.core;

/**
 * What the user page's content grid lists. UpSpaceActivity switches on the ordinals, so the order
 * is part of the contract.
 */
public enum ListMode {
    VIDEOS,
    COLLECTION_LIST,
    COLLECTION_VIDEOS,
    DYNAMICS,
    SAVED_LIST,
    SAVED_VIDEOS
}
