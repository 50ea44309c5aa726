package app.core;

/**
 * One row of the message centre (a reply, mention, like or private-message session): who sent it
 * (mid, avatar, title), when (unix seconds), its text and the quoted source text, the link it
 * opens (uri, business type and id), and for sessions the talker and session type.
 */
public final class MessageItem {
    public final long id;
    public final long timeSec;
    public final String avatarUrl;
    public final long mid;
    public final String title;
    public final String body;
    public final String quoteText;
    public final String uri;
    public final String businessType;
    public final long businessId;
    public final long talkerId;
    public final int sessionType;
    /** Order of the rows: newest first by time. */
    public final long sortKey;

    public MessageItem(long id, long timeSec, String avatarUrl, long mid, String title, String body,
            String quoteText, String uri, String businessType, long businessId, long talkerId, int sessionType) {
        this.id = id;
        this.timeSec = timeSec;
        this.avatarUrl = avatarUrl;
        this.mid = mid;
        this.title = title;
        this.body = body;
        this.quoteText = quoteText;
        this.uri = uri;
        this.businessType = businessType;
        this.businessId = businessId;
        this.talkerId = talkerId;
        this.sessionType = sessionType;
        this.sortKey = timeSec;
    }
}
