/*
 * Mutable state of a live room session: a fixed source room id plus the active room, anchor uid,
 * member list, interaction type and a switching flag. equals, hashCode and toString cover all six
 * fields, so any setter call changes the hash and a session must not be mutated while it is stored
 * in a hash-based collection.
 */
package app.core;

import java.util.List;

public final class RoomSession {
    /**
     * Fixed at construction, while activeRoomId can later be moved to another room through
     * setActiveRoomId.
     */
    public final int sourceRoomId;
    public int activeRoomId;
    public long activeAnchorUid;
    public List members;
    public AudioFeature interactionType;
    public boolean isSwitching;

    public RoomSession(int sourceRoomId, int activeRoomId, long activeAnchorUid) {
        this.sourceRoomId = sourceRoomId;
        this.activeRoomId = activeRoomId;
        this.activeAnchorUid = activeAnchorUid;
        // A new session starts with an empty member list, no interaction and not switching.
        this.members = EmptyList.INSTANCE;
        this.interactionType = AudioFeature.NONE;
        this.isSwitching = false;
    }

    public final int getActiveRoomId() {
        return this.activeRoomId;
    }

    public final void setActiveRoomId(int realRoomId) {
        this.activeRoomId = realRoomId;
    }

    public final void setActiveAnchorUid(long anchorUid) {
        this.activeAnchorUid = anchorUid;
    }

    public final void clearSwitching() {
        this.isSwitching = false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RoomSession)) return false;
        RoomSession roomSession = (RoomSession) obj;
        return this.sourceRoomId == roomSession.sourceRoomId &&
                this.activeRoomId == roomSession.activeRoomId &&
                this.activeAnchorUid == roomSession.activeAnchorUid &&
                UtilsKt.areEqual(this.members, roomSession.members) &&
                this.interactionType == roomSession.interactionType &&
                this.isSwitching == roomSession.isSwitching;
    }

    @Override
    public final int hashCode() {
        // 31-multiplier chain, e.g. sourceRoomId 2 and activeRoomId 3 give (2*31+3)*31 = 2015
        // before the uid is mixed in.
        int result = (this.sourceRoomId * 31 + this.activeRoomId) * 31;
        long anchorUid = this.activeAnchorUid;
        // The long uid is folded to an int by XORing its high and low halves, as Long.hashCode
        // does, then the member list hash is added and multiplied by 31.
        int withMembers = DrawableUtil.hashListCombine((result + (int) (anchorUid ^ anchorUid >>> 32)) * 31, 31, this.members);
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        return (this.interactionType.hashCode() + withMembers) * 31 + (this.isSwitching ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        // The printed label is LiveSessionState, not RoomSession, so logs show that name.
        return DrawableUtil.buildIntPairBuilder("LiveSessionState(sourceRoomId=", this.sourceRoomId, ", activeRoomId=", this.activeRoomId, ", activeAnchorUid=")
                .append(this.activeAnchorUid)
                .append(", members=").append(this.members)
                .append(", interactionType=").append(this.interactionType)
                .append(", isSwitching=").append(this.isSwitching)
                .append(")").toString();
    }
}
