package cz.syrerio.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Finds the device location once, over Android's own location service (GPS and network
 * providers). The result goes to the {@link OnLocationListener}, always later on the main thread,
 * never from within the call that asked for it (callers set up their views after asking).
 * When location is switched off, {@link #checkLocationSettings()} opens the system location
 * settings for result under the request code given here, so the outcome arrives in the
 * activity's (or its fragment's) onActivityResult.
 */

public class LocationManager {

  /**
   * A last known fix younger than this is used at once instead of waiting for a new one.
   */
  private static final long MAX_LAST_KNOWN_AGE_MS = 10 * 60 * 1000;

  private final Activity mActivity;
  private final int mRequestCode;
  private final android.location.LocationManager mLocationManager;
  private OnLocationListener mOnLocationListener;
  private boolean mSearching = false;
  private final LocationListener mUpdatesListener = this::onFix;
  private final Handler mHandler = new Handler(Looper.getMainLooper());

  public LocationManager(Activity activity, int requestCode) {
    mActivity = activity;
    mRequestCode = requestCode;
    mLocationManager = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
  }

  public void setOnLocationListener(OnLocationListener onLocationListener) {
    mOnLocationListener = onLocationListener;
  }

  /**
   * With a provider on, reports onLocationEnabled and looks for the location. Otherwise asks the
   * user to switch location on in the system settings.
   */
  public void checkLocationSettings() {
    if (!getEnabledProviders().isEmpty()) {
      mHandler.post(() -> {
        if (mOnLocationListener != null) {
          mOnLocationListener.onLocationEnabled();
        }
      });
      getLocation();
    } else {
      try {
        mActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), mRequestCode);
      } catch (ActivityNotFoundException e) {
        Timber.e(e);
        onFailed();
      }
    }
  }

  /**
   * Reports onLocationSearch(true), then onLocationFound with a recent last known fix or with
   * the first new one. Without permission or providers it reports onLocationFailed.
   */
  public void getLocation() {
    final List<String> providers = getEnabledProviders();
    if (!hasPermission() || providers.isEmpty()) {
      onFailed();
      return;
    }
    mHandler.post(() -> {
      if (mOnLocationListener != null) {
        mOnLocationListener.onLocationSearch(true);
      }
    });
    final Location lastKnown = getLastKnownLocation(providers);
    if (lastKnown != null) {
      mHandler.post(() -> onFix(lastKnown));
      return;
    }
    if (!mSearching) {
      mSearching = true;
      try {
        for (String provider : providers) {
          mLocationManager.requestLocationUpdates(provider, 1000, 0, mUpdatesListener, Looper.getMainLooper());
        }
      } catch (SecurityException e) {
        Timber.e(e);
        mSearching = false;
        onFailed();
      }
    }
  }

  private void onFix(@NonNull Location location) {
    mLocationManager.removeUpdates(mUpdatesListener);
    mSearching = false;
    if (mOnLocationListener != null) {
      mOnLocationListener.onLocationSearch(false);
      mOnLocationListener.onLocationFound(location);
    }
  }

  private void onFailed() {
    mHandler.post(() -> {
      if (mOnLocationListener != null) {
        mOnLocationListener.onLocationSearch(false);
        mOnLocationListener.onLocationFailed();
      }
    });
  }

  private boolean hasPermission() {
    return mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        || mActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  private List<String> getEnabledProviders() {
    final List<String> providers = new ArrayList<>();
    if (mLocationManager != null) {
      for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
        if (mLocationManager.isProviderEnabled(provider)) {
          providers.add(provider);
        }
      }
    }
    return providers;
  }

  /**
   * The newest last known fix of the providers, or null when none is recent enough.
   */
  private Location getLastKnownLocation(List<String> providers) {
    Location best = null;
    try {
      for (String provider : providers) {
        final Location location = mLocationManager.getLastKnownLocation(provider);
        if (location != null && (best == null || location.getTime() > best.getTime())) {
          best = location;
        }
      }
    } catch (SecurityException e) {
      Timber.e(e);
    }
    if (best != null && System.currentTimeMillis() - best.getTime() > MAX_LAST_KNOWN_AGE_MS) {
      return null;
    }
    return best;
  }

  /**
   * Receives the progress and result of a location search.
   */
  public interface OnLocationListener {
    /**
     * True when a search starts, false when it ends.
     */
    void onLocationSearch(boolean searching);

    void onLocationFound(Location location);

    /**
     * Location services are on.
     */
    void onLocationEnabled();

    /**
     * No location can be had: no permission or no provider on.
     */
    void onLocationFailed();
  }
}
