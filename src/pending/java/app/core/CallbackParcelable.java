package app.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

// Parcelable carrying a binder callback.
// On parceling: lazily creates a CallbackStub, then writes its IBinder.
// On unparceling: wraps the received binder as an IResultReceiver.
public class CallbackParcelable implements Parcelable {
    public static final Parcelable.Creator<CallbackParcelable> CREATOR = new IndexedParcelableCreator(6);

    public IResultReceiver callback;

    public CallbackParcelable(Parcel source) {
        IBinder binder = source.readStrongBinder();
        int code = CallbackStub.code;
        IResultReceiver receiver;
        // A null binder leaves callback null. writeToParcel then creates a stub here.
        if (binder == null) {
            receiver = null;
        } else {
            // A binder from this process returns its local object, so calls skip IPC. Any other
            // binder is wrapped in a BinderProxy.
            IInterface iface = binder.queryLocalInterface(IResultReceiver.DESCRIPTOR);
            if (iface != null && iface instanceof IResultReceiver) {
                receiver = (IResultReceiver) iface;
            } else {
                receiver = new BinderProxy(binder);
            }
        }
        callback = receiver;
    }

    // Called when the callback fires; no-op by default.
    public void onCallback(int resultCode, Bundle resultData) {}

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Locked so concurrent parceling creates only one stub.
        synchronized (this) {
            if (callback == null) {
                // The stub is built around this object and is reused by every later write.
                callback = new CallbackStub(this);
            }
            dest.writeStrongBinder(callback.asBinder());
        }
    }
}
