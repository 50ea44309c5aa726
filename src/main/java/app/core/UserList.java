/*
 * Value holder for one page of users plus the overall total, with equality and hashing over both
 * fields.
 */
package app.core;

import java.util.ArrayList;

public final class UserList extends PagedResult {
    public final ArrayList items;
    public final long total;

    public UserList(ArrayList arrayList, long j) {
        this.items = arrayList;
        this.total = j;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof UserList) && this.items.equals(((UserList) obj).items) && this.total == ((UserList) obj).total;
        }
        return true;
    }

    public final int hashCode() {
        // Computes items.hashCode() * 31 + Long.hashCode(total), so lists with the same items but
        // different totals hash differently.
        return Long.hashCode(this.total) + (this.items.hashCode() * 31);
    }

    public final String toString() {
        return "Users(items=" + this.items + ", total=" + this.total + ')';
    }
}
