/*
 * Reports whether the device has a connected active network, via the platform ConnectivityManager.
 * A null context or a missing service counts as offline rather than throwing.
 */
package cz.syrerio.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public final class ConnectivityUtils {

  private ConnectivityUtils() {
  }

  /**
   * @return whether the device's active network is connected
   */
  @SuppressWarnings("deprecation")
  public static boolean isOnline(Context context) {
    if (context == null) {
      return false;
    }
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (manager == null) {
      return false;
    }
    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
    // No active network gives null, which also reads as offline.
    return networkInfo != null && networkInfo.isConnected();
  }
}
