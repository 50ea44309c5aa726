/*
 * Abstract FileHolder subtype whose constructor only hands its File upward.
 */
package app.core;

import java.io.File;

public abstract class FileSource2 extends FileHolder
{
    public FileSource2(File file)
    {
        super(file);
    }
}
