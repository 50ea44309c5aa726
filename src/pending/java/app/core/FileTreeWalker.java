/*
 * Iterates the files under the root held in options. A directory root pushes an iterator over it,
 * a plain file root is pushed as a single entry, and any other root ends the walk at once.
 * computeNext peeks the top holder on the stack and pops exhausted ones. When a holder returns a
 * directory, computeNext descends into it by pushing a new iterator, which createIterator picks by
 * the traversal order in options.
 */
package app.core;

import java.io.File;
import java.util.ArrayDeque;

public final class FileTreeWalker extends BaseIterator {
    public final PairIterable options;
    public final ArrayDeque stack = new ArrayDeque();

    public FileTreeWalker(PairIterable pairIterable) {
        this.options = pairIterable;
        File file = (File) pairIterable.first;
        if (file.isDirectory()) {
            this.stack.push(createIterator(file));
        } else if (file.isFile()) {
            this.stack.push(new FileEntry(file));
        } else {
            this.state = 2;
        }
    }

    @Override
    public final void computeNext() {
        File nextFile;
        while (true) {
            ArrayDeque arrayDeque = this.stack;
            FileHolder fileHolder = (FileHolder) arrayDeque.peek();
            if (fileHolder == null) {
                nextFile = null;
                break;
            }
            nextFile = fileHolder.getFile();
            if (nextFile == null) {
                arrayDeque.pop();
            } else if (nextFile.equals(fileHolder.file) || !nextFile.isDirectory() || arrayDeque.size() >= Integer.MAX_VALUE) {
                break;
            } else {
                arrayDeque.push(createIterator(nextFile));
            }
        }
        if (nextFile != null) {
            this.nextValue = nextFile;
            this.state = 1;
        } else {
            this.state = 2;
        }
    }

    public final FileSource2 createIterator(File file) {
        // Ordinal 0 makes a DepthFirstIterator and 1 a DirectoryFileIterator. Any other order
        // throws.
        int ordinal = ((TraversalOrder) this.options.second).ordinal();
        if (ordinal == 0) {
            return new DepthFirstIterator(this, file);
        }
        if (ordinal == 1) {
            return new DirectoryFileIterator(this, file);
        }
        throw new ActionException(1, false);
    }
}
