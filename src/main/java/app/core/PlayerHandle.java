package app.core;

/**
 * A short link (b23.tv) as parsed, not yet resolved: openLink follows its redirect on a worker
 * thread and parses the target. Equality depends only on rawLink.
 */
public final class PlayerHandle extends Closer {
    public final String rawLink;

    public PlayerHandle(String rawLink) {
        this.rawLink = rawLink;
    }

    @Override
    public final boolean equals(Object o) {
        return this == o || (o instanceof PlayerHandle && rawLink.equals(((PlayerHandle) o).rawLink));
    }

    @Override
    public final int hashCode() {
        return rawLink.hashCode();
    }

    @Override
    public final String toString() {
        return "ShortLink(url=" + rawLink + ")";
    }
}
