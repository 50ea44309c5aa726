/*
 * Value object for a reply emote: a token plus an image URL and a label. equals, hashCode and
 * toString all cover the same three fields with null-aware handling, so equal instances behave the
 * same as map keys and set members.
 */
package app.core;

public final class ReplyEmote {
    public final String token;
    public final String imageUrl;
    public final String label;

    public ReplyEmote(String token, String imageUrl, String label) {
        // Only token is checked for null here; imageUrl and label may be null.
        UtilsKt.checkParameterIsNotNull("token", token);
        this.token = token;
        this.imageUrl = imageUrl;
        this.label = label;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReplyEmote)) {
            return false;
        }
        ReplyEmote that = (ReplyEmote) other;
        if (!UtilsKt.areEqual(token, that.token)) {
            return false;
        }
        if (!UtilsKt.areEqual(imageUrl, that.imageUrl)) {
            return false;
        }
        if (!UtilsKt.areEqual(label, that.label)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = token.hashCode() * 31;
        String imageUrl = this.imageUrl;
        // Null fields contribute 0, and the result follows (token*31 + imageUrl)*31 + label.
        int withImage = (result + (imageUrl == null ? 0 : imageUrl.hashCode())) * 31;
        return (label == null ? 0 : label.hashCode()) + withImage;
    }

    @Override
    public final String toString() {
        return "ReplyEmote(token=" + token + ", imageUrl=" + imageUrl + ", label=" + label + ")";
    }
}
