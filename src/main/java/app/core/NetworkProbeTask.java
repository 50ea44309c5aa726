/*
 * Runs one player-screen step chosen by kind, with host carrying that step's string argument. Kind
 * 3, the default of the two-argument constructor, resolves a hostname and posts the report back to
 * the activity's main handler as a new kind 4 task, which writes it to the overlay log. The other
 * kinds show banners or apply a host selection directly on the activity.
 */
package app.core;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;

public final class NetworkProbeTask implements Runnable {
    public final int kind;
    public final NativePlayerActivity activity;
    /**
     * Not always a hostname: for kind 4 it holds the finished probe text, and for kinds 0, 1 and 2
     * the value inserted into the banner string.
     */
    public final String host;

    public NetworkProbeTask(NativePlayerActivity nativePlayerActivity, String str) {
        this.kind = 3;
        this.host = str;
        this.activity = nativePlayerActivity;
    }

    public NetworkProbeTask(NativePlayerActivity nativePlayerActivity, String str, int i) {
        this.kind = i;
        this.activity = nativePlayerActivity;
        this.host = str;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                NativePlayerActivity nativePlayerActivity = activity;
                String str = host;
                ViewGroup viewGroup = (FrameLayout) nativePlayerActivity.findViewById(android.R.id.content);
                BannerView bannerView = new BannerView(nativePlayerActivity);
                // The banner is added to the activity's content frame, filling it in both
                // directions (-1 is MATCH_PARENT), before the hint is shown with the host
                // inserted.
                viewGroup.addView(bannerView, new FrameLayout.LayoutParams(-1, -1));
                String string = nativePlayerActivity.getString(R.string.player_per_channel_speed_hint, str);
                UtilsKt.checkNotNullParam("getString(...)", string);
                BannerView.showNow(bannerView, string, 3000L, 4);
                break;
            case 1:
                WeakReference weakReference2 = NativePlayerActivity.instanceRef;
                NativePlayerActivity nativePlayerActivity2 = activity;
                String str2 = host;
                // Kinds 1 and 2 behave identically, showing the quality-unavailable banner with
                // host as its format argument.
                String string2 = nativePlayerActivity2.getString(R.string.player_banner_quality_unavailable, str2);
                UtilsKt.checkNotNullParam("getString(...)", string2);
                nativePlayerActivity2.showBanner(string2);
                break;
            case 2:
                WeakReference weakReference3 = NativePlayerActivity.instanceRef;
                NativePlayerActivity nativePlayerActivity3 = activity;
                String str3 = host;
                String string3 = nativePlayerActivity3.getString(R.string.player_banner_quality_unavailable, str3);
                UtilsKt.checkNotNullParam("getString(...)", string3);
                nativePlayerActivity3.showBanner(string3);
                break;
            case 3: {
                NativePlayerActivity nativePlayerActivity4 = activity;
                String str4 = host;
                // Resolves the host and lists its IPv4 (A) and IPv6 (AAAA) addresses
                String h;
                resolve: {
                    Iterable iterable;
                    try {
                        // getAllByName can block on a lookup; only the finished text is posted to
                        // the main handler for display.
                        InetAddress[] allByName = InetAddress.getAllByName(str4);
                        UtilsKt.checkNotNullParam("getAllByName(...)", allByName);
                        iterable = ArrayUtils.toList(allByName);
                    } catch (Exception e) {
                        // Any lookup failure still produces a report (a fixed failure text plus
                        // the exception's class name and message); breaking out of the resolve
                        // block skips list building but still posts it.
                        h = str4 + " \u89e3\u6790\u5931\u8d25 " + e.getClass().getSimpleName() + ": " + e.getMessage();
                        break resolve;
                    }
                    ArrayList ipv4List = new ArrayList<>();
                    for (Object o : iterable) {
                        if (o instanceof Inet4Address) {
                            ipv4List.add(o);
                        }
                    }
                    ArrayList ipv6List = new ArrayList<>();
                    for (Object o : iterable) {
                        // Everything that is not IPv4 goes into the second list, so the two lists
                        // split the results between them.
                        if (!((InetAddress) o instanceof Inet4Address)) {
                            ipv6List.add(o);
                        }
                    }
                    StringBuilder sb = new StringBuilder(str4);
                    sb.append(" A=");
                    String ipv4Text = CollectionUtils.joinTransformed(ipv4List, ",", null, new AddressFormatter(1), 30);
                    // An empty list is shown as a fixed placeholder text, so a host with only IPv4
                    // addresses still prints an AAAA field.
                    sb.append(ipv4Text.length() == 0 ? "\u65e0" : ipv4Text);
                    sb.append(" AAAA=");
                    String ipv6Text = CollectionUtils.joinTransformed(ipv6List, ",", null, new AddressFormatter(2), 30);
                    sb.append(ipv6Text.length() != 0 ? ipv6Text : "\u65e0");
                    // Only the first address of each family gets a detailed description appended;
                    // a family with no addresses adds no section.
                    Inet4Address firstIpv4 = (Inet4Address) CollectionUtils.firstOrNull(ipv4List);
                    if (firstIpv4 != null) {
                        sb.append(" | v4 ");
                        sb.append(NetUtil.describe(firstIpv4));
                    }
                    InetAddress firstIpv6 = (InetAddress) CollectionUtils.firstOrNull(ipv6List);
                    if (firstIpv6 != null) {
                        sb.append(" | v6 ");
                        sb.append(NetUtil.describe(firstIpv6));
                    }
                    h = sb.toString();
                    UtilsKt.checkNotNullParam("toString(...)", h);
                }
                nativePlayerActivity4.mainHandler.post(new NetworkProbeTask(nativePlayerActivity4, h, 4));
                break;
            }
            case 4:
                NativePlayerActivity nativePlayerActivity5 = activity;
                String str5 = host;
                WeakReference weakReference4 = NativePlayerActivity.instanceRef;
                // Runs on the main handler after kind 3, appending the report to the overlay log
                // after a probe prefix.
                nativePlayerActivity5.logOverlay().info("probe  " + str5);
                break;
            default:
                // selectedHost is assigned before onHostSelected is called, so the callback sees
                // the new value.
                activity.selectedHost = host;
                activity.onHostSelected();
                break;
        }
    }
}
