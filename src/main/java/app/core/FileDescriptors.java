/*
 * Static wrappers that pass close, dup and lseek on a FileDescriptor straight to
 * android.system.Os, letting any ErrnoException reach the caller.
 */
package app.core;

import android.system.ErrnoException;

import java.io.FileDescriptor;

public abstract class FileDescriptors {
  public static void close(FileDescriptor fd) throws ErrnoException { android.system.Os.close(fd); }
  public static FileDescriptor duplicate(FileDescriptor fd) throws ErrnoException { return android.system.Os.dup(fd); }
  public static long seek(FileDescriptor fd, long offset, int whence) throws ErrnoException { return android.system.Os.lseek(fd, offset, whence); }
}
