package app.core;

import android.content.SharedPreferences;

import java.util.LinkedHashMap;

/**
 * The lazily made values of the request identity, one per mode: 1 the device profile in use (the
 * one whose id app_prefs keeps, else a newly picked one), 2 that device's WebView user agent,
 * 3 the desktop browser user agent the web login sends, 4 the request headers with the device
 * user agent, 5 a random device token, 6 the WBI signer.
 */
public final class LazyInitializer implements ItemSource {
    public final int mode;

    public LazyInitializer(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 1: {
                SharedPreferences prefs = AccountStore.prefs;
                String id = prefs != null ? prefs.getString("bilibili_request_profile_id", null) : null;
                for (DeviceProfile p : DeviceProfiles.DEVICE_PROFILES) {
                    if (p.id.equals(id)) return p;
                }
                return prefs != null ? DeviceProfiles.pickRandomProfile(prefs) : DeviceProfiles.DEVICE_PROFILES.get(0);
            }
            case 2: {
                DeviceProfile p = DeviceProfiles.getDeviceProfile();
                return "Mozilla/5.0 (Linux; Android " + p.androidVersion + "; " + p.model + " Build/" + p.buildId
                        + "; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/" + p.chromeVersion
                        + " Mobile Safari/537.36";
            }
            case 3:
                return HttpHeaders.USER_AGENT;
            case 4: {
                LinkedHashMap headers = HttpHeaders.build(false, false);
                headers.put("User-Agent", DeviceProfiles.getUserAgent());
                return headers;
            }
            case 5:
                return BuvidManager.generateRandomHex(32);
            default:
                return WbiSigner.INSTANCE;
        }
    }
}
