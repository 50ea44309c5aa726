package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Whole-file reads and writes, and recursive delete (Kotlin's file helpers under the app's name).
 * As in Kotlin, an IOException is thrown without being declared.
 */
public final class CacheStore {

    private CacheStore() {
    }

    public static byte[] readBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Replaces the file's content; the file is created when missing. */
    public static void writeBytes(File file, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static void writeText(File file, String text) {
        writeText(file, text, StandardCharsets.UTF_8);
    }

    public static void writeText(File file, String text, Charset charset) {
        writeBytes(file, text.getBytes(charset));
    }

    /** Deletes the file or the directory with all it holds; true when everything went. */
    public static boolean deleteRecursively(File file) {
        boolean deleted = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted &= deleteRecursively(child);
            }
        }
        return (file.delete() || !file.exists()) && deleted;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
