package app.core;

/**
 * One row of the file picker: the way up (UpDir), a folder (DirEntry) or a file (FileItem).
 */
public abstract class PathItem {
}
