package app.core;

import org.json.JSONObject;

/**
 * One row of the player's side panel (comments, replies, related videos, menu choices and info
 * lines): its id, title, optional subtitle and badge, whether it is the selected choice, the JSON it
 * shows (a comment or a video card), and what a click does. The panels read the id also as
 * {@code key} and {@code type}, the JSON also as {@code json}, and the long-press action also as
 * {@code listener}.
 */
public final class CommentItem {
    public final String id;
    public final String key;
    public final String type;
    public final String title;
    public final String subtitle;
    public final int iconRes;
    public final boolean selected;
    public final JSONObject data;
    public final JSONObject json;
    public final String badge;
    public final int textColor;
    public final int indent;
    public final ValueTransform action;
    public final ValueTransform listener;
    /** Click action of the row, or null for info rows. */
    public final ItemSource source;
    /** Whether clicking the row when it is already selected still runs its action. */
    public final boolean navigable;

    /**
     * {@code onClick} is an {@link ItemSource} or an {@link Action}; the trailing int is the
     * default-argument mask of the call shape and changes nothing here.
     */
    public CommentItem(String id, String title, String subtitle, int iconRes, boolean selected, JSONObject data,
            String badge, int textColor, int indent, ValueTransform action, Object onClick, int mask) {
        this.id = id;
        this.key = id;
        this.type = id;
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
        this.selected = selected;
        this.data = data;
        this.json = data;
        this.badge = badge;
        this.textColor = textColor;
        this.indent = indent;
        this.action = action;
        this.listener = action;
        if (onClick instanceof ItemSource) {
            this.source = (ItemSource) onClick;
        } else if (onClick instanceof Action) {
            Action a = (Action) onClick;
            this.source = a::invoke;
        } else {
            this.source = null;
        }
        this.navigable = this.source != null && !selected;
    }
}
