package app.core;

/**
 * Background job of a danmaku-block plug-in. Kind 0 refreshes the plug-in's cloud rules (the
 * live player starts it when cloud sync is on); the plug-in tells its listener when they changed.
 */
public final class BlockSyncTask implements Runnable {
    public final DanmakuBlockPlugin plugin;
    public final int kind;

    public BlockSyncTask(DanmakuBlockPlugin plugin, int kind) {
        this.plugin = plugin;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                plugin.refreshCloudRules(false);
                return;
            default:
                throw new IllegalStateException("BlockSyncTask: unknown kind " + kind);
        }
    }
}
