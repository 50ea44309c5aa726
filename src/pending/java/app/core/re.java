/*
 * Holds an executor, a TE callback, a name, a file, and format bytes chosen once from the device's
 * API level. Work is handed off through b, which wraps its arguments in a qe and runs it on the
 * executor. a opens an asset as a stream.
 */
package app.core;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class re {
    public se[] g;
    public byte[] h;
    public boolean f = false;
    public final Executor a_3;
    public final TE b;
    public final String e;
    public final File d;
    public final byte[] c;

    public re(AssetManager manager, Executor executor, TE callback, String name, File file) {
        this.a_3 = executor;
        this.b = callback;
        this.e = name;
        this.d = file;
        // The format is fixed at construction, so c stays null on API levels outside the handled
        // range. The AssetManager argument is not kept.
        int sdk = Build.VERSION.SDK_INT;
        byte[] format = null;
        // Only API levels 24 to 34 have matching format bytes.
        if (sdk >= 24 && sdk <= 34) {
            switch (sdk) {
                case 24:
                case 25:
                    format = pJ.q;
                    break;
                case 26:
                    format = pJ.p;
                    break;
                case 27:
                    format = pJ.o;
                    break;
                case 28:
                case 29:
                case 30:
                    format = pJ.n;
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                    format = pJ.m;
                    break;
                default:
                    break;
            }
        }
        c = format;
    }

    // Returns null when the asset cannot be opened through a file descriptor.
    public final FileInputStream a(AssetManager manager, String path) throws IOException {
        try {
            return manager.openFd(path).createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            if (message != null) {
                message.contains("compressed");
            }
            return null;
        }
    }

    public final void b(int i, Serializable serializable) {
        // Returns at once; the qe runs later on the executor, so ordering follows the executor's
        // policy.
        qe task = new qe(this, i, serializable, 0);
        a_3.execute(task);
    }
}
