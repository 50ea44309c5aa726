/*
 * Named tag whose size is a fixed constant that does not depend on name.
 */
package app.core;

public final class TypeTag implements Measurable {
    public final String name;

    public TypeTag(String name) {
        this.name = name;
    }

    @Override
    public final int size() {
        return 1852994675;
    }
}
