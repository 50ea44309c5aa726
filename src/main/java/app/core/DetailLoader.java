/*
 * Adapts an ItemSource to Callable so it can be submitted where a Callable is expected; call()
 * returns whatever the source's invoke() returns for either kind.
 */
package app.core;

import java.util.concurrent.Callable;

public final class DetailLoader implements Callable<Object> {
    // 0: PGC detail page, otherwise video detail page
    public final int kind;
    public final ItemSource loader;

    public DetailLoader(ItemSource loader, int kind) {
        this.kind = kind;
        this.loader = loader;
    }

    @Override public Object call() { switch (kind) {
        case 0:
            return this.loader.invoke();
        default:
            return this.loader.invoke();
    }
    }
}
