package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ID3 frames from a parcel; kind picks the frame type (0: ApicFrame, the attached picture).
 */
public final class FrameCreator implements Parcelable.Creator {
    public final int kind;

    public FrameCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            default:
                return new ApicFrame(parcel);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (this.kind) {
            default:
                return new ApicFrame[size];
        }
    }
}
