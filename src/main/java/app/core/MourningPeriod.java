/*
 * Represents an inclusive date range in which either end may be left open as null. contains is
 * true only when at least one end is set, and the date is neither before startAt nor after endAt.
 * equals and hashCode compare both ends and treat null as a value.
 */
package app.core;

import java.util.Date;

public final class MourningPeriod {
    public final Date startAt;
    public final Date endAt;

    public MourningPeriod(Date startAt, Date endAt) {
        this.startAt = startAt;
        this.endAt = endAt;
    }

    public final boolean contains(Date date) {
        Date end = this.endAt;
        Date start = this.startAt;
        // With only startAt set, any date on or after it matches; with both ends null, nothing
        // matches. The date must not be null whenever a bound is set.
        return (start != null || end != null) && (start == null || !date.before(start)) && (end == null || !date.after(end));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MourningPeriod)) {
            return false;
        }
        MourningPeriod other = (MourningPeriod) obj;
        if (!UtilsKt.areEqual(this.startAt, other.startAt)) {
            return false;
        }
        return UtilsKt.areEqual(this.endAt, other.endAt);
    }

    @Override
    public final int hashCode() {
        Date start = this.startAt;
        // A null end contributes 0, so a period with both ends null hashes to 0.
        int result = (start == null ? 0 : start.hashCode()) * 31;
        Date end = this.endAt;
        return result + (end != null ? end.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "MourningPeriod(startAt=" + this.startAt + ", endAt=" + this.endAt + ")";
    }
}
