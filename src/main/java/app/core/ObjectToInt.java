package app.core;

// Maps an object to an int
public interface ObjectToInt {
    /**
     * Returns the int the given object maps to.
     */
    int toIndex(Object obj);
}
