/*
 * Filename filter that ignores the directory and keeps only names beginning with
 * "custom_background."; the name is checked non-null before matching.
 */
package app.core;

import java.io.File;
import java.io.FilenameFilter;

public final class BackgroundFileFilter implements FilenameFilter {
    @Override // java.io.FilenameFilter
    public final boolean accept(File file, String str) {
        UtilsKt.checkNotNull(str);
        return StringUtils2.startsWith(str, "custom_background.", false);
    }
}
