package app.core;

/**
 * Small shared helpers under the name some files use.
 */
public final class FileHelper {
    private FileHelper() {
    }

    /** The whole file as text in the charset. */
    public static String readText(java.io.File file, java.nio.charset.Charset charset) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), charset);
    }

    /** Writes the text to the file as UTF-8, replacing what it held. */
    public static void writeText(java.io.File file, String text) throws java.io.IOException {
        java.nio.file.Files.write(file.toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Deletes the file or directory with everything in it; whether all of it was deleted. */
    public static boolean deleteRecursive(java.io.File file) {
        boolean deleted = true;
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                deleted &= deleteRecursive(child);
            }
        }
        return (file.delete() || !file.exists()) && deleted;
    }
}
