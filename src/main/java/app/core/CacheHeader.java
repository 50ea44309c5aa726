/*
 * Fixed-size header of four numbers (a version, flags, an offset and a length) that can be written
 * to and read from a file as raw big-endian binary. readFrom and writeTo use the same field order,
 * int, int, long, long, so a header written by writeTo and read back by readFrom compares equal.
 * Both methods close their stream on success and on failure, and a close error on the failure path
 * is added as suppressed to the first error.
 */
package app.core;

import java.util.Objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CacheHeader {

    public final int version;

    public final int flags;
    public final long offset;
    public final long length;

    public CacheHeader(int version, int flags, long offset, long length) {
        this.version = version;
        this.flags = flags;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Reads only the first 24 bytes (4 + 4 + 8 + 8) and ignores anything after them; a shorter
     * file makes DataInputStream throw EOFException.
     */
    public static CacheHeader readFrom(File file) throws IOException {
        DataInputStream dataInputStream = new DataInputStream(new FileInputStream(file));
        try {
            CacheHeader header = new CacheHeader(dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readLong(), dataInputStream.readLong());
            dataInputStream.close();
            return header;
        } catch (Throwable th) {
            try {
                dataInputStream.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
    }

    public final void writeTo(File file) throws IOException {
        // The delete result is ignored, so a missing file is not an error and FileOutputStream
        // creates it.
        file.delete();
        DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(file));
        try {
            dataOutputStream.writeInt(this.version);
            dataOutputStream.writeInt(this.flags);
            dataOutputStream.writeLong(this.offset);
            dataOutputStream.writeLong(this.length);
            dataOutputStream.close();
        } catch (Throwable th) {
            try {
                dataOutputStream.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof CacheHeader)) {
            return false;
        }
        CacheHeader header = (CacheHeader) obj;
        // Compares the same four fields that hashCode mixes, so equal headers always hash alike.
        return this.flags == header.flags && this.offset == header.offset && this.version == header.version && this.length == header.length;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(Integer.valueOf(this.flags), Long.valueOf(this.offset), Integer.valueOf(this.version), Long.valueOf(this.length));
    }
}
