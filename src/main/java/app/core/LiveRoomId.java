/*
 * Identifies a live room by its numeric id. Equality and hashing depend only on roomId, and the
 * hash is the id itself. toString is built from the "Live(roomId=" prefix, the id and ")".
 */
package app.core;

public final class LiveRoomId extends Closer {
    public final int roomId;

    public LiveRoomId(int roomId) {
        this.roomId = roomId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LiveRoomId)) {
            return false;
        }
        LiveRoomId liveRoomId = (LiveRoomId) obj;
        return this.roomId == liveRoomId.roomId;
    }

    @Override
    public final int hashCode() {
        return this.roomId;
    }

    @Override
    public final String toString() {
        return StringUtils.joinWithInt(this.roomId, "Live(roomId=", ")");
    }
}
