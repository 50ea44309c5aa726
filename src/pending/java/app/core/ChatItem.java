package app.core;

/**
 * One favourite folder in the "add to favourites" picker: its id, title and video count, whether
 * the video was in it when the picker opened ({@code local}), and whether it is ticked now.
 */
public final class ChatItem {
    public final long id;
    public final String title;
    public final int count;
    public final boolean local;
    public boolean checked;

    public ChatItem(long id, String title, int count, boolean local) {
        this.id = id;
        this.title = title;
        this.count = count;
        this.local = local;
        this.checked = local;
    }
}
