/*
 * A binder interface type whose DESCRIPTOR is built by turning each '$' into '.'.
 */
package app.core;

import android.os.IInterface;

public interface IResultReceiver extends IInterface {
    String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');
}
