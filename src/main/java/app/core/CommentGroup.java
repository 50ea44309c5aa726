package app.core;

import java.util.List;

/**
 * One uploader's group in the watch statistics: the uploader (id, name shown as title, avatar
 * URL) and the videos watched from them, newest first. Groups are listed by their video count.
 */
public final class CommentGroup {
    public final long id;
    public final String title;
    public final String avatar;
    public final List comments;

    public CommentGroup(long id, String title, String avatar, List comments) {
        this.id = id;
        this.title = title;
        this.avatar = avatar;
        this.comments = comments;
    }
}
