package app.core;

import java.util.ArrayList;

/**
 * The image loader's header parsers, added to under their own lock (ImageRegistry.headerParsers).
 */
public final class ParserList {
    public final ArrayList items = new ArrayList();
}
