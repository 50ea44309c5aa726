/*
 * Holds two shared ResponseHolder instances, plus a count, an item list and a position for each
 * instance, with the position starting at zero.
 */
package app.core;

import java.util.ArrayList;

public final class ParserHolder {

    // Shared instances built around the ':' and '*' character matchers
    public static final ResponseHolder colonFormatter = new ResponseHolder(new CompatHelper(new CharIsMatcher(':')));
    public static final ResponseHolder starFormatter = new ResponseHolder(new CompatHelper(new CharIsMatcher('*')));

    public int count;
    public final ArrayList items = new ArrayList<>();
    public int position = 0;

}
