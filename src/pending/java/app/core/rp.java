/*
 * Wrapper over an upstream source whose stream interleaves metadata blocks with payload: after
 * every interval payload bytes come one length byte and a padded block. read strips each block,
 * hands it to the listener's output with a timestamp, and returns only payload bytes to the
 * caller. Opening and closing are unsupported.
 */
package app.core;

import android.net.Uri;

import java.util.Map;

public final class rp implements bc {
    public final bc i;
    public final int j;
    public final gF k;
    public final byte[] l;
    public int m;

    public rp(bc upstream, int interval, gF listener) {
        Assertions.checkArgument(interval > 0);
        this.i = upstream;
        this.j = interval;
        this.k = listener;
        l = new byte[1];
        // Starting the counter at the interval means the first block is expected after the first
        // interval payload bytes, not at offset 0.
        m = interval;
    }

    @Override
    public final void b(GP gp) {
        // getClass forces a NullPointerException on null before the call is forwarded.
        gp.getClass();
        i.b(gp);
    }

    @Override
    public final void close() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final long g(ec spec) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Map j() {
        return i.j();
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) {
        int remaining = this.m;
        Vb upstream = this.i;
        if (remaining == 0) {
            byte[] lengthByte = this.l;
            int filled = 0;
            if (upstream.read(lengthByte, 0, 1) == -1) {
                return -1;
            }
            // The length byte counts blocks of 16 bytes.
            int size = (lengthByte[0] & 0xff) << 4;
            // For example, a length byte of 3 gives a 48-byte block, while 0 means no block and
            // only resets the counter.
            if (size != 0) {
                byte[] chunk = new byte[size];
                int read;
                for (int left = size; left > 0; left -= read) {
                    read = upstream.read(chunk, filled, left);
                    if (read == -1) {
                        return -1;
                    }
                    filled += read;
                }
                // Drop trailing zero padding.
                for (; size > 0 && chunk[size - 1] == 0; size--) {}
                if (size > 0) {
                    VA block = new VA(size, chunk);
                    gF listener = this.k;
                    // The first delivered block uses listener.q; later blocks use the larger of q
                    // and the value from listener.u.
                    long time = !listener.t ? listener.q : Math.max(listener.u.v(true), listener.q);
                    int available = block.a();
                    uP output = listener.s;
                    output.getClass();
                    output.c(available, block);
                    output.f(time, 1, available, 0, null);
                    listener.t = true;
                }
            }
            this.m = j;
        }
        // Clamped to m so one call never reads past the next block boundary.
        int read = upstream.read(buffer, offset, Math.min(this.m, length));
        if (read != -1) {
            this.m -= read;
        }
        return read;
    }

    @Override
    public final Uri s() {
        return i.s();
    }
}
