/*
 * Listens for telephony display-info changes and reports each one to its ConnectivityMonitor2
 * through the static dispatchState.
 */
package app.core;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

public final class NetworkTypeListener extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {

   public final ConnectivityMonitor2 owner;

   public NetworkTypeListener(ConnectivityMonitor2 owner) {
      this.owner = owner;
   }

   @Override
   public final void onDisplayInfoChanged(TelephonyDisplayInfo info) {
      int overrideNetworkType = info.getOverrideNetworkType();
      ConnectivityMonitor2 monitor = this.owner;
      boolean isFiveG;
      // Override network types 3, 4 and 5 report state 10; any other type, including 0, reports 5.
      if (overrideNetworkType != 3 && overrideNetworkType != 4 && overrideNetworkType != 5) {
         isFiveG = false;
      } else {
         isFiveG = true;
      }

      ConnectivityMonitor2.dispatchState(isFiveG ? 10 : 5, monitor);
   }
}
