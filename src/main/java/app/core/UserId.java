/*
 * Value wrapper for a numeric user id, with equality, hash and text form all taken from mid alone.
 */
package app.core;

public final class UserId extends Closer {

    public final long mid;

    public UserId ( long mid ) {
        this.mid = mid;
    }


    @Override
    public final boolean equals ( Object o ) {
        if ( this == o ) return true;
        if ( !( o instanceof UserId ) ) return false;

        final UserId other = ( UserId ) o;
        return mid == other.mid;
    }

    @Override
    public final int hashCode () {
        // Folds the high and low 32 bits, so mid 1 and 1L<<32 both hash to 1.
        return (int) ( mid ^ ( mid >>> 32 ) );
    }

    @Override
    public final String toString () {
        return "User(mid=" + mid + ")";
    }

}
