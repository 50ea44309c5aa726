/*
 * Declares a one-method mapping from an input object to a result object.
 */
package app.core;

import javax.annotation.CheckForNull;

public interface Mapper2 {

    Object apply(Object input);

    @Override
    boolean equals(@CheckForNull Object other);

}
