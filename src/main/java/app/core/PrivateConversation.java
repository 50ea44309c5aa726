/*
 * Immutable value for a private chat session holding talker id, session type, display name and
 * avatar, with equality and hashing over all four fields.
 */
package app.core;

public final class PrivateConversation {

    public final long talkerId;

    public final int sessionType;

    public final String name;

    public final String avatar;


    /**
     * name and avatar must be non-null; the checks run before any field is set.
     */
    public PrivateConversation(long talkerId, int sessionType, String name, String avatar) {
        UtilsKt.checkParameterIsNotNull("name", name);
        UtilsKt.checkParameterIsNotNull("avatar", avatar);
        this.talkerId = talkerId;
        this.sessionType = sessionType;
        this.name = name;
        this.avatar = avatar;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PrivateConversation)) {
            return false;
        }
        PrivateConversation privateConversation = (PrivateConversation) obj;

        if (this.talkerId != privateConversation.talkerId) {
            return false;
        }
        if (this.sessionType != privateConversation.sessionType) {
            return false;
        }
        if (!UtilsKt.areEqual(this.name, privateConversation.name)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.avatar, privateConversation.avatar)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        long j = this.talkerId;
        // The long id is folded by XOR of its halves, then each field is mixed in with multiplier
        // 31: id 1 and type 2 give 1 * 31 + 2 = 33 before the name hash is added.
        int i = (((((int) (j ^ (j >>> 32))) * 31) + this.sessionType) * 31) + this.name.hashCode();
        return this.avatar.hashCode() + (i * 31);
    }

    @Override
    public final String toString() {
        // Fields are printed in the same order equals compares them.
        StringBuilder sb = new StringBuilder("PrivateConversation(talkerId=");
        sb.append(this.talkerId);
        sb.append(", sessionType=");
        sb.append(this.sessionType);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", avatar=");
        sb.append(this.avatar);
        return sb.append(")").toString();
    }
}
