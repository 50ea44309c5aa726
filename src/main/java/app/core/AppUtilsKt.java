package app.core;

/**
 * The app-wide context, screen metrics and collection helpers under the name most callers use.
 * Every member lives in {@link AppContextHolder}; this class joins the two names so that both
 * read and write the same static state. The first commit's ScreenAdapterBase (and AbstractPlugin
 * over it) extend it.
 */
public class AppUtilsKt extends AppContextHolder {
    protected AppUtilsKt() {
    }
}
