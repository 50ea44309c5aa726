package app.core;

/**
 * Small shared helpers under the name some files use.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** The whole file as text in the charset. */
    public static String readText(java.io.File file, java.nio.charset.Charset charset) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), charset);
    }

    /** The file's lines, read as UTF-8. */
    public static java.util.ArrayList readLines(java.io.File file) throws java.io.IOException {
        return new java.util.ArrayList(java.nio.file.Files.readAllLines(file.toPath(), java.nio.charset.StandardCharsets.UTF_8));
    }
}
