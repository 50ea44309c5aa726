package com.bumptech.glide.load.data;

import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import app.core.Rewindable;

import java.io.IOException;

/**
 * Rewinds a file descriptor by seeking it back to offset 0, so an image can be decoded from it
 * again.
 */
public final class ParcelFileDescriptorRewinder implements Rewindable {
    public final ParcelFileDescriptor descriptor;

    public ParcelFileDescriptorRewinder(ParcelFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Seeking needs Os.lseek, from API 21.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }

    @Override
    public final Object rewind() throws IOException {
        try {
            Os.lseek(this.descriptor.getFileDescriptor(), 0, OsConstants.SEEK_SET);
        } catch (ErrnoException e) {
            throw new IOException(e);
        }
        return this.descriptor;
    }

    @Override
    public final void cleanup() {
    }
}
