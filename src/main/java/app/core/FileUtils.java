package app.core;

/**
 * Small shared helpers under the name some files use.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** The file's lines, read as UTF-8. */
    public static java.util.ArrayList readLines(java.io.File file) throws java.io.IOException {
        return new java.util.ArrayList(java.nio.file.Files.readAllLines(file.toPath(), java.nio.charset.StandardCharsets.UTF_8));
    }
}
