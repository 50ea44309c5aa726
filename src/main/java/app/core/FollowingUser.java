/*
 * Record of one followed user for display. Identity and profile fields are fixed at construction,
 * while hasUpdate and isLive can be changed later. Equality, hash code and toString all cover the
 * same eight fields.
 */
package app.core;

public final class FollowingUser {
    public final long mid;
    public final String uname;
    public final String face;
    public final String sign;
    public final boolean vip;
    /**
     * These two can change after construction, and both feed equals and hashCode, so changing them
     * while the object sits in a hash-based collection moves it to a different bucket.
     */
    public boolean hasUpdate;
    public boolean isLive;
    public final boolean hideSign;

    /**
     * flags is a bit mask that overrides values rather than storing them; there is no hideSign
     * parameter, so its value comes only from bit 0x80.
     */
    public FollowingUser(final long mid, final String uname, final String face, final String sign, final boolean vip, final boolean hasUpdate, final boolean isLive, int flags) {
        boolean vip1;
        boolean hideSign;
        // face must be non-null; uname and sign are not checked and may be null.
        UtilsKt.checkNotNullParameter("face", face);
        // Bit 16 forces vip off whatever was passed; for example flags 16 with vip true stores
        // false.
        if((flags & 16) != 0) {
            vip1 = false;
        }
        else {
            vip1 = vip;
        }

        // hideSign defaults to true and only bit 0x80 turns it off: flags 0 gives true, flags 0x80
        // or 0x90 gives false.
        if((flags & 0x80) != 0) {
            hideSign = false;
        }
        else {
            hideSign = true;
        }

        this.mid = mid;
        this.uname = uname;
        this.face = face;
        this.sign = sign;
        this.vip = vip1;
        this.hasUpdate = hasUpdate;
        this.isLive = isLive;
        this.hideSign = hideSign;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof FollowingUser)) {
            return false;
        }
        if(this.mid != ((FollowingUser)other).mid) {
            return false;
        }
        // The string fields are compared through areEqual rather than equals, so two null unames
        // count as equal.
        if(!UtilsKt.areEqual(this.uname, ((FollowingUser)other).uname)) {
            return false;
        }
        if(!UtilsKt.areEqual(this.face, ((FollowingUser)other).face)) {
            return false;
        }
        if(!UtilsKt.areEqual(this.sign, ((FollowingUser)other).sign)) {
            return false;
        }
        if(this.vip != ((FollowingUser)other).vip) {
            return false;
        }
        if(this.hasUpdate != ((FollowingUser)other).hasUpdate) {
            return false;
        }
        if(this.isLive != ((FollowingUser)other).isLive) {
            return false;
        }
        return this.hideSign == ((FollowingUser)other).hideSign;
    }

    /**
     * Folds mid's high and low 32 bits into one int, chains the three strings with multiplier 31,
     * then adds each boolean as 1235 for true or 1237 for false.
     */
    @Override
    public final int hashCode() {
        return (((DrawableUtils.combineHash(DrawableUtils.combineHash(DrawableUtils.combineHash(((((int)(this.mid ^ (this.mid >>> 0x20)))) * 0x1F), 0x1F, this.uname), 0x1F, this.face), 0x1F, this.sign) + (this.vip ? 0x4D3 : 0x4D5)) * 0x1F + (this.hasUpdate ? 0x4D3 : 0x4D5)) * 0x1F + (this.isLive ? 0x4D3 : 0x4D5)) * 0x1F + (this.hideSign ? 0x4D3 : 0x4D5);
    }

    @Override
    public final String toString() {
        // vip is printed under the label isVip, so the printed text does not match the field name.
        boolean vip = this.vip;
        boolean hasUpdate = this.hasUpdate;
        boolean isLive = this.isLive;
        boolean hideSign = this.hideSign;
        StringBuilder builder = DrawableUtils.startBuilder("FollowingUser(mid=", this.mid, ", uname=", this.uname);
        DrawableUtils.appendFields(builder, ", face=", this.face, ", sign=", this.sign);
        builder.append(", isVip=");
        builder.append(vip);
        builder.append(", hasUpdate=");
        builder.append(hasUpdate);
        builder.append(", isLive=");
        builder.append(isLive);
        builder.append(", hideSign=");
        builder.append(hideSign);
        builder.append(")");
        return builder.toString();
    }
}
