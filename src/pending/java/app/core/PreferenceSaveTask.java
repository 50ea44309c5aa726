/*
 * Deferred action on one saved server endpoint, chosen by kind. Kind 0 disables the endpoint and
 * kind 1 enables it, both through EndpointStore into prefs. Kind 2 calls moveEndpoint with -1, and
 * any other kind calls it with +1. After the write, the callback receives the endpoint key, which
 * is its name and base URL joined by '|' (name "main" and base URL "base" give "main|base").
 * invoke then returns MediaHelper.UNIT. The key is read from entry when invoke runs, not when the
 * task is built.
 */
package app.core;

import android.content.SharedPreferences;

public final class PreferenceSaveTask implements ItemSource {
    public final ServerEndpoint entry;
    public final ValueTransform callback;
    public final int kind;
    public final EndpointStore prefWriter;
    public final SharedPreferences prefs;

    public PreferenceSaveTask(EndpointStore prefWriter, SharedPreferences prefs, ServerEndpoint entry, ValueTransform callback, int kind) {
        this.kind = kind;
        this.prefWriter = prefWriter;
        this.prefs = prefs;
        this.entry = entry;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        // Each branch writes first and notifies second, so the callback runs after the preferences
        // have changed.
        switch (kind) {
            case 0:
                {
                    ServerEndpoint endpoint = this.entry;
                    String name = endpoint.name;
                    String baseUrl = endpoint.baseUrl;
                    prefWriter.setEndpointEnabled(prefs, name, baseUrl, false);
                    String key = endpoint.name + "|" + baseUrl;
                    callback.invoke(key);
                    break;
                }
            case 1:
                {
                    ServerEndpoint endpoint = this.entry;
                    String name = endpoint.name;
                    String baseUrl = endpoint.baseUrl;
                    prefWriter.setEndpointEnabled(prefs, name, baseUrl, true);
                    String key = endpoint.name + "|" + baseUrl;
                    callback.invoke(key);
                    break;
                }
            case 2:
                {
                    ServerEndpoint endpoint = this.entry;
                    String name = endpoint.name;
                    String baseUrl = endpoint.baseUrl;
                    prefWriter.moveEndpoint(prefs, name, baseUrl, -1);
                    String key = endpoint.name + "|" + baseUrl;
                    callback.invoke(key);
                    break;
                }
            // Every kind other than 0, 1 and 2 lands here, including negative values.
            default:
                {
                    ServerEndpoint endpoint = this.entry;
                    String name = endpoint.name;
                    String baseUrl = endpoint.baseUrl;
                    prefWriter.moveEndpoint(prefs, name, baseUrl, 1);
                    String key = endpoint.name + "|" + baseUrl;
                    callback.invoke(key);
                    break;
                }
        }
        // Returns the shared unit value whatever kind ran.
        return MediaHelper.UNIT;
    }
}
