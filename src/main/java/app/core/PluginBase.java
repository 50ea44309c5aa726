package app.core;

/**
 * Base of the plug-ins whose settings page is built from their own config object (sponsor-segment
 * skipping, BLana, danmaku block, title shield).
 */
public abstract class PluginBase extends Plugin {
}
