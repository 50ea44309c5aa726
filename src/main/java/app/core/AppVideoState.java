/*
 * Immutable record of one video's aid and owner mid, the user's action on it and whether the owner
 * is followed. copy$default builds a new instance that keeps aid and ownerMid. It takes action
 * from the original when bit 4 of the mask is set, and followingOwner from the original when bit 8
 * is set; otherwise it uses the arguments. equals, hashCode and toString all cover the four
 * fields.
 */
package app.core;

public final class AppVideoState {
    public final long aid;
    public final long ownerMid;
    public final VideoAction action;
    public final boolean followingOwner;

    public AppVideoState(long j, long j2, VideoAction videoAction, boolean z) {
        this.aid = j;
        this.ownerMid = j2;
        this.action = videoAction;
        this.followingOwner = z;
    }

    public static AppVideoState copy$default(AppVideoState appVideoState, VideoAction videoAction, boolean z, int i) {
        long j3 = appVideoState.aid;
        long j4 = appVideoState.ownerMid;
        // Mask example: i = 4 keeps the old action but takes z from the argument, i = 12 returns
        // an equal copy, and i = 0 takes both arguments.
        if ((i & 4) != 0) {
            videoAction = appVideoState.action;
        }
        VideoAction videoAction2 = videoAction;
        if ((i & 8) != 0) {
            z = appVideoState.followingOwner;
        }
        return new AppVideoState(j3, j4, videoAction2, z);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppVideoState)) {
            return false;
        }
        AppVideoState appVideoState = (AppVideoState) obj;
        if (this.aid != appVideoState.aid || this.ownerMid != appVideoState.ownerMid || !UtilsKt.areEqual(this.action, appVideoState.action) || this.followingOwner != appVideoState.followingOwner) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        long j = this.aid;
        long j2 = this.ownerMid;
        VideoAction videoAction = this.action;
        // Example: aid 1, ownerMid 0, a null action and not following gives ((1*31 + 0)*31 + 0)*31
        // + 1237 = 31028. The booleans add 1231 or 1237, the values Boolean.hashCode uses.
        return ((((int) (j ^ (j >>> 32)) * 31 + (int) (j2 ^ (j2 >>> 32))) * 31
                + (videoAction == null ? 0 : videoAction.hashCode())) * 31) + (this.followingOwner ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        StringBuilder sb = DrawableUtils.start(this.aid, "AppVideoState(aid=", ", ownerMid=");
        sb.append(this.ownerMid);
        sb.append(", action=");
        sb.append(this.action);
        sb.append(", followingOwner=");
        sb.append(this.followingOwner);
        sb.append(")");
        return sb.toString();
    }
}
