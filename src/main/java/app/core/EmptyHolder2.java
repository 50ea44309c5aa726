/*
 * Shared singleton ChapterItem that declares no fields of its own.
 */
package app.core;

public final class EmptyHolder2 extends ChapterItem {
    public static final EmptyHolder2 INSTANCE = new EmptyHolder2();
}
