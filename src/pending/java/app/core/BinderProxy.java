/*
 * Binder interface implementation whose asBinder returns the remote binder it was built with.
 */
package app.core;

import android.os.IBinder;

public final class BinderProxy implements BinderInterface {
   public final IBinder remote;

   public BinderProxy(IBinder remote) {
      this.remote = remote;
   }

   @Override
   public final IBinder asBinder() {
      return this.remote;
   }
}
