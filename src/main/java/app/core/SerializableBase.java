/*
 * An abstract, memberless base that is both a Getter and Serializable.
 */
package app.core;

import java.io.Serializable;

public abstract class SerializableBase implements Getter, Serializable {
}
